/*
 * Holds a web view's source and its display options.
 */
package com.taldarix.applab.articlemodel;

import android.net.Uri;

/**
 * A web page shown in the page: an article file or a web address.
 */
public class WebviewOverlay extends Overlay
{
	public Uri uri;
	public boolean scaleContentToFit;
	public boolean useTransparentBackground;
	/**
	 * Interactive unless the manifest says otherwise; the parser uses the same default.
	 */
	public boolean userInteractionEnabled = true;

	public WebviewOverlay(String id)
	{
		super(id);
	}
}
