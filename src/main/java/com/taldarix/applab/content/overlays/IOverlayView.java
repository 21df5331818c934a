package com.taldarix.applab.content.overlays;

import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.IContentView;

/**
 * The view of one overlay of an article.
 */
public interface IOverlayView extends IContentView
{
	DynamicContentContext getContentContext();

	Overlay getData();
}
