/*
 * Keeps one CollectionDownloadManager unblocked at a time, the newest added, by using this
 * singleton as a non-pausing blocker key on each older one. Adding a manager blocks the previous
 * newest. Removing a manager unblocks whichever is newest afterwards. Running downloads of blocked
 * managers go on, since pauseActive is false.
 */
package com.taldarix.applab.operation.download;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the download managers of the collection screens; only the newest one downloads, the
 * others wait behind it until it goes.
 */
@Singleton
public class ApplicationDownloadManager
{
	private final List<CollectionDownloadManager> _fragmentDownloadManagers = new ArrayList<>();

	@Inject
	public ApplicationDownloadManager()
	{
	}

	public synchronized void addFragmentDownloadManager(CollectionDownloadManager downloadManager)
	{
		if (!_fragmentDownloadManagers.isEmpty())
		{
			_fragmentDownloadManagers.get(_fragmentDownloadManagers.size() - 1).addDownloadBlocker(this, false);
		}
		_fragmentDownloadManagers.add(downloadManager);
	}

	public synchronized void removeFragmentDownloadManager(CollectionDownloadManager downloadManager)
	{
		_fragmentDownloadManagers.remove(downloadManager);
		// The removed manager also drops this key, so if it is added again later it does not stay
		// blocked by an earlier add.
		downloadManager.removeDownloadBlocker(this);
		if (!_fragmentDownloadManagers.isEmpty())
		{
			_fragmentDownloadManagers.get(_fragmentDownloadManagers.size() - 1).removeDownloadBlocker(this);
		}
	}
}
