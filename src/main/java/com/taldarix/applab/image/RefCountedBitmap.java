/*
 * A bitmap with a count of its holders, guarded by the object's monitor. acquire adds a holder,
 * and release drops one and recycles the bitmap when the count reaches zero.
 */
package com.taldarix.applab.image;

import android.graphics.Bitmap;

/**
 * A bitmap shared by its users: each user that keeps it acquires it and releases it when done; it
 * is recycled when the last one releases it. It starts with one reference, its creator's.
 */
public class RefCountedBitmap
{
	private final Bitmap _bitmap;
	private int _refCount = 1;

	public RefCountedBitmap(Bitmap bitmap)
	{
		_bitmap = bitmap;
	}

	public Bitmap getBitmap()
	{
		return _bitmap;
	}

	public synchronized RefCountedBitmap acquire()
	{
		// Once the count has reached zero the bitmap is recycled, so no new holder can take it.
		if (_refCount == 0)
		{
			throw new IllegalStateException("The bitmap is recycled already");
		}
		_refCount++;
		return this;
	}

	public synchronized void release()
	{
		// A release when the count is already zero is ignored, so the bitmap is recycled at most
		// once.
		if (_refCount > 0 && --_refCount == 0)
		{
			_bitmap.recycle();
		}
	}
}
