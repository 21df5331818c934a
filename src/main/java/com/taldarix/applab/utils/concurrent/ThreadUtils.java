/*
 * Runs work on the main thread through a Handler on the main Looper.
 */
package com.taldarix.applab.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs work on the UI thread.
 */
@Singleton
public class ThreadUtils
{
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());

	@Inject
	public ThreadUtils()
	{
	}

	/**
	 * Runs the task at once when called on the UI thread, otherwise posts it there.
	 */
	public void runOnUiThread(Runnable runnable)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			// Already on the main thread, the task runs before this call returns; from any other
			// thread it is posted and runs later, in order after earlier posts.
			runnable.run();
		}
		else
		{
			_uiHandler.post(runnable);
		}
	}
}
