/*
 * An asset drawn from one page of a PDF file, chosen by pageIndex.
 */
package com.taldarix.applab.articlemodel;

import android.net.Uri;

import java.io.File;

/**
 * One page of a PDF file.
 */
public class PdfAsset extends Asset
{
	/**
	 * 0 when the manifest names no page.
	 */
	public final int pageIndex;

	public PdfAsset(Uri uri, File source, int pageIndex, Dimension size)
	{
		super(uri, source, size);
		this.pageIndex = pageIndex;
	}
}
