/*
 * Performs one download on an executor thread. run() moves the state from QUEUED to RUNNING, asks
 * the manager for the response body, streams it into the temporary file and renames that file over
 * the destination. Listeners in a copy-on-write list receive onTaskProgress after each buffer and
 * onTaskFinished when the task ends. State, counters and the cause are atomic or volatile, so
 * other threads can poll them while the download thread writes them.
 */
package com.taldarix.applab.downloadmanager;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.operation.FileListDownloadOperation.DownloadTaskProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;

/**
 * One file download: the response is written to the temporary file, which is moved to the
 * destination once complete. Listeners hear of its progress and of its end.
 */
public class DpsDownloadTask implements Runnable
{
	/**
	 * Moves only forward: from QUEUED to RUNNING, then to one of the three end states, which
	 * isDone() treats as final.
	 */
	public enum State
	{
		QUEUED,
		RUNNING,
		COMPLETED,
		FAILED,
		CANCELLED
	}

	private static final int BUFFER_SIZE = 8192;

	private final DpsDownloadManager _downloadManager;
	private final String _url;
	private final File _tempFile;
	private final File _destFile;
	private final Map<String, String> _headers;
	private final Entity _entity;
	private final Collection _parentCollection;
	private final boolean _isThumbnail;
	/**
	 * Copy-on-write, so listeners can be added from other threads while the download thread
	 * iterates over them.
	 */
	private final CopyOnWriteArrayList<DownloadTaskProgressListener> _listeners = new CopyOnWriteArrayList<>();
	private final AtomicReference<State> _state = new AtomicReference<>(State.QUEUED);
	/**
	 * Set by cancel() from any thread and read by the copy loop between buffers.
	 */
	private volatile boolean _isCancelled = false;
	private volatile Throwable _throwable;
	private volatile long _bytesDownloaded;
	/**
	 * Stays -1 until the response arrives, and stays -1 when the server announces no length.
	 */
	private volatile long _contentLength = -1;

	DpsDownloadTask(DpsDownloadManager downloadManager, String url, File tempFile, File destFile, Map<String, String> headers,
			Entity entity, Collection parentCollection, boolean isThumbnail)
	{
		_downloadManager = downloadManager;
		_url = url;
		_tempFile = tempFile;
		_destFile = destFile;
		_headers = headers;
		_entity = entity;
		_parentCollection = parentCollection;
		_isThumbnail = isThumbnail;
	}

	public void addListener(DownloadTaskProgressListener listener)
	{
		if (listener != null)
		{
			// addIfAbsent keeps a listener added twice from being called twice for each event.
			_listeners.addIfAbsent(listener);
		}
	}

	@Override
	public void run()
	{
		// The compare-and-set lets only one caller start the task. A task cancelled while queued
		// has already left QUEUED, so the executor's later run() does nothing.
		if (!_state.compareAndSet(State.QUEUED, State.RUNNING))
		{
			return;
		}
		try
		{
			ResponseBody body = _downloadManager.request(this);
			try
			{
				_contentLength = body.contentLength();
				write(body.byteStream());
			}
			finally
			{
				// Closed even when writing fails, which releases the response before the move is
				// tried.
				body.close();
			}
			moveIntoPlace();
			finish(State.COMPLETED, null);
		}
		catch (Throwable t)
		{
			// Whatever fails, including the move or a listener, the partial temporary file is
			// removed. The cancelled flag decides between CANCELLED and FAILED, and the throwable
			// is kept in either case.
			_tempFile.delete();
			finish(_isCancelled ? State.CANCELLED : State.FAILED, t);
		}
	}

	private void write(InputStream in) throws IOException
	{
		// The folder must exist before StatFs can measure it, so it is made first.
		DpsDownloadManager.makeFolder(_tempFile.getParentFile());
		_downloadManager.makeRoom(_tempFile.getParentFile(), _contentLength);
		OutputStream out = new FileOutputStream(_tempFile);
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				// Checked once per buffer of up to 8192 bytes, so a cancel takes effect at the
				// next read that returns data. The exception sends run() to its catch, which
				// reports CANCELLED.
				if (_isCancelled)
				{
					throw new IOException("Download of " + _url + " was cancelled");
				}
				out.write(buffer, 0, count);
				// Only this thread writes the counter; volatile lets listeners on other threads
				// read the latest total.
				_bytesDownloaded += count;
				for (DownloadTaskProgressListener listener : _listeners)
				{
					listener.onTaskProgress(this);
				}
			}
		}
		finally
		{
			out.close();
		}
	}

	private void moveIntoPlace() throws IOException
	{
		DpsDownloadManager.makeFolder(_destFile.getParentFile());
		// An existing destination is deleted first because File.renameTo may not replace it. If
		// either step fails, the method throws and run() deletes the temporary file.
		if ((_destFile.exists() && !_destFile.delete()) || !_tempFile.renameTo(_destFile))
		{
			throw new IOException("Unable to move " + _tempFile + " to " + _destFile);
		}
	}

	/**
	 * Stops the download; a task that was not running yet ends at once.
	 */
	public void cancel()
	{
		_isCancelled = true;
		// Only a task that is still queued ends here: cancel() claims it as RUNNING so that run()
		// skips it, then finishes it as CANCELLED with no throwable. A running task stops at its
		// next buffer instead.
		if (_state.compareAndSet(State.QUEUED, State.RUNNING))
		{
			finish(State.CANCELLED, null);
		}
	}

	private void finish(State state, Throwable throwable)
	{
		// The throwable is set before the state, so a poller that sees a final state also sees its
		// cause.
		_throwable = throwable;
		_state.set(state);
		for (DownloadTaskProgressListener listener : _listeners)
		{
			listener.onTaskFinished(this);
		}
	}

	public State getState()
	{
		return _state.get();
	}

	public boolean isDone()
	{
		State state = _state.get();
		// Only QUEUED and RUNNING count as not done.
		return state == State.COMPLETED || state == State.FAILED || state == State.CANCELLED;
	}

	public Throwable getThrowable()
	{
		return _throwable;
	}

	public String getUrl()
	{
		return _url;
	}

	public File getDestFile()
	{
		return _destFile;
	}

	public long getBytesDownloaded()
	{
		return _bytesDownloaded;
	}

	/**
	 * The size the response announced, or -1.
	 */
	public long getContentLength()
	{
		return _contentLength;
	}

	Map<String, String> getHeaders()
	{
		return _headers;
	}

	Entity getEntity()
	{
		return _entity;
	}

	Collection getParentCollection()
	{
		return _parentCollection;
	}

	boolean isThumbnail()
	{
		return _isThumbnail;
	}

	@Override
	public String toString()
	{
		return "[DpsDownloadTask " + _url + " " + _state.get() + "]";
	}
}
