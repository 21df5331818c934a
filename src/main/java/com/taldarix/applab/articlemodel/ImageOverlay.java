/*
 * A still image placed on a page, drawn from one asset.
 */
package com.taldarix.applab.articlemodel;

public class ImageOverlay extends Overlay
{
	public Asset asset;
	/** A low-resolution image shown until the asset is rendered; may be null. */
	public Asset thumbnail;

	public ImageOverlay(String id)
	{
		super(id);
	}
}
