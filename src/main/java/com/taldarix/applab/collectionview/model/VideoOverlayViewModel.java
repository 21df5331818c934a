/*
 * Adds a playback position and a playing flag to the overlay's model, so that a view made again
 * can seek to the position and resume playing. Both start at zero and not playing, and the model
 * only stores what views write; it does not drive playback.
 */
package com.taldarix.applab.collectionview.model;

import com.taldarix.applab.articlemodel.VideoOverlay;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * A video overlay and where its playback is, so that a new view of it goes on from there.
 */
public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay>
{
	/**
	 * Volatile, like _isPlaying, so that a write from one thread is seen by reads on another.
	 */
	private volatile int _playbackPosition = 0;
	private volatile boolean _isPlaying = false;

	public VideoOverlayViewModel(VideoOverlay overlay, DynamicContent content, CollectionElement collectionElement)
	{
		super(overlay, content, collectionElement);
	}

	/** In milliseconds. */
	public int getPlaybackPosition()
	{
		return _playbackPosition;
	}

	public void setPlaybackPosition(int playbackPosition)
	{
		_playbackPosition = playbackPosition;
	}

	public boolean isPlaying()
	{
		return _isPlaying;
	}

	public void setPlaying(boolean isPlaying)
	{
		_isPlaying = isPlaying;
	}
}
