/*
 * Keeps a running total of byte estimates against a fixed budget; callers reset it, then add
 * estimates one at a time until one is refused.
 */
package com.taldarix.applab.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Budgets the memory that loaded content (mostly bitmaps) may take: content around the view is
 * loaded, nearest first, while its estimates fit.
 */
@Singleton
public class MemoryManager
{
	private final long _budget;
	private long _estimate = 0;

	@Inject
	public MemoryManager()
	{
		// A quarter of the heap limit; for example, a 256 MB maximum gives a 64 MB budget.
		_budget = Runtime.getRuntime().maxMemory() / 4;
	}

	/**
	 * Starts a new round of estimates.
	 */
	public synchronized void resetEstimate()
	{
		_estimate = 0;
	}

	/**
	 * @return true when the bytes fit in what is left of the budget, and are counted; false when
	 *         they don't, and are not
	 */
	public synchronized boolean addEstimate(long bytes)
	{
		if (_estimate + bytes > _budget)
		{
			return false;
		}
		_estimate += bytes;
		return true;
	}
}
