/*
 * Wraps a thumbnail href and builds sized variants of it by appending a size query parameter.
 */
package com.taldarix.applab.model;

/**
 * The href of a content element's thumbnail, which the delivery service renders at the size a
 * request asks for.
 */
public class DynamicThumbnailHref
{
	private final String _href;

	public DynamicThumbnailHref(String href)
	{
		_href = href;
	}

	public String getDefaultHref()
	{
		return _href;
	}

	/**
	 * The href of the rendition that covers width × height at the percent of full size.
	 */
	public String getHrefForSize(int width, int height, int percent)
	{
		// The size rounds up. For example, width 301, height 200 and percent 50 give (15050 + 99)
		// / 100 = 151.
		int size = (Math.max(width, height) * percent + 99) / 100;
		return _href + (_href.contains("?") ? "&" : "?") + "size=" + size;
	}
}
