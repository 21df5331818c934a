/*
 * Builds a BrowseView inside an entity view and wires its load-more callback to loadMoreElements.
 * It also sends open, view and, for a search, search events. Only for the context's own collection
 * does it restore the saved focus card and listen to scrolling. On each scroll,
 * updateScrollPosition maps the visible cards to indexes in the context's viewable elements and
 * writes a new position through the scroll position manager. An AtomicBoolean keeps load-more
 * requests to one at a time.
 */
package com.taldarix.applab.collectionview.controller;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldarix.applab.R;
import com.taldarix.applab.analytics.ArticleEvents;
import com.taldarix.applab.analytics.BannerEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.analytics.SearchEvents;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.browseview.view.BrowseView;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.collectionview.view.EntityView;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Card;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.CollectionScrollPosition;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows a collection's browse page. When the collection is the context's own, the page opens at
 * the context's scroll position and its scrolling sets that position: the window of the viewable
 * elements whose cards show whole, and the focus, which stays on its element while that shows.
 * The page loads the collection's next elements when its end shows, unless new downloads are
 * prevented. Showing the page sends the collection's open and view events.
 */
public class BrowseViewController extends AbstractEntityViewController
{
	private final NetworkUtils _networkUtils;
	private final EntityView _entityView;
	private final BrowseView _browseView;
	private final Collection _collection;
	private final CollectionEvents _collectionEvents;
	/**
	 * Set by compareAndSet when a load starts; cleared when the operation is removed or fails to
	 * start.
	 */
	private final AtomicBoolean _isLoadingMore = new AtomicBoolean(false);

