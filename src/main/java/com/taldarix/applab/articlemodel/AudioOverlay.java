/*
 * Sound for a page, from an article file or an address, that can start by itself after a delay.
 */
package com.taldarix.applab.articlemodel;

import android.net.Uri;

public class AudioOverlay extends Overlay
{
	public Uri uri;
	public boolean autoStart;
	public int autoStartDelay;

	public AudioOverlay(String id)
	{
		super(id);
	}
}
