/*
 * Holds the panned image and whether it starts moving by itself after a delay.
 */
package com.taldarix.applab.articlemodel;

/**
 * An image that pans and zooms inside the overlay's bounds.
 */
public class ImagePanOverlay extends Overlay
{
	public Asset asset;
	public boolean autoStart;
	public int autoStartDelay;

	public ImagePanOverlay(String id)
	{
		super(id);
	}
}
