package com.taldarix.applab.operation.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the download managers of the collection fragments that are open.
 */
@Singleton
public class ApplicationDownloadManager
{
	private final List<CollectionDownloadManager> _fragmentDownloadManagers = new CopyOnWriteArrayList<>();

	@Inject
	public ApplicationDownloadManager()
	{
	}

	public void addFragmentDownloadManager(CollectionDownloadManager downloadManager)
	{
		_fragmentDownloadManagers.add(downloadManager);
	}

	public void removeFragmentDownloadManager(CollectionDownloadManager downloadManager)
	{
		_fragmentDownloadManagers.remove(downloadManager);
	}
}
