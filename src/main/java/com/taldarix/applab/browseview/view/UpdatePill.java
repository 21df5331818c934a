/*
 * Adds nothing to ChromeTextView beyond the constructor from XML, so its look comes from the
 * chrome styles it is registered with.
 */
package com.taldarix.applab.browseview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.taldarix.applab.chrome.ChromeTextView;

/**
 * The pill that tells a newer version of the collection is there; tapping it shows that version.
 */
public class UpdatePill extends ChromeTextView
{
	public UpdatePill(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
