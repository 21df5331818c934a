/*
 * Holds where an article image's file is and the size to lay it out at; subclasses add the kind of
 * file.
 */
package com.taldarix.applab.articlemodel;

import android.net.Uri;

import java.io.File;

/**
 * An image an article shows: a file of the article, named in its manifest relative to the
 * article's folder, and the size it is laid out at.
 */
public abstract class Asset
{
	/** The file's path as the manifest names it, relative to {@link #source}. */
	public final Uri uri;
	/** The folder the article's files are in. */
	public final File source;
	/**
	 * Null only when neither the asset tag nor its overlay's bounds give a size.
	 */
	public final Dimension size;

	protected Asset(Uri uri, File source, Dimension size)
	{
		this.uri = uri;
		this.source = source;
		this.size = size;
	}

	public File getFile()
	{
		// Resolves the path against the folder; for example, folder /a and path img/b.png give
		// /a/img/b.png.
		return new File(source, uri.getPath());
	}
}
