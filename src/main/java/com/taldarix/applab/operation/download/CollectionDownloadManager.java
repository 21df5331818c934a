package com.taldarix.applab.operation.download;

import com.taldarix.applab.collectionview.controller.CollectionScrollPositionManager;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.signal.SignalFactory;

/**
 * The downloads of one collection, for a collection fragment or for pinning. The downloads
 * themselves come with the dynamic content downloads; until then it has none to purge.
 */
public class CollectionDownloadManager
{
	private final Collection _collection;
	private final boolean _isForFragment;
	private final CollectionScrollPositionManager _scrollPositionManager;
	private final SignalFactory _signalFactory;
	private volatile boolean _isDestroyed = false;

	public CollectionDownloadManager(Collection collection, boolean isForFragment, CollectionScrollPositionManager scrollPositionManager,
			SignalFactory signalFactory)
	{
		_collection = collection;
		_isForFragment = isForFragment;
		_scrollPositionManager = scrollPositionManager;
		_signalFactory = signalFactory;
	}

	/**
	 * Ends the manager; it starts no download after this.
	 */
	public void purgeAndDestroy()
	{
		_isDestroyed = true;
	}
}
