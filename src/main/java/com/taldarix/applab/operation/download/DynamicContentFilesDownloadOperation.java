/*
 * Runs the files step of a dynamic content download on top of
 * AbstractDynamicContentDownloadOperation. isNeeded lets DynamicContentDownloadOperationList skip
 * the step when every resource the parsed manifest lists already exists under the content root.
 * startDownloads passes one download per listed resource to prepareAndStartDownload, with both the
 * temp root and the root. Both read getManifestJson(), so the manifest must be parsed before
 * either runs.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.downloadmanager.DpsDownloadManager;
import com.taldarix.applab.downloadmanager.DpsDownloadTask;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Downloads the files a content's manifest.json names, relative to the manifest, that are not on
 * the device yet.
 */
public class DynamicContentFilesDownloadOperation extends AbstractDynamicContentDownloadOperation
{
	public DynamicContentFilesDownloadOperation(DynamicContent dynamicContent, Collection parentCollection, DpsDownloadManager downloadManager,
			ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		super(dynamicContent, parentCollection, null, downloadManager, threadUtils, null, settingsService, false);
	}

	/**
	 * Whether a file the manifest names is missing.
	 */
	static boolean isNeeded(DynamicContent dynamicContent)
	{
		for (Resource resource : dynamicContent.getManifestJson().resources)
		{
			// Stops at the first missing file. Example: with three resources where the second is
			// absent, it returns true after two checks. An empty resource list returns false.
			if (!new File(dynamicContent.getRoot(), resource.href).exists())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected void startDownloads() throws Exception
	{
		// Resource hrefs are relative to the manifest, so each one is resolved against the
		// content's delivery URL built from its content href.
		String manifestUrl = _settingsService.createDeliveryUrl(_dynamicContent.getContentHref());
		for (Resource resource : _dynamicContent.getManifestJson().resources)
		{
			// Every listed resource is passed on, whether or not it is already on disk.
			prepareAndStartDownload(_settingsService.createDeliveryUrl(manifestUrl, resource.href), _dynamicContent.getTempRoot(), _dynamicContent.getRoot(),
					resource.href, null, false, _dynamicContent, _parentCollection, false);
		}
	}

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		return null;
	}

	@Override
	protected void onOperationSuccess()
	{
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Downloaded the files of %s", _dynamicContentId);
	}

	@Override
	protected void onOperationFailure()
	{
		DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, "Failed to download the files of %s", _dynamicContentId);
	}
}
