package com.taldarix.applab.content;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;

/**
 * Draws PDF pages into bitmaps.
 */
public interface PdfRasterizer
{
	/**
	 * Draws an area of a page into the whole bitmap.
	 *
	 * @param area the part of the page, in fractions of its width and height (0 to 1)
	 */
	void renderPage(File pdf, int pageIndex, Bitmap bitmap, RectF area) throws IOException;
}
