/*
 * Runs one subclass's doWork on a pooled thread and records how it ended. start claims the single
 * start through _started. run calls doWork and then finish, which sets the end state, releases the
 * latch that isDone and waitForCompletion read, and dispatches the removed signal. cancel, pause
 * and resume only set flags and wake the pause lock; the work sees them only when it calls
 * checkForInterruption. An operation runs at most once: a second start, or a start after a cancel
 * that came first, throws DoubleStartException.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.ModificationKey;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A piece of background work run once on a thread of its own. A state-changing operation holds
 * the key its owners accept changes with. The progress signal and the removed signal dispatch the
 * operation itself.
 */
public abstract class Operation<T>
{
	/**
	 * Thrown when an operation is started a second time.
	 */
	public static class DoubleStartException extends OperationException
	{
		public DoubleStartException(Operation<?> operation)
		{
			super(operation + " was already started");
		}
	}

	/** Operations wait for others, so each runs on a thread of its own. */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Created in the constructor only when isStateChanging is true; otherwise it stays null.
	 */
	protected ModificationKey _key;
	/**
	 * Subclasses set these in their constructors; while they are false, cancel and pause return
	 * false and change nothing.
	 */
	protected boolean _isCancelable = false;
	protected boolean _isPausable = false;

	private final boolean _isStateChanging;
	/**
	 * Claimed by start, or by a cancel that comes before start, whichever is first; the one that
	 * loses either throws DoubleStartException or leaves finishing to run.
	 */
	private final AtomicBoolean _started = new AtomicBoolean(false);
	/**
	 * Counted down once, in finish, so isDone and waitForCompletion see an operation as done only
	 * after its end state is set.
	 */
	private final CountDownLatch _done = new CountDownLatch(1);
	private final SignalFactory.SignalImpl<Operation<T>> _progressSignal = new SignalFactory.SignalImpl<>();
	private final SignalFactory.SignalImpl<Operation<T>> _removedSignal = new SignalFactory.SignalImpl<>();
	private final Object _pauseLock = new Object();
	private volatile OperationState _state = OperationState.NOT_STARTED;
	private volatile Throwable _throwable;
	private volatile T _progress;
	private volatile boolean _isCancelled = false;
	private volatile boolean _isPaused = false;

	protected Operation(boolean isStateChanging)
	{
		_isStateChanging = isStateChanging;
		if (isStateChanging)
		{
			_key = new ModificationKey(getClass().getSimpleName());
		}
	}

	protected abstract void doWork() throws Throwable;

	public void start() throws DoubleStartException
	{
		// Of two concurrent starts only one wins compareAndSet, and a cancel that came first has
		// already won it and finished the operation.
		if (!_started.compareAndSet(false, true))
		{
			throw new DoubleStartException(this);
		}
		// A pause before start takes effect here: the state reads PAUSED and run then waits in
		// checkForInterruption before doWork begins.
		_state = _isPaused ? OperationState.PAUSED : OperationState.ACTIVE;
		// The cached pool makes a new thread whenever none is idle, so an operation blocked
		// waiting for another does not keep that one from getting a thread.
		EXECUTOR.execute(this::run);
	}

	private void run()
	{
		Thread thread = Thread.currentThread();
		String threadName = thread.getName();
		// The pool reuses its threads, so the name is set for this work only and given back in
		// finally, whether doWork returns or throws.
		thread.setName(getThreadDescription());
		Throwable throwable = null;
		try
		{
			// Checked before doWork so a pause or cancel that came between start and run holds or
			// stops the work before any of it runs.
			checkForInterruption();
			doWork();
		}
		catch (Throwable t)
		{
			throwable = t;
		}
		finally
		{
			thread.setName(threadName);
		}
		// A cancel wins over a throwable: the InterruptedException that checkForInterruption
		// throws after cancel ends here as CANCELLED, not FAILED, and is not logged.
		if (_isCancelled)
		{
			finish(OperationState.CANCELLED, null);
		}
		else if (throwable != null)
		{
			DpsLog.w(DpsLogCategory.MODEL, "%s failed: %s", this, throwable);
			finish(OperationState.FAILED, throwable);
		}
		else
		{
			finish(OperationState.COMPLETED, null);
		}
	}

