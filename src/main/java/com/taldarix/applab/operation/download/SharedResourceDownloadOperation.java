/*
 * Brings one shared resource reference up to its latest version. isNeeded tells the content
 * download whether that version is missing or not yet current. doWork downloads only when the
 * version is not installed: it first records and persists that a download was initiated, then runs
 * the base work, which calls startDownloads. It then always makes the version current.
 * startDownloads fetches manifest.json through EntitlementHelper, stores it in the resource root,
 * and queues the files it names relative to the manifest URL. onOperationSuccess records
 * completion.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.articlemodel.parser.ManifestJsonReader;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.downloadmanager.DpsDownloadManager;
import com.taldarix.applab.downloadmanager.DpsDownloadTask;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.ManifestJsonDescriptor;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.operation.FileListDownloadOperation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;

import javax.inject.Inject;

import okhttp3.ResponseBody;

/**
 * Downloads the latest version of a shared resource: its manifest.json at its self href, then the
 * files the manifest names. Once installed, the version is put in use.
 */
public class SharedResourceDownloadOperation extends FileListDownloadOperation
{
	static final String MANIFEST_FILE_NAME = "manifest.json";

	private final UnversionedReference<SharedResource> _reference;
	private final SharedResource _sharedResource;
	private final Collection _parentCollection;

	@Inject EntitlementHelper _entitlementHelper;
	@Inject ManifestJsonReader _manifestJsonReader;

	public SharedResourceDownloadOperation(UnversionedReference<SharedResource> reference, Collection parentCollection, DpsDownloadManager downloadManager,
			ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		// The target version is fixed to getLatest() at construction; a newer version appearing
		// later does not change it.
		this(reference, reference.getLatest(), parentCollection, downloadManager, threadUtils, settingsService);
	}

	private SharedResourceDownloadOperation(UnversionedReference<SharedResource> reference, SharedResource sharedResource, Collection parentCollection,
			DpsDownloadManager downloadManager, ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, downloadManager, threadUtils, null, settingsService);
		_reference = reference;
		_sharedResource = sharedResource;
		_parentCollection = parentCollection;
	}

	/**
	 * Whether the reference's latest version is to be downloaded or put in use.
	 */
	static boolean isNeeded(UnversionedReference<SharedResource> reference)
	{
		SharedResource latest = reference.getLatest();
		// Example: latest is installed but current still points to an older version, so this
		// returns true and doWork only switches current, with no download.
		return !latest.isInstalled() || !latest.equals(reference.getCurrent());
	}

	@Override
	protected void doWork() throws Throwable
	{
		if (!_sharedResource.isInstalled())
		{
			// Stored as initiated before any request, and only onOperationSuccess marks it
			// COMPLETE.
			_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);
			_sharedResource.persist();
			super.doWork();
		}
		// Reached only if super.doWork returns without throwing, so a failed download never
		// becomes current.
		_reference.setCurrent(_sharedResource);
	}

	@Override
	protected Purgeable getPurgeable()
	{
		return _sharedResource;
	}

	@Override
	protected void startDownloads() throws Exception
	{
		// The self href becomes a delivery URL, and manifest.json is resolved against it. The same
		// manifest URL later serves as the base for every resource href.
		String manifestUrl = _settingsService.createDeliveryUrl(_settingsService.createDeliveryUrl(_sharedResource.getSelfHref()), MANIFEST_FILE_NAME);
		EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(manifestUrl, _sharedResource, _parentCollection);
		byte[] manifest;
		// The response body is closed on every path, including the bad-status throw.
		try (ResponseBody body = tokenResponse.response.body())
		{
			// A non-successful status throws DistributionException carrying the request URL and
			// status code, before any bytes are read or written.
			if (!tokenResponse.response.isSuccessful())
			{
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid shared resource manifest response", null,
						tokenResponse.requestUrl, tokenResponse.response.code());
			}
			manifest = body.bytes();
		}
		// Parsing comes before the write, so if readManifestJson throws, no manifest.json is
		// stored.
		ManifestJsonDescriptor descriptor = _manifestJsonReader.readManifestJson(new ByteArrayInputStream(manifest));
		// Written straight into the resource root, not the temp root used for the listed files.
		try (OutputStream out = new FileOutputStream(new File(_sharedResource.getRoot(), MANIFEST_FILE_NAME)))
		{
			out.write(manifest);
		}
		for (Resource resource : descriptor.resources)
		{
			prepareAndStartDownload(_settingsService.createDeliveryUrl(manifestUrl, resource.href), _sharedResource.getTempRoot(), _sharedResource.getRoot(),
					resource.href, null, true, _sharedResource, _parentCollection, false);
		}
	}

	@Override
	protected boolean shouldDownload(String url)
	{
		// Every URL is downloaded; no file is skipped for being present.
		return true;
	}

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		return null;
	}

	@Override
	protected void onOperationSuccess()
	{
		// A failed persist is only logged and not rethrown, so the success path still finishes
		// with its debug log.
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.COMPLETE);
		try
		{
			_sharedResource.persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist shared resource %s", _sharedResource.getId());
		}
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Downloaded shared resource %s", _sharedResource.getId());
	}

	@Override
	protected void onOperationFailure()
	{
		DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed to download shared resource %s", _sharedResource.getId());
	}

	@Override
	public String getThreadDescription()
	{
		return _sharedResource.getId();
	}
}
