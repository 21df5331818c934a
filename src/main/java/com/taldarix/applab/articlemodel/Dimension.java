/*
 * An immutable width and height, checked when constructed.
 */
package com.taldarix.applab.articlemodel;

/**
 * A width and a height, neither negative. Zero is a size: an overlay's bounds may be empty.
 */
public class Dimension
{
	public final int width;
	public final int height;

	public Dimension(int width, int height)
	{
		// A negative size in a manifest makes the parse fail with an IOException that wraps this
		// exception.
		if (width < 0 || height < 0)
		{
			throw new IllegalArgumentException("Invalid dimension " + width + "x" + height);
		}
		this.width = width;
		this.height = height;
	}
}
