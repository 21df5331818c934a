/*
 * Shows a collection's leading chunk as a grid of cards, with one card per element. postConstruct
 * must run first: it builds the grid from the collection's card matrix, takes a first snapshot of
 * the cards and registers two signal handlers. Each later element or layout change goes through
 * reloadCards, which posts a new snapshot and a new span count to the UI thread. The adapter and
 * the span lookup read only that snapshot, _cards and _spanSizes, so the grid does not change in
 * the middle of a load. The web view cache is filled and queried by the HTML cards, and onDestroy
 * removes the handlers and empties it.
 */
package com.taldarix.applab.browseview.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.analytics.BannerEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.model.Card;
import com.taldarix.applab.model.CardMatrix;
import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.ChunkElementsAddedData;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DistilledCardTemplate;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.vo.CardTemplateDescriptor;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection's browse page: one card per loaded element, placed on the grid of the layout's
 * card matrix at the size of its distilled card template, and a spinning wheel at the end while
 * more elements are to load. It keeps the web views of its HTML cards, so that a card bound again
 * shows its page without loading it again.
 */
public class BrowseView extends RecyclerView
{
	/**
	 * View types of the adapter; SPINNING_WHEEL only ever goes at position _cards.size(), and only
	 * while _hasMoreCards is set.
	 */
	static final int IMAGE_CARD = 0;
	static final int HTML_CARD = 1;
	static final int SPINNING_WHEEL = 2;

	/**
	 * A 1 by 1 template. It sets the page padding, and it replaces any element template that is
	 * null or cannot be distilled for the current matrix and size.
	 */
	private static final CardTemplate DEFAULT_TEMPLATE = createDefaultTemplate();

	private CollectionContext _collectionContext;
	private Collection _collection;
	private ViewFactory _viewFactory;
	private DeviceUtils _deviceUtils;
	private ThreadUtils _threadUtils;
	/**
	 * Taken from the collection again on each reload; its columns become the grid's span count.
	 */
	private CardMatrix _matrix;
	private CollectionEvents _collectionEvents;
	private BannerEvents _bannerEvents;
	private Runnable _loadMoreListener;
	/**
	 * Parallel to _spanSizes: index i of both lists belongs to the same element, and both are
	 * rebuilt only by loadCards.
	 */
	private final List<Card> _cards = new ArrayList<>();
	private final List<Integer> _spanSizes = new ArrayList<>();
	/**
	 * True while the leading chunk is incomplete; it adds one trailing item for the spinning
	 * wheel.
	 */
	private boolean _hasMoreCards;
	/**
	 * Keyed by content element id; a later view for the same id replaces the earlier one, and
	 * onDestroy empties the map.
	 */
	private final Map<String, HtmlCardWebView> _webViewCache = new HashMap<>();

	private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>()
	{
		@Override
		public void onDispatch(ChunkElementsAddedData data)
		{
			// reloadCards posts its work to the UI thread, so this handler does not touch the
			// views itself.
			reloadCards();
		}
	};

