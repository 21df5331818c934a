/*
 * An asset read directly from an image file; the parser uses it whenever an asset's type is not
 * pdf.
 */
package com.taldarix.applab.articlemodel;

import android.net.Uri;

import java.io.File;

/**
 * A bitmap image file (PNG, JPEG).
 */
public class RasterAsset extends Asset
{
	public RasterAsset(Uri uri, File source, Dimension size)
	{
		super(uri, source, size);
	}
}
