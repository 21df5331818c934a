package com.taldarix.applab.collectionview.model;

import com.taldarix.applab.articlemodel.VideoOverlay;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * The state of a video overlay of an article. Playback comes with the articles.
 */
public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay>
{
	private final DynamicContent _dynamicContent;
	private final CollectionElement _collectionElement;

	public VideoOverlayViewModel(VideoOverlay overlay, DynamicContent dynamicContent, CollectionElement collectionElement)
	{
		super(overlay);
		_dynamicContent = dynamicContent;
		_collectionElement = collectionElement;
	}
}
