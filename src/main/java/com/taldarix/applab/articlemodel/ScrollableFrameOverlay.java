/*
 * Holds the one image that is scrolled within the overlay's bounds.
 */
package com.taldarix.applab.articlemodel;

/**
 * An image larger than the overlay's bounds, scrolled inside them.
 */
public class ScrollableFrameOverlay extends Overlay
{
	public Asset asset;

	public ScrollableFrameOverlay(String id)
	{
		super(id);
	}
}
