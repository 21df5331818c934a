/*
 * Declares what each overlay view offers beyond a content view: the context of the content it
 * belongs to, its overlay model, and the lifecycle delegate through which it is told to load,
 * unload, focus and unfocus.
 */
package com.taldarix.applab.content.overlays;

import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.IContentView;
import com.taldarix.applab.content.delegates.IContentLifecycle;

/**
 * The view of one overlay of an article.
 */
public interface IOverlayView extends IContentView
{
	DynamicContentContext getContentContext();

	Overlay getData();

	/**
	 * What the article's controller tells of the overlay's place and focus.
	 */
	IContentLifecycle getLifecycleDelegate();
}
