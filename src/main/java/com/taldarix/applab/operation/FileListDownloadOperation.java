/*
 * Runs a batch of file downloads as one operation. startDownloads calls prepareAndStartDownload
 * for each file, and doWork then waits on the pending map until it empties or a failure is
 * recorded. Download callbacks remove the finished task, keep the first failure, wake the waiter,
 * report progress and forward events to the listener. _pendingDownloads guards the map, the task
 * list and the failure. Any failure, error or cancel cancels every task started so far.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.downloadmanager.DpsDownloadManager;
import com.taldarix.applab.downloadmanager.DpsDownloadTask;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * Downloads a list of files for one purgeable: the subclass starts the downloads, then the
 * operation waits for all of them. A failed file stops the others and fails the operation. The
 * purgeable is kept from purges while its files are written; the listener hears of each file on
 * the UI thread.
 */
public abstract class FileListDownloadOperation extends Operation<OperationProgress>
{
	/**
	 * Shared by all operations, so temporary names stay distinct across concurrent downloads of
	 * the same file.
	 */
	private static final AtomicInteger TEMP_FILE_COUNT = new AtomicInteger();

	/**
	 * Hears of the progress and the end of download tasks.
	 */
	public interface DownloadTaskProgressListener
	{
		void onTaskProgress(DpsDownloadTask task);

		void onTaskFinished(DpsDownloadTask task);
	}

	protected final SettingsService _settingsService;

	@Inject PurgeManager _purgeManager;

	private final DownloadTaskProgressListener _listener;
	private final DpsDownloadManager _downloadManager;
	private final ThreadUtils _threadUtils;
	private final BackgroundExecutor _executor;
	/**
	 * Keyed by destination file, so each file is requested once. It is also the monitor for _tasks
	 * and _failure, and the object doWork waits on.
	 */
	private final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<>();
	/**
	 * Every started task, finished or not, so cancelTasks can reach all of them.
	 */
	private final List<DpsDownloadTask> _tasks = new ArrayList<>();
	/**
	 * Only the first failure is kept; later ones are dropped.
	 */
	private Throwable _failure;

	private final DownloadTaskProgressListener _taskListener = new DownloadTaskProgressListener()
	{
		@Override
		public void onTaskProgress(final DpsDownloadTask task)
		{
			notifyListener(task, false);
		}

		@Override
		public void onTaskFinished(DpsDownloadTask task)
		{
			synchronized (_pendingDownloads)
			{
				_pendingDownloads.remove(task.getDestFile());
				// A task that ended in any state other than COMPLETED counts as a failure; with no
				// throwable, the failure becomes an IOException naming the URL.
				if (task.getState() != DpsDownloadTask.State.COMPLETED && _failure == null)
				{
					_failure = task.getThrowable() != null ? task.getThrowable() : new IOException("Download of " + task.getUrl() + " was cancelled");
				}
				// Wakes doWork so it rechecks the map and the failure.
				_pendingDownloads.notifyAll();
			}
			// Progress reporting and the listener run after the lock is released.
			reportProgress();
			notifyListener(task, true);
		}
	};

	/**
	 * The folders are made here: files are written to the temporary one and moved to the
	 * destination when complete. Without an executor, the download manager's threads are used.
	 */
	protected FileListDownloadOperation(boolean isStateChanging, File tempRoot, File destRoot, DownloadTaskProgressListener listener,
			DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService) throws IOException
	{
		super(isStateChanging);
		_isCancelable = true;
		_isPausable = true;
		_listener = listener;
		_downloadManager = downloadManager;
		_threadUtils = threadUtils;
		_executor = executor;
		_settingsService = settingsService;
		DpsDownloadManager.makeFolder(tempRoot);
		DpsDownloadManager.makeFolder(destRoot);
	}

	/**
	 * The owner of the downloaded files.
	 */
	protected abstract Purgeable getPurgeable();

	/**
	 * Starts the downloads with prepareAndStartDownload.
	 */
	protected abstract void startDownloads() throws Exception;

	protected abstract boolean shouldDownload(String url);

	protected abstract void onOperationSuccess();

	protected abstract void onOperationFailure();

