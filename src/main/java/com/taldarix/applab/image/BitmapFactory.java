/*
 * Makes RefCountedBitmaps, either by decoding an image file or as a blank bitmap. Each result
 * starts with one reference, which belongs to the caller. File decoding takes two passes: it first
 * reads only the bounds, and then decodes at a sample size that BitmapUtils picks from those
 * bounds and the requested size.
 */
package com.taldarix.applab.image;

import android.graphics.Bitmap;

import com.taldarix.applab.utils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the app's reference-counted bitmaps.
 */
@Singleton
public class BitmapFactory
{
	private final BitmapUtils _bitmapUtils;

	@Inject
	public BitmapFactory(BitmapUtils bitmapUtils)
	{
		_bitmapUtils = bitmapUtils;
	}

	/**
	 * Decodes an image file, subsampled as far as it can be while staying at least the requested
	 * size.
	 */
	public RefCountedBitmap decodeFile(File file, int reqWidth, int reqHeight) throws FileNotFoundException
	{
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(file.getPath(), options);
		// A missing or unreadable file leaves the bounds at zero or below, which is reported as
		// FileNotFoundException rather than returned as null.
		if (options.outWidth <= 0 || options.outHeight <= 0)
		{
			throw new FileNotFoundException("No image at " + file);
		}
		// The same Options object is reused, so the flag must be reset; otherwise the second
		// decode would also return no pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = _bitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getPath(), options);
		// The second decode can still fail after the bounds pass succeeded, for example on a
		// damaged image. That case throws as well, so callers never get a wrapper around null.
		if (bitmap == null)
		{
			throw new FileNotFoundException("Can't decode " + file);
		}
		return new RefCountedBitmap(bitmap);
	}

	public RefCountedBitmap createBitmap(int width, int height)
	{
		// ARGB_8888 takes four bytes a pixel, so a 100 by 100 bitmap uses 40,000 bytes.
		return new RefCountedBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}
}
