/*
 * Immutable pair of pixel dimensions; nothing checks that the values are positive.
 */
package com.taldarix.applab.collectionview.controller;

/**
 * The size in pixels of the window that a content controller shows its content in.
 */
public class WindowSize
{
	public final int width;
	public final int height;

	public WindowSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
