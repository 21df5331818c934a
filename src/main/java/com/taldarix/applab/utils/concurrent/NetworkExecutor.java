/*
 * Runs network requests on their own cached thread pool, so they never queue behind background
 * work; it is never shut down.
 */
package com.taldarix.applab.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs network requests off the UI thread, apart from the background work.
 */
@Singleton
public class NetworkExecutor implements Executor
{
	private final ExecutorService _executor = Executors.newCachedThreadPool();

	@Inject
	public NetworkExecutor()
	{
	}

	@Override
	public void execute(Runnable runnable)
	{
		_executor.execute(runnable);
	}
}
