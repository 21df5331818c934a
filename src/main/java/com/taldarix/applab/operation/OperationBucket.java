/*
 * Starts the operations of the needed items one after another, then waits for all of them before
 * it decides its own end. Items report finished downloads to the shared listener, which counts
 * them toward the progress from getInitialDownloadProgress, if there is one, and publishes it as
 * the bucket's progress. After the waits a cancel of the bucket wins; otherwise an item that did
 * not complete makes the bucket call onOperationFailure and fail, and onOperationSuccess runs only
 * when every item completed.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.downloadmanager.DpsDownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its items side by side: each item that is needed starts its operation, and the bucket
 * waits for all of them, even after one failed. It fails with the first failure among them. When it has an initial
 * download progress, the files its items download count toward it.
 */
public abstract class OperationBucket extends Operation<OperationProgress>
{
	/**
	 * One operation of a bucket.
	 */
	public static abstract class OperationBucketItem
	{
		public abstract boolean needsToPerformOperation();

		/**
		 * Returns the item's operation, started; its file downloads report to the listener.
		 */
		public abstract Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception;
	}

	private final List<Operation<?>> _operations = new ArrayList<>();
	/**
	 * Set at the start of doWork; while it is null, finished downloads are not counted.
	 */
	private FileListDownloadProgress _downloadProgress;

	private final FileListDownloadOperation.DownloadTaskProgressListener _listener = new FileListDownloadOperation.DownloadTaskProgressListener()
	{
		@Override
		public void onTaskProgress(DpsDownloadTask task)
		{
		}

		@Override
		public void onTaskFinished(DpsDownloadTask task)
		{
			if (_downloadProgress != null)
			{
				// addFile runs for every finished task, completeFile only for one in the COMPLETED
				// state, so a failed download raises the total without the done count.
				_downloadProgress.addFile();
				if (task.getState() == DpsDownloadTask.State.COMPLETED)
				{
					_downloadProgress.completeFile();
				}
				updateProgress(_downloadProgress);
			}
		}
	};

	protected OperationBucket()
	{
		super(false);
		// Cancelable but not pausable, so pause on a bucket always returns false.
		_isCancelable = true;
	}

	protected abstract OperationBucketItem[] getItems();

	/**
	 * The progress the bucket's downloads count toward, or null when they are not counted.
	 */
	protected abstract FileListDownloadProgress getInitialDownloadProgress();

	protected abstract void onOperationSuccess();

	protected abstract void onOperationFailure();

	@Override
	protected void doWork() throws Throwable
	{
		_downloadProgress = getInitialDownloadProgress();
		for (OperationBucketItem item : getItems())
		{
			// Checked before each submit, so a cancel stops later items from starting; those
			// already submitted are cancelled by cancel.
			checkForInterruption();
			if (item.needsToPerformOperation())
			{
				Operation<?> operation = item.submitOperation(_listener);
				// Added under the lock because cancelOperations copies the list from another
				// thread.
				synchronized (_operations)
				{
					_operations.add(operation);
				}
			}
		}
		Throwable failure = null;
		for (Operation<?> operation : _operations)
		{
			operation.waitForCompletion();
			// Only the first failure in list order is kept; an item that ended without a
			// throwable, as a cancelled one does, fails the bucket with an InterruptedException
			// instead.
			if (failure == null && operation.getState() != OperationState.COMPLETED)
			{
				failure = operation.getThrowable() != null ? operation.getThrowable() : new InterruptedException(operation + " was cancelled");
			}
		}
		// A cancel of the bucket, which also cancelled its items, ends it here as CANCELLED before
		// either callback runs.
		checkForInterruption();
		if (failure != null)
		{
			onOperationFailure();
			throw failure;
		}
		onOperationSuccess();
	}

	private void cancelOperations()
	{
		List<Operation<?>> operations;
		synchronized (_operations)
		{
			// Copied under the lock, so each cancel runs outside it and doWork can keep adding.
			operations = new ArrayList<>(_operations);
		}
		for (Operation<?> operation : operations)
		{
			operation.cancel();
		}
	}

	@Override
	public boolean cancel()
	{
		if (super.cancel())
		{
			cancelOperations();
			return true;
		}
		return false;
	}
}