	private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangeHandler = new Signal.Handler<List<PropertyChange<Collection>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Collection>> changes)
		{
			// Only an elements or layout change reloads. The return after the first match means a
			// batch that holds both changes reloads once.
			for (PropertyChange<Collection> change : changes)
			{
				if ("elements".equals(change.getPropertyName()) || "layout".equals(change.getPropertyName()))
				{
					reloadCards();
					return;
				}
			}
		}
	};

	private final Adapter<ViewHolder> _adapter = new Adapter<ViewHolder>()
	{
		@Override
		public int getItemCount()
		{
			// For example, 10 cards with more to load give 11 items, and the last of them is the
			// wheel.
			return _cards.size() + (_hasMoreCards ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position)
		{
			// Position _cards.size() exists only as the extra wheel item, so any lower position is
			// a card.
			if (position == _cards.size())
			{
				return SPINNING_WHEEL;
			}
			return _cards.get(position).getContentElement() instanceof DynamicBanner ? HTML_CARD : IMAGE_CARD;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Any view type other than HTML_CARD and IMAGE_CARD gets the wheel; HTML cards are
			// built from this BrowseView, the others from the parent.
			View view = viewType == HTML_CARD ? _viewFactory.createHtmlCardView(BrowseView.this)
					: viewType == IMAGE_CARD ? _viewFactory.createImageCardView(parent) : _viewFactory.createSpinningWheelCardView(parent);
			// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass holds the view.
			return new ViewHolder(view)
			{
			};
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position)
		{
			// The wheel is bound when the end of the loaded cards scrolls into view, and each such
			// bind asks the listener for more.
			if (position == _cards.size())
			{
				if (_loadMoreListener != null)
				{
					_loadMoreListener.run();
				}
				return;
			}
			Card card = _cards.get(position);
			// Every card view type the factory creates is cast to CardView here.
			CardView cardView = (CardView) holder.itemView;
			cardView.setCollectionContext(_collectionContext);
			// The template is set before the card: ImageCardView.setCard reads the distilled image
			// size to build its thumbnail URL.
			cardView.setDistilledTemplate(getDistilledTemplate(card.getCollectionElement()));
			cardView.setCard(card);
			cardView.setEvents(_collectionEvents, _bannerEvents);
			// One impression is tracked on every bind, including rebinds after
			// notifyDataSetChanged, either as a banner or as a collection element.
			if (card.getContentElement() instanceof DynamicBanner)
			{
				_bannerEvents.trackImpression(card.getCollectionElement());
			}
			else
			{
				_collectionEvents.trackImpression(card.getCollectionElement());
			}
		}
	};

	public BrowseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Shows the cards of the collection's elements, and follows the elements loaded later.
	 */
	public void postConstruct(CollectionContext collectionContext, Collection collection, ViewFactory viewFactory,
			DeviceUtils deviceUtils, ThreadUtils threadUtils, CollectionEvents collectionEvents, BannerEvents bannerEvents)
	{
		_collectionContext = collectionContext;
		_collectionEvents = collectionEvents;
		_bannerEvents = bannerEvents;
		_collection = collection;
		_viewFactory = viewFactory;
		_deviceUtils = deviceUtils;
		_threadUtils = threadUtils;
		_matrix = collection.getMatrix();
		// One span per column of the matrix.
		final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), _matrix.columns);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			// The spans taken when the cards loaded: card templates refresh on other threads, and
			// a span that changed during a layout pass would overrun the grid.
			@Override
			public int getSpanSize(int position)
			{
				if (position == _cards.size())
				{
					// The wheel fills a whole row.
					return layoutManager.getSpanCount();
				}
				// The width is clamped to the current span count. For example, a card 3 wide in a
				// 2 column grid takes 2 spans.
				return Math.min(_spanSizes.get(position), layoutManager.getSpanCount());
			}
		});
		setLayoutManager(layoutManager);
		// Combined with the padding from updatePadding, this lets cards scroll through the padded
		// edge rather than being cut off at it.
		setClipToPadding(false);
		updatePadding();
		// Loaded before setAdapter, so the adapter's first item count already covers the cards.
		loadCards();
		setAdapter(_adapter);
		// Registered after the first load; both handlers only call reloadCards.
		collection.getLeadingChunk().getElementsAddedSignal().add(_elementsAddedHandler);
		collection.getChangedSignal().add(_collectionChangeHandler);
	}

	/**
	 * @param loadMoreListener run when the end of the loaded cards shows while more are to load
	 */
	public void setOnLoadMoreListener(Runnable loadMoreListener)
	{
		_loadMoreListener = loadMoreListener;
	}

	public Card getCard(int position)
	{
		// Returns null outside the loaded cards, which includes the wheel position.
		return position >= 0 && position < _cards.size() ? _cards.get(position) : null;
	}

	/**
	 * The position of the card of the element, or -1.
	 */
	public int getCardPosition(CollectionElement element)
	{
		for (int i = 0; i < _cards.size(); i++)
		{
			// Matches by identity, not by equals.
			if (_cards.get(i).getCollectionElement() == element)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Whether the web view shows the card's banner with these versions of its shared resources.
	 */
	public boolean isUpToDate(HtmlCardWebView webView, Card card, List<SharedResource> sharedResources)
	{
		// The same content object is required, and the shared resource ids must match as sets, so
		// order and duplicates do not matter. A null list counts as empty.
		return webView.getDynamicContentContext().getDynamicContent() == card.getContentElement()
				&& getIds(webView.getDynamicContentContext().getSharedResources().values()).equals(getIds(sharedResources));
	}

	/**
	 * The web view kept for the card, when it is up to date with these shared resources.
	 */
	public HtmlCardWebView getCachedWebview(Card card, List<SharedResource> sharedResources)
	{
		// An entry that is out of date stays in the map, but it is not returned.
		HtmlCardWebView webView = _webViewCache.get(card.getContentElement().getId());
		return webView != null && isUpToDate(webView, card, sharedResources) ? webView : null;
	}

	public void addCachedWebview(Card card, HtmlCardWebView webView)
	{
		_webViewCache.put(card.getContentElement().getId(), webView);
	}

	/**
	 * Stops following the collection.
	 */
	public void onDestroy()
	{
		// After this, changes to the collection no longer reach reloadCards for this view.
		_collection.getLeadingChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
		_collection.getChangedSignal().remove(_collectionChangeHandler);
		_webViewCache.clear();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// _collection is null until postConstruct runs. Only a change of width redistills the
		// templates; a change of height alone does not.
		if (_collection != null && width != oldWidth)
		{
			updatePadding();
			// Rebinding every card redistills its template against the new size.
			_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gives the HTML cards that show whole the focus, and takes it from the others.
	 */
	@Override
	public void onScrolled(int dx, int dy)
	{
		super.onScrolled(dx, dy);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof HtmlCardView)
			{
				((HtmlCardView) child).setOnFocus(child.getTop() >= 0 && child.getBottom() <= getHeight());
			}
		}
	}

	private void reloadCards()
	{
		// Every change of matrix, padding and snapshot happens on the UI thread, together with the
		// notify call.
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Read again because a layout change can bring a matrix with a different number of
				// columns.
				_matrix = _collection.getMatrix();
				((GridLayoutManager) getLayoutManager()).setSpanCount(_matrix.columns);
				updatePadding();
				loadCards();
				_adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Takes the cards of the elements loaded now; the adapter shows these until the next load.
	 */
	private void loadCards()
	{
		// The wheel's presence is fixed at the same moment as the snapshot of the elements.
		_hasMoreCards = !_collection.getLeadingChunk().isComplete();
		_cards.clear();
		_spanSizes.clear();
		for (CollectionElement element : _collection.getLeadingChunk().getElementsClone())
		{
			_cards.add(new Card(element));
			// A template width below 1 is stored as 1, so every card takes at least one span.
			_spanSizes.add(Math.max(1, getCardTemplate(element).getWidth()));
		}
	}

	private void updatePadding()
	{
		// The default template's distilled left margin pads all four sides alike.
		int padding = DEFAULT_TEMPLATE.getDistilled(_matrix, getUsableDimensions()).marginLeft;
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Distilled against the current matrix and the usable size, so it changes whenever either of
	 * them changes.
	 */
	DistilledCardTemplate getDistilledTemplate(CollectionElement element)
	{
		return getCardTemplate(element).getDistilled(_matrix, getUsableDimensions());
	}

	private CardTemplate getCardTemplate(CollectionElement element)
	{
		CardTemplate cardTemplate = element.getCardTemplate();
		return cardTemplate != null && cardTemplate.hasDistilled(_matrix, getUsableDimensions()) ? cardTemplate : DEFAULT_TEMPLATE;
	}

	private Dimension getUsableDimensions()
	{
		// Before the first layout the width and height are 0, so the device's usable screen size
		// stands in for them.
		return getWidth() > 0 && getHeight() > 0 ? new Dimension(getWidth(), getHeight()) : _deviceUtils.getUsableScreenDimensions();
	}

	private static Set<String> getIds(Iterable<SharedResource> sharedResources)
	{
		Set<String> ids = new HashSet<>();
		// A null input gives an empty set, so it compares equal to an empty list.
		if (sharedResources != null)
		{
			for (SharedResource sharedResource : sharedResources)
			{
				ids.add(sharedResource.getId());
			}
		}
		return ids;
	}

	private static CardTemplate createDefaultTemplate()
	{
		CardTemplateDescriptor desc = new CardTemplateDescriptor();
		desc.width = 1;
		desc.height = 1;
		return new CardTemplate(desc);
	}
}
