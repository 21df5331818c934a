/*
 * Picks a power-of-two downsampling factor so a decoded image stays at least the requested size.
 */
package com.taldarix.applab.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sizes for decoding bitmaps.
 */
@Singleton
public class BitmapUtils
{
	@Inject
	public BitmapUtils()
	{
	}

	/**
	 * @return the largest power of two to divide an image's size by that keeps it at least the
	 *         requested size; 1 when a requested edge is not positive.
	 */
	public int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight)
	{
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0)
		{
			// For example, scaling 4000x3000 toward 1000x700: a factor of 2 gives 2000x1500 and 4
			// gives 1000x750, but 8 gives a width of 500, which is too small, so 4 is returned.
			while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight)
			{
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}
}
