/*
 * A video for a page, from an article file or an address, that can start by itself after a delay.
 */
package com.taldarix.applab.articlemodel;

import android.net.Uri;

public class VideoOverlay extends Overlay
{
	public Uri uri;
	public boolean autoStart;
	public int autoStartDelay;

	public VideoOverlay(String id)
	{
		super(id);
	}
}
