/*
 * Base for downloads that fill a dynamic content: it passes the content's temporary and final
 * roots to FileListDownloadOperation and names the content as both the object to purge and the
 * thread's description. Every URL is downloaded unless a subclass overrides shouldDownload.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.downloadmanager.DpsDownloadManager;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.operation.FileListDownloadOperation;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.io.IOException;

/**
 * Downloads files of a dynamic content into its folders, with the content's token.
 */
public abstract class AbstractDynamicContentDownloadOperation extends FileListDownloadOperation
{
	protected final DynamicContent _dynamicContent;
	protected final String _dynamicContentId;
	protected final Collection _parentCollection;

	protected AbstractDynamicContentDownloadOperation(DynamicContent dynamicContent, Collection parentCollection, DownloadTaskProgressListener listener,
			DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor backgroundExecutor, SettingsService settingsService,
			boolean isStateChanging) throws IOException
	{
		// getTempRoot and getRoot are read here, while the caller builds the operation, before any
		// work runs.
		super(isStateChanging, dynamicContent.getTempRoot(), dynamicContent.getRoot(), listener, downloadManager, threadUtils, backgroundExecutor, settingsService);
		_dynamicContent = dynamicContent;
		// The id is copied once, so the thread description does not call the content again on each
		// run.
		_dynamicContentId = dynamicContent.getId();
		_parentCollection = parentCollection;
	}

	@Override
	protected Purgeable getPurgeable()
	{
		// Hands the dynamic content itself to the base class as the object to purge.
		return _dynamicContent;
	}

	@Override
	protected boolean shouldDownload(String url)
	{
		// Accepts every URL; a subclass overrides this to skip some.
		return true;
	}

	@Override
	public String getThreadDescription()
	{
		return _dynamicContentId;
	}
}
