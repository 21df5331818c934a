/*
 * Keeps one process-wide Glide disk cache in a static field, so that code outside Glide reads the
 * same cache Glide writes.
 */
package com.taldarix.applab.glide;

import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

/**
 * The app's Glide disk cache. Glide makes it through get(File, int); once made, others find the
 * images Glide cached through get().
 */
public class DpsDiskLruCacheWrapper extends DiskLruCacheWrapper
{
	private static DpsDiskLruCacheWrapper _instance;

	protected DpsDiskLruCacheWrapper(File directory, int maxSize)
	{
		super(directory, maxSize);
	}

	/**
	 * The cache in the folder, made on the first call.
	 */
	public static synchronized DpsDiskLruCacheWrapper get(File directory, int maxSize)
	{
		// Only the first call's folder and size are used; later calls get the same instance
		// whatever they pass.
		if (_instance == null)
		{
			_instance = new DpsDiskLruCacheWrapper(directory, maxSize);
		}
		return _instance;
	}

	/**
	 * The cache, or null while Glide has not made it.
	 */
	public static synchronized DpsDiskLruCacheWrapper get()
	{
		return _instance;
	}
}
