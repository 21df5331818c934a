/*
 * Holds a link's target and how to open it, plus its state images as pairs of path and folder.
 */
package com.taldarix.applab.articlemodel;

import android.net.Uri;

import java.io.File;

/**
 * A link area on a page, with optional images for its up and down states.
 */
public class HyperlinkOverlay extends Overlay
{
	public Uri uri;
	public boolean requestNavigationConfirmation;
	public boolean openInApplication;
	/**
	 * The parser sets each path together with its folder, or leaves both null when the attribute
	 * is absent.
	 */
	public Uri upStateAssetUri;
	public File upStateAssetSource;
	public Uri downStateAssetUri;
	public File downStateAssetSource;

	public HyperlinkOverlay(String id)
	{
		super(id);
	}
}
