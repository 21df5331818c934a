/*
 * Runs its items in order on the list's own worker thread, each step's operation on a thread of
 * its own, waiting for one to end before asking the next whether it is needed. While a step runs,
 * its progress signal forwards each update as the list's own progress and _currentOperation names
 * it, so cancel, pause and resume on the list reach that step too. A cancelled step stops the
 * list; a failed step calls onFailure and then either stops the list or lets it go on.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.signal.Signal;

/**
 * Runs its items one after the other. Each item is asked just before its turn whether it is
 * needed, since earlier items change what later ones see. A failed item ends the list with its
 * failure, unless it is not terminal. The progress is that of the item running.
 */
public abstract class OperationList extends Operation<OperationProgress>
{
	/**
	 * One step of a list.
	 */
	public static abstract class OperationListItem
	{
		public abstract boolean needsToPerformOperation();

		/**
		 * Returns the step's operation, started.
		 */
		public abstract Operation<OperationProgress> submitOperation() throws Exception;

		/**
		 * Called when the step's operation failed, before the list goes on or stops.
		 */
		public void onFailure(Operation operation) throws Exception
		{
		}

		public boolean isFailureTerminal()
		{
			return true;
		}
	}

	/**
	 * Set only while the list waits for a step; between steps it is null and cancel, pause and
	 * resume act on the list alone.
	 */
	private volatile Operation<OperationProgress> _currentOperation;

	/**
	 * Kept in a field so the very same handler can be removed from the step's signal afterwards.
	 */
	private final Signal.Handler<Operation<OperationProgress>> _progressHandler = operation -> updateProgress(operation.getProgress());

	protected OperationList()
	{
		super(false);
		// Both cancelable and pausable, unlike a bucket, which only cancels.
		_isCancelable = true;
		_isPausable = true;
	}

	/**
	 * The steps, asked for once when the list runs.
	 */
	protected abstract OperationListItem[] getItems();

	@Override
	protected void doWork() throws Throwable
	{
		for (OperationListItem item : getItems())
		{
			// A pause of the list holds here between steps, and the paused flag keeps the next
			// step from being submitted.
			checkForInterruption();
			if (!item.needsToPerformOperation())
			{
				continue;
			}
			Operation<OperationProgress> operation = item.submitOperation();
			operation.getProgressSignal().add(_progressHandler);
			_currentOperation = operation;
			try
			{
				try
				{
					// Checked again after submit because a cancel that arrived while the step was
					// being built found no _currentOperation to cancel.
					checkForInterruption();
				}
				catch (InterruptedException e)
				{
					// A cancel that came while the step was submitted reaches it here.
					operation.cancel();
					throw e;
				}
				operation.waitForCompletion();
			}
			finally
			{
				// Cleared in finally, so a step that ended, or whose wait was interrupted, is no
				// longer reached through the list.
				_currentOperation = null;
				operation.getProgressSignal().remove(_progressHandler);
			}
			// A failure that is not terminal goes on to the next item; the list then ends
			// COMPLETED unless a later step stops it.
			if (operation.getState() == OperationState.FAILED)
			{
				item.onFailure(operation);
				if (item.isFailureTerminal())
				{
					Throwable throwable = operation.getThrowable();
					throw throwable != null ? throwable : new Exception(operation + " failed");
				}
			}
			else if (operation.getState() == OperationState.CANCELLED)
			{
				// A step cancelled on its own, not through the list, ends the list as FAILED with
				// this exception, since the list itself was not cancelled.
				throw new InterruptedException(operation + " was cancelled");
			}
		}
	}

	@Override
	public boolean cancel()
	{
		if (super.cancel())
		{
			Operation<OperationProgress> operation = _currentOperation;
			if (operation != null)
			{
				operation.cancel();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean pause()
	{
		if (super.pause())
		{
			Operation<OperationProgress> operation = _currentOperation;
			if (operation != null)
			{
				operation.pause();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean resume()
	{
		if (super.resume())
		{
			Operation<OperationProgress> operation = _currentOperation;
			if (operation != null)
			{
				operation.resume();
			}
			return true;
		}
		return false;
	}
}
