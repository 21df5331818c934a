package com.taldarix.applab.model;

/**
 * The thumbnail of a content element, which the delivery service renders at the size asked for.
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
	 * The href of the rendition that fills a box of the given size, scaled by the percentage of
	 * full resolution the device asks for.
	 */
	public String getHrefForSize(int width, int height, int imageSizePercent)
	{
		return _href + (_href.contains("?") ? "&" : "?") + "width=" + width * imageSizePercent / 100
				+ "&height=" + height * imageSizePercent / 100;
	}
}