	private void finish(OperationState state, Throwable throwable)
	{
		synchronized (this)
		{
			// A failure set while the work ran stays.
			if (_state != OperationState.FAILED)
			{
				_state = state;
				_throwable = throwable;
			}
		}
		// Counted down before the dispatch, so removed-signal handlers already see isDone true and
		// the final state.
		_done.countDown();
		_removedSignal.dispatch(this);
	}

	/**
	 * Sets the state from outside doWork, for instance when a part of the work failed.
	 */
	protected synchronized void setState(OperationState state, Throwable throwable)
	{
		_state = state;
		_throwable = throwable;
	}

	/**
	 * Waits while the operation is paused, and throws once it is cancelled.
	 */
	protected void checkForInterruption() throws InterruptedException
	{
		synchronized (_pauseLock)
		{
			while (_isPaused && !_isCancelled)
			{
				_pauseLock.wait();
			}
		}
		// The thread's interrupt flag also stops the work, although cancel never interrupts the
		// thread; isInterrupted only reads the flag and leaves it set.
		if (_isCancelled || Thread.currentThread().isInterrupted())
		{
			throw new InterruptedException(this + " was cancelled");
		}
	}

	public boolean cancel()
	{
		// Repeat calls return false and change nothing, as do calls on an operation that is not
		// cancelable or already done.
		if (!_isCancelable || isDone() || _isCancelled)
		{
			return false;
		}
		_isCancelled = true;
		// Wakes a worker waiting in checkForInterruption so it leaves the loop and throws.
		synchronized (_pauseLock)
		{
			_pauseLock.notifyAll();
		}
		// A cancel before start must finish the operation itself, since no run will; claiming
		// _started also makes a later start throw DoubleStartException.
		if (_started.compareAndSet(false, true))
		{
			finish(OperationState.CANCELLED, null);
		}
		return true;
	}

	public boolean pause()
	{
		if (!_isPausable || isDone() || _isPaused)
		{
			return false;
		}
		_isPaused = true;
		// Before start only the flag is set; start turns it into the PAUSED state.
		if (_started.get())
		{
			_state = OperationState.PAUSED;
		}
		return true;
	}

	/**
	 * Resumes a paused operation, or starts one that was not started yet.
	 */
	public boolean resume()
	{
		if (isDone())
		{
			return false;
		}
		synchronized (_pauseLock)
		{
			// Cleared under the lock, so a worker that has just tested the flag inside the lock
			// cannot miss this notify.
			_isPaused = false;
			_pauseLock.notifyAll();
		}
		if (!_started.get())
		{
			// Another thread may win the start in between; its DoubleStartException is reported as
			// false.
			try
			{
				start();
			}
			catch (DoubleStartException e)
			{
				return false;
			}
		}
		else
		{
			_state = OperationState.ACTIVE;
		}
		return true;
	}

	public void waitForCompletion() throws InterruptedException
	{
		_done.await();
	}

	public boolean isDone()
	{
		return _done.getCount() == 0;
	}

	public boolean isStateChanging()
	{
		return _isStateChanging;
	}

	public OperationState getState()
	{
		return _state;
	}

	public Throwable getThrowable()
	{
		return _throwable;
	}

	public T getProgress()
	{
		return _progress;
	}

	protected void updateProgress(T progress)
	{
		// The signal is dispatched on the thread that calls updateProgress, with the operation
		// itself as the value.
		_progress = progress;
		_progressSignal.dispatch(this);
	}

	public Signal<Operation<T>> getProgressSignal()
	{
		return _progressSignal;
	}

	/**
	 * Dispatched once the operation ended, whatever its end.
	 */
	public Signal<Operation<T>> getRemovedSignal()
	{
		return _removedSignal;
	}

	public String getThreadDescription()
	{
		return getClass().getSimpleName();
	}

	@Override
	public String toString()
	{
		return "[" + getClass().getSimpleName() + " " + _state + "]";
	}
}
