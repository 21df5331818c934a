/*
 * Queues article downloads for one collection and runs at most MAX_ACTIVE_DOWNLOADS of them at
 * once. requestArticleDownload reuses an unfinished operation for the same article id or creates a
 * new one through OperationFactory, inserts it into the sorted queue, and hooks its removed
 * signal. A removal then frees a slot, and startQueued pulls the next request. Blockers keyed by
 * any object hold the queue back, and those added with pauseActive also pause running downloads.
 * purgeAndDestroy stops everything for good. Every path that touches the collections takes the
 * instance lock.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.collectionview.controller.CollectionScrollPositionManager;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Downloads the articles of one collection, a few at a time: high-priority requests first, then
 * by viewable index. While any download blocker is registered, queued downloads wait.
 */
public class CollectionDownloadManager
{
	/**
	 * Upper bound on _active, which startQueued enforces before starting each request.
	 */
	static final int MAX_ACTIVE_DOWNLOADS = 2;

	private static class Request
	{
		final Article article;
		final Operation<OperationProgress> operation;
		final int viewableIndex;
		final boolean isHighPriority;

		Request(Article article, Operation<OperationProgress> operation, int viewableIndex, boolean isHighPriority)
		{
			this.article = article;
			this.operation = operation;
			this.viewableIndex = viewableIndex;
			this.isHighPriority = isHighPriority;
		}
	}

	private final Collection _collection;
	private final boolean _isForeground;
	private final CollectionScrollPositionManager _scrollPositionManager;
	private final OperationFactory _operationFactory;
	/**
	 * Article id to its most recent request, so that repeated requests for an article whose
	 * operation is not done share one operation.
	 */
	private final Map<String, Request> _requests = new HashMap<>();
	/**
	 * Waiting requests, kept in comesBefore order by insertion, so index 0 is always the next to
	 * start.
	 */
	private final List<Request> _queue = new ArrayList<>();
	/**
	 * Operations started and not yet reported as removed; its size is what limits new starts.
	 */
	private final Set<Operation<OperationProgress>> _active = new HashSet<>();
	/** Keys of the blockers, to whether they pause the running downloads too. */
	private final Map<Object, Boolean> _blockers = new HashMap<>();
	/**
	 * Once set by purgeAndDestroy, startQueued starts nothing more, even if slots free up.
	 */
	private boolean _isDestroyed = false;

	/**
	 * A manager for the collection on screen is in the foreground: its downloads count as the
	 * content being accessed. A pinning manager is not.
	 */
	public CollectionDownloadManager(Collection collection, boolean isForeground, CollectionScrollPositionManager scrollPositionManager, SignalFactory signalFactory)
	{
		_collection = collection;
		_isForeground = isForeground;
		_scrollPositionManager = scrollPositionManager;
		_operationFactory = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class);
	}

	/**
	 * The download of the article: the one requested before, or a new one, queued.
	 */
	public synchronized Operation requestArticleDownload(FilteredCollection collection, CollectionElement element, Article article, int viewableIndex, boolean isHighPriority)
	{
		Request request = _requests.get(article.getId());
		// A done operation is never handed out again; a fresh one replaces it in _requests and is
		// queued anew.
		if (request != null && !request.operation.isDone())
		{
			return request.operation;
		}
		final Operation<OperationProgress> operation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(collection, element, article, _isForeground);
		request = new Request(article, operation, viewableIndex, isHighPriority);
		_requests.put(article.getId(), request);
		// Linear scan for the first queued request that does not come before the new one. Example:
		// queue high@5, low@1, low@4, and a new low@4 passes all three (high first, 1<=4, tie
		// 4<=4), so it lands at position 3 and ties keep arrival order.
		int position = 0;
		while (position < _queue.size() && comesBefore(_queue.get(position), request))
		{
			position++;
		}
		_queue.add(position, request);
		// Hooked before startQueued may start the operation, so its removal frees the slot even if
		// it ends quickly.
		operation.getRemovedSignal().add(done -> onDownloadRemoved(done));
		startQueued();
		return operation;
	}

	private static boolean comesBefore(Request queued, Request request)
	{
		// Priority decides first, and high goes ahead of low. Within one priority the lower
		// viewableIndex goes first, and an equal index counts as before, which keeps first-come
		// order.
		return queued.isHighPriority != request.isHighPriority ? queued.isHighPriority : queued.viewableIndex <= request.viewableIndex;
	}

	/**
	 * Frees the slot of a removed operation and refills from the queue. Removal of an operation
	 * that never started leaves _active unchanged.
	 */
	private synchronized void onDownloadRemoved(Operation<OperationProgress> operation)
	{
		_active.remove(operation);
		startQueued();
	}

	/**
	 * Only reached from synchronized methods, so it runs under the instance lock. Nothing starts
	 * while destroyed, while any blocker exists, or while both slots are taken.
	 */
	private void startQueued()
	{
		while (!_isDestroyed && _blockers.isEmpty() && _active.size() < MAX_ACTIVE_DOWNLOADS && !_queue.isEmpty())
		{
			Request request = _queue.remove(0);
			_active.add(request.operation);
			try
			{
				request.operation.start();
			}
			catch (Operation.DoubleStartException e)
			{
				// A double start is only logged; the request keeps its place in _active and the
				// loop moves on.
				DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, "%s was started already", request.operation);
			}
		}
	}

	/**
	 * Holds queued downloads back until the key is removed; with pauseActive, the running ones
	 * are paused too.
	 */
	public synchronized void addDownloadBlocker(Object key, boolean pauseActive)
	{
		// Re-adding the same key replaces its pauseActive flag instead of stacking a second
		// blocker.
		_blockers.put(key, pauseActive);
		if (pauseActive)
		{
			for (Operation<OperationProgress> operation : _active)
			{
				operation.pause();
			}
		}
	}

	public synchronized void removeDownloadBlocker(Object key)
	{
		_blockers.remove(key);
		// Running downloads resume once no remaining blocker asks for a pause, even if non-pausing
		// blockers remain. Example: with A(true) and B(false), removing A resumes the active ones,
		// but the queue stays held because B is still there.
		if (!_blockers.containsValue(true))
		{
			for (Operation<OperationProgress> operation : _active)
			{
				operation.resume();
			}
		}
		startQueued();
	}

	/**
	 * Cancels the queued and running downloads, and lets go of the collection.
	 */
	public void purgeAndDestroy()
	{
		// Operations are gathered under the lock and cancelled after it is released. With
		// _isDestroyed already set, any removals those cancels cause start nothing new.
		List<Operation<OperationProgress>> operations = new ArrayList<>();
		synchronized (this)
		{
			_isDestroyed = true;
			for (Request request : _queue)
			{
				operations.add(request.operation);
			}
			operations.addAll(_active);
			// Only the queue is cleared here; entries in _active leave through onDownloadRemoved.
			_queue.clear();
		}
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling %d downloads of collection %s", operations.size(), _collection.getId());
		for (Operation<OperationProgress> operation : operations)
		{
			operation.cancel();
		}
		if (_scrollPositionManager != null)
		{
			_scrollPositionManager.onDestroy();
		}
	}
}
