/*
 * Holds the fields every kind of overlay shares: its id, where it sits and its description text.
 */
package com.taldarix.applab.articlemodel;

import android.graphics.Rect;

/**
 * An interactive or media element placed on a page of an article. Equality is identity: one
 * object per overlay of a read manifest.
 */
public abstract class Overlay
{
	/**
	 * Null when the manifest tag has no id attribute.
	 */
	public final String id;
	/** Where the overlay is, in the page's (or its container's) coordinates. */
	public Rect bounds;
	public String contentDescriptionForAutomation;

	protected Overlay(String id)
	{
		this.id = id;
	}
}
