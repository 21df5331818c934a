/*
 * Tells file URIs from web URIs by scheme and checks whether a URI can be loaded now, using
 * NetworkUtils for web addresses. Scheme checks ignore case and give false for null.
 */
package com.taldarix.applab.utils;

import android.net.Uri;

import java.io.File;

/**
 * What kind of link a URI is, and whether it can be opened now.
 */
public final class UriUtils
{
	private UriUtils()
	{
	}

	public static boolean isFileUri(Uri uri)
	{
		return uri != null && "file".equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * @return true for http and https
	 */
	public static boolean isHttpUri(Uri uri)
	{
		return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
	}

	/**
	 * @return true when a web view can load the URI now: a file that exists, or a web address
	 *         while the device is online
	 */
	public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils)
	{
		if (isFileUri(uri))
		{
			return uri.getPath() != null && new File(uri.getPath()).exists();
		}
		if (isHttpUri(uri))
		{
			return networkUtils.isOnline();
		}
		// Other schemes, such as mailto, are never taken as resolvable.
		return false;
	}
}
