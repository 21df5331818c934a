/*
 * An immutable request to open a link, saying whether to ask the user first and where to open it.
 */
package com.taldarix.applab.articlemodel;

import android.net.Uri;

public class OpenLinkAction extends OverlayAction
{
	public final Uri uri;
	/**
	 * Set from the confirm attribute of the openLink tag inside onClick; false when that attribute
	 * is absent.
	 */
	public final boolean requestNavigationConfirmation;
	/** Open in the app's in-app browser rather than another app. */
	public final boolean openInApplication;

	public OpenLinkAction(Uri uri, boolean requestNavigationConfirmation, boolean openInApplication)
	{
		this.uri = uri;
		this.requestNavigationConfirmation = requestNavigationConfirmation;
		this.openInApplication = openInApplication;
	}
}
