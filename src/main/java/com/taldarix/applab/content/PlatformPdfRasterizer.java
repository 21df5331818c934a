/*
 * Opens the file and the requested page on every call and closes both in finally blocks, even when
 * drawing fails.
 */
package com.taldarix.applab.content;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Draws PDF pages with the platform's renderer.
 */
public class PlatformPdfRasterizer implements PdfRasterizer
{
	@Override
	public void renderPage(File pdf, int pageIndex, Bitmap bitmap, RectF area) throws IOException
	{
		PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
		try
		{
			// Checked first, so a bad index becomes an IOException, the one failure the interface
			// declares.
			if (pageIndex >= renderer.getPageCount())
			{
				throw new IOException("No page " + pageIndex + " in " + pdf);
			}
			PdfRenderer.Page page = renderer.openPage(pageIndex);
			try
			{
				float areaWidth = area.width() * page.getWidth();
				float areaHeight = area.height() * page.getHeight();
				Matrix transform = new Matrix();
				transform.setTranslate(-area.left * page.getWidth(), -area.top * page.getHeight());
				// Moves the area's top-left to the bitmap origin, then stretches the area to fill
				// the bitmap. For example, a fraction width of 0.5 on a 600-unit page covers 300
				// units, which a 900-pixel bitmap draws at scale 3.
				transform.postScale(bitmap.getWidth() / areaWidth, bitmap.getHeight() / areaHeight);
				bitmap.eraseColor(0xFFFFFFFF);
				page.render(bitmap, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			}
			finally
			{
				page.close();
			}
		}
		finally
		{
			renderer.close();
		}
	}
}