	/**
	 * The progress to report for the downloads still pending, or null for none.
	 */
	protected abstract OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads);

	@Override
	protected void doWork() throws Throwable
	{
		Purgeable purgeable = getPurgeable();
		// Registered before any download and unregistered in finally, so the block is lifted on
		// every exit path.
		_purgeManager.registerPurgeBlocker(purgeable, this, false);
		try
		{
			try
			{
				startDownloads();
				synchronized (_pendingDownloads)
				{
					while (!_pendingDownloads.isEmpty() && _failure == null)
					{
						// Woken by onTaskFinished; the loop rechecks both conditions after each
						// wake.
						_pendingDownloads.wait();
					}
				}
			}
			catch (Throwable t)
			{
				// An error while starting or waiting, interruption included, cancels all started
				// tasks before it is rethrown.
				cancelTasks();
				throw t;
			}
			// With a failure, the remaining tasks are cancelled, then onOperationFailure runs, and
			// the first recorded failure is thrown.
			if (_failure != null)
			{
				cancelTasks();
				// A cancelled operation ends here, without a failure.
				checkForInterruption();
				onOperationFailure();
				throw _failure;
			}
			// Checked again, so a cancel during the wait skips onOperationSuccess.
			checkForInterruption();
			onOperationSuccess();
		}
		finally
		{
			_purgeManager.unregisterPurgeBlocker(purgeable, this, false, false);
		}
	}

	/**
	 * Downloads the URL to tempRoot and moves it to destRoot under fileName once complete. An
	 * existing file is kept unless overwrite is set; a file already pending is not asked again.
	 * The entity and its parent collection give the token: a thumbnail token for thumbnails, a
	 * content token otherwise.
	 */
	protected void prepareAndStartDownload(String url, File tempRoot, File destRoot, String fileName, Map<String, String> headers,
			boolean overwrite, Entity entity, Collection parentCollection, boolean isThumbnail) throws Exception
	{
		checkForInterruption();
		File destFile = new File(destRoot, fileName);
		// Example: with overwrite false and the destination already present, nothing is downloaded
		// and nothing becomes pending.
		if (!shouldDownload(url) || (!overwrite && destFile.exists()))
		{
			return;
		}
		synchronized (_pendingDownloads)
		{
			if (_pendingDownloads.containsKey(destFile))
			{
				return;
			}
			// Each download writes a temporary file of its own, as another operation may be
			// downloading the same file into place.
			File tempFile = new File(tempRoot, fileName + "." + TEMP_FILE_COUNT.incrementAndGet());
			DpsDownloadTask task = _downloadManager.startDownload(url, tempFile, destFile, headers, entity, parentCollection,
					isThumbnail, _taskListener, _executor);
			// A task already done on return is listed for cancelling but not added as pending, so
			// doWork does not wait for it.
			if (!task.isDone())
			{
				_pendingDownloads.put(destFile, task);
			}
			_tasks.add(task);
		}
	}

	private void reportProgress()
	{
		OperationProgress progress;
		synchronized (_pendingDownloads)
		{
			// A copy is passed, so the subclass reads a snapshot while callbacks keep changing the
			// map.
			progress = getOperationProgress(new HashMap<>(_pendingDownloads));
		}
		if (progress != null)
		{
			updateProgress(progress);
		}
	}

	private void notifyListener(final DpsDownloadTask task, final boolean isFinished)
	{
		if (_listener != null)
		{
			_threadUtils.runOnUiThread(() ->
			{
				if (isFinished)
				{
					_listener.onTaskFinished(task);
				}
				else
				{
					_listener.onTaskProgress(task);
				}
			});
		}
	}

	private void cancelTasks()
	{
		List<DpsDownloadTask> tasks;
		synchronized (_pendingDownloads)
		{
			// Copied under the lock, then cancelled outside it, so the cancel calls are made
			// without holding the lock.
			tasks = new ArrayList<>(_tasks);
		}
		for (DpsDownloadTask task : tasks)
		{
			task.cancel();
		}
	}

	@Override
	public boolean cancel()
	{
		// Tasks are cancelled only when the base operation accepts the cancel.
		if (super.cancel())
		{
			cancelTasks();
			return true;
		}
		return false;
	}
}
