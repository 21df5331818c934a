/*
 * Runs background work on one cached thread pool that creates threads on demand and reuses idle
 * ones; it is never shut down.
 */
package com.taldarix.applab.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs work off the UI thread. The pool grows as needed, because tasks may submit and wait for
 * other tasks.
 */
@Singleton
public class BackgroundExecutor implements Executor
{
	/**
	 * With no upper bound, a task waiting on another task it submitted cannot starve it of a
	 * thread.
	 */
	private final ExecutorService _executor = Executors.newCachedThreadPool();

	@Inject
	public BackgroundExecutor()
	{
	}

	@Override
	public void execute(Runnable runnable)
	{
		_executor.execute(runnable);
	}
}
