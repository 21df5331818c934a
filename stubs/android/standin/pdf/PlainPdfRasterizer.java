/*
 * Counts /Type /Page markers to bound pageIndex, then whitens the whole bitmap; area is ignored,
 * unlike the platform renderer's clip.
 */
package standin.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.taldarix.applab.content.PdfRasterizer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's PDF renderer, which draws nothing under Robolectric. It is not a
 * PDF renderer: it checks that the file is a PDF that has the page asked for, and draws the page
 * plain white.
 */
public final class PlainPdfRasterizer implements PdfRasterizer
{
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

	@Override
	public void renderPage(File pdf, int pageIndex, Bitmap bitmap, RectF area) throws IOException
	{
		String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-"))
		{
			throw new IOException("Not a PDF: " + pdf);
		}
		int pages = 0;
		Matcher matcher = PAGE.matcher(text);
		while (matcher.find())
		{
			pages++;
		}
		if (pageIndex >= pages)
		{
			throw new IOException("No page " + pageIndex + " in " + pdf);
		}
		bitmap.eraseColor(Color.WHITE);
	}
}
