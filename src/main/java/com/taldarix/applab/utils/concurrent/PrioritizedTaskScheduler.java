/*
 * Orders tasks by priority before they reach an executor. schedule records a waiting task in the
 * queue and the waiting map, and asks the executor for one run of _runNext per new task. Each run
 * polls the first queued entry, moves its task to the running set, and runs it outside the lock.
 * All three collections and the sequence counter are guarded by the scheduler's own lock.
 */
package com.taldarix.applab.utils.concurrent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Runs tasks on an executor, the lowest priority value first; tasks of equal priority run in the
 * order they were scheduled. A task still waiting can be scheduled again with another priority,
 * which moves it; one that is running is left to finish.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>, T extends Runnable>
{
	private final Executor _executor;
	private final PriorityQueue<Entry> _queue = new PriorityQueue<>();
	/**
	 * Finds a waiting task's entry so that a new priority can move it.
	 */
	private final Map<T, Entry> _waiting = new HashMap<>();
	/**
	 * Tasks here are not queued again while they run.
	 */
	private final Set<T> _running = new HashSet<>();
	/**
	 * Grows by one per new entry; it breaks ties between equal priorities.
	 */
	private long _sequence = 0;

	/**
	 * Each scheduled task gets one run of the executor, which runs the first task waiting then.
	 */
	private final Runnable _runNext = new Runnable()
	{
		@Override
		public void run()
		{
			Entry entry;
			synchronized (PrioritizedTaskScheduler.this)
			{
				entry = _queue.poll();
				if (entry == null)
				{
					// Guard for an empty queue: one run of this runnable is requested for each
					// entry added.
					return;
				}
				_waiting.remove(entry.task);
				_running.add(entry.task);
			}
			try
			{
				// The task runs without the lock, so it may schedule other tasks or itself.
				entry.task.run();
			}
			finally
			{
				synchronized (PrioritizedTaskScheduler.this)
				{
					// In finally, so a task that throws can still be scheduled again.
					_running.remove(entry.task);
				}
			}
		}
	};

	public PrioritizedTaskScheduler(Executor executor)
	{
		_executor = executor;
	}

	public void schedule(T task, P priority)
	{
		synchronized (this)
		{
			if (_running.contains(task))
			{
				// A task scheduled while it runs is dropped, not queued for another run.
				return;
			}
			Entry entry = _waiting.get(task);
			if (entry != null)
			{
				// The entry leaves the queue before its priority changes, since the queue orders
				// entries as they are added; it keeps its sequence and so its place among equal
				// priorities.
				_queue.remove(entry);
				entry.priority = priority;
				_queue.add(entry);
				// No further executor run is requested, because the run requested when the entry
				// was added is still pending.
				return;
			}
			entry = new Entry(task, priority, _sequence++);
			_waiting.put(task, entry);
			_queue.add(entry);
		}
		// Called after the lock is released, so an executor that runs the task on the calling
		// thread does not hold the lock during the run.
		_executor.execute(_runNext);
	}

	private class Entry implements Comparable<Entry>
	{
		final T task;
		final long sequence;
		P priority;

		Entry(T task, P priority, long sequence)
		{
			this.task = task;
			this.priority = priority;
			this.sequence = sequence;
		}

		@Override
		public int compareTo(Entry other)
		{
			int result = priority.compareTo(other.priority);
			// Example: two tasks of priority 1 with sequences 3 and 5 run in that order, both
			// after any task of priority 0.
			return result != 0 ? result : Long.compare(sequence, other.sequence);
		}
	}
}
