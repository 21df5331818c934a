/*
 * Runs file downloads. startDownload wraps the request in a DpsDownloadTask and hands it to an
 * executor. The task then calls back into request() for the HTTP response body, and into
 * makeFolder() and makeRoom() before it writes to disk. The task owns the temporary and
 * destination files, while this class owns the shared thread pool and the injected
 * EntitlementHelper and PurgeManager, which must be injected before any task runs. A failed HTTP
 * status becomes a DistributionException whose code is derived from the status.
 */
package com.taldarix.applab.downloadmanager;

import android.os.StatFs;

import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.operation.FileListDownloadOperation.DownloadTaskProgressListener;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.operation.purge.PurgeManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files through the app's HTTP client, with the edge-auth token of the entity they
 * belong to: thumbnails with a thumbnail token, content with a content token. A few downloads run
 * at a time unless the caller gives an executor of its own.
 */
@Singleton
public class DpsDownloadManager
{
	private static final int DOWNLOAD_THREADS = 3;

	/**
	 * Shared by every download that passes no executor of its own. At most DOWNLOAD_THREADS tasks
	 * run at once and the rest wait in the pool's queue; this class never shuts the pool down.
	 */
	private final ExecutorService _executor = Executors.newFixedThreadPool(DOWNLOAD_THREADS);

	@Inject EntitlementHelper _entitlementHelper;
	@Inject PurgeManager _purgeManager;

	@Inject
	public DpsDownloadManager()
	{
	}

	/**
	 * Starts downloading the URL to the temporary file, to be moved to the destination when
	 * complete.
	 */
	public DpsDownloadTask startDownload(String url, File tempFile, File destFile, Map<String, String> headers, Entity entity,
			Collection parentCollection, boolean isThumbnail, DownloadTaskProgressListener listener, Executor executor)
	{
		DpsDownloadTask task = new DpsDownloadTask(this, url, tempFile, destFile, headers, entity, parentCollection, isThumbnail);
		// The listener is added before the task is executed, so it cannot miss the progress or
		// finish callbacks of a task that starts at once.
		task.addListener(listener);
		DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Queueing download of %s", url);
		(executor != null ? executor : _executor).execute(task);
		return task;
	}

	/**
	 * Another download into the same folder may make it at the same moment.
	 */
	public static void makeFolder(File folder) throws IOException
	{
		// mkdirs returns false both when it fails and when the folder already exists, including
		// when another thread made it in between. isDirectory tells these cases apart, so only a
		// real failure throws.
		if (!folder.mkdirs() && !folder.isDirectory())
		{
			throw new IOException("Unable to create " + folder);
		}
	}

	/**
	 * Purges the least recently used content when the folder's storage has less room than the
	 * bytes a download needs.
	 */
	void makeRoom(File folder, long bytes) throws IOException
	{
		// Example: a download that needs 50 MB with 20 MB free asks the purge manager for the 30
		// MB difference. An unknown length of -1 is never greater than the free space, so nothing
		// is purged.
		long available = new StatFs(folder.getPath()).getAvailableBytes();
		if (bytes > available)
		{
			try
			{
				_purgeManager.purge(bytes - available);
			}
			catch (SQLException | InterruptedException e)
			{
				// The purge errors are wrapped so that callers only deal with IOException, and the
				// cause is kept.
				throw new IOException("Unable to make room in " + folder, e);
			}
		}
	}

	/**
	 * The body of a successful response to the task's request; any other answer fails it.
	 */
	ResponseBody request(DpsDownloadTask task) throws IOException, DistributionException
	{
		// Thumbnail tasks go through performGlideHttpRequest; other tasks go through
		// performBasicHttpRequest, which also receives the parent collection.
		EntitlementHelper.TokenResponse tokenResponse = task.isThumbnail()
				? _entitlementHelper.performGlideHttpRequest(task.getUrl(), task.getEntity(), task.getHeaders())
				: _entitlementHelper.performBasicHttpRequest(task.getUrl(), task.getEntity(), task.getParentCollection(), task.getHeaders());
		Response response = tokenResponse.response;
		if (!response.isSuccessful())
		{
			// On failure the body is closed here because the caller never receives it. A
			// successful body is returned open, and the task closes it.
			response.body().close();
			int code = response.code();
			// 404 maps to NOT_FOUND, 401 and 403 map to ENTITLEMENT_ERROR, and any other non-2xx
			// code, such as 500, maps to BAD_RESPONSE. The HTTP code and the URL actually
			// requested travel in the exception.
			ViewerExceptionCode errorCode = code == HttpURLConnection.HTTP_NOT_FOUND ? ViewerExceptionCode.NOT_FOUND
					: code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN ? ViewerExceptionCode.ENTITLEMENT_ERROR
					: ViewerExceptionCode.BAD_RESPONSE;
			throw new DistributionException(errorCode, "Download failed", null, tokenResponse.requestUrl, code);
		}
		return response.body();
	}
}