	private final RecyclerView.OnScrollListener _scrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			// Every scroll step recomputes the position; the ScrollDescriptor names this
			// controller as the source.
			updateScrollPosition();
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState)
		{
			// A scroll that the user starts by dragging the page.
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
			{
				_collectionEvents.trackScroll(_collectionElement);
			}
		}
	};

	public BrowseViewController(CollectionContext collectionContext, CollectionElement collectionElement,
			int distanceFromFocusElement, int viewableElementIndex, boolean preventNewDownloads,
			ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService, DeviceUtils deviceUtils,
			ViewFactory viewFactory, NetworkUtils networkUtils, CollectionEvents collectionEvents, ArticleEvents articleEvents,
			BannerEvents bannerEvents, SignalFactory signalFactory, PurgeManager purgeManager,
			AuthenticationModel authenticationModel, SearchEvents searchEvents, PinManager pinManager,
			ChromeCustomization chromeCustomization)
	{
		super(collectionContext, collectionElement, distanceFromFocusElement, viewableElementIndex, preventNewDownloads);
		_networkUtils = networkUtils;
		_collectionEvents = collectionEvents;
		_collection = collectionElement.getContentElement();
		_entityView = viewFactory.createBrowseView(collectionContext.getActivity());
		// The browse view is nested in the entity view under the id browse_view; the entity view
		// is what getView shows.
		_browseView = (BrowseView) _entityView.findViewById(R.id.browse_view);
		_browseView.postConstruct(collectionContext, _collection, viewFactory, deviceUtils, threadUtils, collectionEvents, bannerEvents);
		_browseView.setOnLoadMoreListener(new Runnable()
		{
			@Override
			public void run()
			{
				loadMoreElements();
			}
		});
		if (isContextCollection())
		{
			CollectionScrollPosition position = collectionContext.getScrollPositionManager().getScrollPosition();
			int cardPosition = _browseView.getCardPosition(position.getFocusElement());
			// A value of 0 or below leaves the page where it opens; a larger value scrolls so that
			// card's top meets the page's top.
			if (cardPosition > 0)
			{
				((GridLayoutManager) _browseView.getLayoutManager()).scrollToPositionWithOffset(cardPosition, 0);
			}
			// Only the context's own collection follows scrolling, so a browse page of another
			// element never moves the context's position.
			_browseView.addOnScrollListener(_scrollListener);
		}
		// Showing the browse page opens the collection (counted once while it stays the current
		// one) and views it.
		collectionEvents.trackOpen(collectionElement, collectionContext);
		collectionEvents.trackView(collectionElement, collectionContext);
		if (_collection.isSearch())
		{
			// Opening the search collection cleared the search metrics: its search executed, with results.
			searchEvents.setSearchTerm(_collection.getSearchKeyword());
			searchEvents.trackSearchExecution(collectionElement);
			// Reports the first element of the leading chunk and the chunk's total size as the
			// search results.
			searchEvents.trackSearchViewResults(_collection.getLeadingChunk().getElementsClone().get(0), _collection.getLeadingChunk().totalSize());
		}
	}

	@Override
	public View getView()
	{
		return _entityView;
	}

	@Override
	public void onDestroy()
	{
		_browseView.removeOnScrollListener(_scrollListener);
		_browseView.onDestroy();
	}

	private boolean isContextCollection()
	{
		return _collectionElement == _collectionContext.getCollectionElement();
	}

	private void loadMoreElements()
	{
		// compareAndSet comes last, so a refusal while offline or with downloads prevented leaves
		// the flag clear.
		if (_preventNewDownloads || !_networkUtils.isOnline() || !_isLoadingMore.compareAndSet(false, true))
		{
			return;
		}
		try
		{
			Operation<?> operation = _collection.loadMoreElements(_collection.getLeadingChunk(), ISignalingPagedChunk.LoadMoreOption.NEXT);
			// Clearing the flag when the operation is removed lets the next time the page's end
			// shows load again.
			operation.getRemovedSignal().add(new Signal.Handler()
			{
				@Override
				public void onDispatch(Object data)
				{
					_isLoadingMore.set(false);
				}
			});
		}
		catch (OperationException e)
		{
			// The operation was never made, so no signal will clear the flag; it is cleared here.
			_isLoadingMore.set(false);
			DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Unable to load more elements of %s", _collection);
		}
	}

	/**
	 * Sets the context's scroll position from the cards that show whole.
	 */
	private void updateScrollPosition()
	{
		GridLayoutManager layoutManager = (GridLayoutManager) _browseView.getLayoutManager();
		// Whole cards first; when none shows whole, such as a card taller than the page, the
		// partly visible range is used instead.
		int first = layoutManager.findFirstCompletelyVisibleItemPosition();
		int last = layoutManager.findLastCompletelyVisibleItemPosition();
		if (first == RecyclerView.NO_POSITION)
		{
			first = layoutManager.findFirstVisibleItemPosition();
			last = layoutManager.findLastVisibleItemPosition();
		}
		CollectionScrollPositionManager scrollPositionManager = _collectionContext.getScrollPositionManager();
		CollectionScrollPosition oldPosition = scrollPositionManager.getScrollPosition();
		List<CollectionElement> viewableElements = oldPosition.getViewableElements();
		int left = -1;
		int right = -1;
		// When first is NO_POSITION (-1), the loop does not run and nothing is set. Example: cards
		// 3 to 6 map to viewable indexes 2, 3 and 4, with one card not in the list, giving left 2
		// and right 4.
		for (int position = first; position >= 0 && position <= last; position++)
		{
			Card card = _browseView.getCard(position);
			int index = card == null ? -1 : viewableElements.indexOf(card.getCollectionElement());
			if (index >= 0)
			{
				left = left < 0 ? index : left;
				right = index;
			}
		}
		if (left < 0)
		{
			return;
		}
		// The old focus stays while it lies within left..right: with a window of 2..4, a focus of
		// 3 stays and a focus of 7 becomes 2.
		int focus = oldPosition.getFocusIndex() >= left && oldPosition.getFocusIndex() <= right ? oldPosition.getFocusIndex() : left;
		// The new position keeps the old chunk and viewable list, and takes the focus element's
		// content name as its focus name.
		scrollPositionManager.setScrollPosition(new CollectionScrollPosition(left, right, focus,
				viewableElements.get(focus).getContentElement().getName(), oldPosition.getChunk(), viewableElements),
				new NavigationController.ScrollDescriptor(this, false), false, false);
	}
}
