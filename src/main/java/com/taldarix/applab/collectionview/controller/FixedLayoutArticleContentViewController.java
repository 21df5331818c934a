/*
 * Lays a fixed-layout article out as a vertical stack of pages inside a two-way scroll view. Each
 * page is a FrameLayout sized to its page size times a single scale, the one that fits the first
 * page in the window. The pages are read from the manifest on a background executor and handed to
 * the UI thread, and layout happens only once both the pages and a positive window size are known;
 * a change of scale rebuilds every page view. applyLifecycle runs on each scroll and each
 * lifecycle change, and loads or unloads a page's image and overlays whenever the state it gives
 * that page changes. The controller is also the store in which its overlays keep their state
 * indexes.
 */
package com.taldarix.applab.collectionview.controller;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.analytics.ArticleEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.articlemodel.ImageOverlay;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.parser.ArticleManifestParser;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.MemoryManager;
import com.taldarix.applab.content.ScrollView2D;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.content.overlays.IOverlayDataStore;
import com.taldarix.applab.content.overlays.IOverlayView;
import com.taldarix.applab.content.overlays.OverlayFactory;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Tile;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Shows a fixed-layout article: the pages of its manifest one under the other, each fitted to the
 * window, with the page's image and its overlays from OverlayFactory placed at their bounds. A
 * page's image and overlays are made while the article is loaded and dropped when it goes out of
 * reach; while the article is in view, the pages in the window are in view and the others near.
 * The article's overlay states (such as a multi-state overlay's) are kept here.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController implements IOverlayDataStore
{
	/**
	 * Bytes counted per pixel in addMemoryEstimate.
	 */
	static final int BYTES_PER_PIXEL = 4;

	@Inject OverlayFactory _overlayFactory;
	@Inject ArticleManifestParser _manifestParser;
	@Inject ArticleViewUtils _articleViewUtils;
	@Inject ViewFactory _viewFactory;
	@Inject MemoryManager _memoryManager;
	@Inject BackgroundExecutor _executor;
	@Inject ThreadUtils _threadUtils;

	protected final DynamicContentContext _contentContext;
	private final ScrollView2D _scrollView;
	private final LinearLayout _pagesView;
	/**
	 * Pages with a positive size, in manifest order; filled once by onPagesRead and never cleared,
	 * so a non-empty list also means the pages were read.
	 */
	private final List<FixedLayoutTileHelper> _tiles = new ArrayList<>();
	/**
	 * Each page's container; rebuilt by layoutPages on a change of scale, and emptied but kept by
	 * unloadTile.
	 */
	private final Map<FixedLayoutTileHelper, FrameLayout> _tileViews = new HashMap<>();
	/**
	 * Lifecycle delegates of a page's overlays; an entry is present only while the page's load
	 * state is TILE_ASSETS_AND_OVERLAYS.
	 */
	private final Map<FixedLayoutTileHelper, List<IContentLifecycle>> _tileOverlays = new HashMap<>();
	/**
	 * Last state applied to each page, so applyLifecycle skips pages whose state is unchanged; a
	 * missing entry makes the next pass apply the state again.
	 */
	private final Map<FixedLayoutTileHelper, IContentLifecycle.LifecycleState> _tileStates = new HashMap<>();
	private final Map<String, Integer> _stateIndexes = new ConcurrentHashMap<>();
	private WindowSize _windowSize = null;
	/**
	 * Stays 0 until the first layout; applyLifecycle does nothing while it is not positive.
	 */
	private float _scale = 0f;
	private WindowLocation _location = null;
	private IContentLifecycle.LifecycleState _lifecycleState = IContentLifecycle.LifecycleState.NOT_LOADED;
	private boolean _isFocused = false;
	/**
	 * Set by unloadController, so pages read afterwards are not laid out and
	 * onLifecycleUpdateStarting starts no new read.
	 */
	private boolean _isUnloaded = false;
	/**
	 * Set while a read runs, so onLifecycleUpdateStarting does not start a second one; the
	 * background task clears it on an IOException.
	 */
	private volatile boolean _isReadingPages = false;

	public FixedLayoutArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
			int distanceFromFocusElement, boolean visibleToUser, SignalFactory signalFactory, CollectionEvents collectionEvents,
			ArticleEvents articleEvents)
	{
		super(collectionContext, signalFactory);
		// Injection has to come before the view factory is used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentContext = contentContext;
		_visibleToUser = visibleToUser;
		_scrollView = _viewFactory.createScrollView(collectionContext.getActivity());
		_scrollView.setVisibility(visibleToUser ? View.VISIBLE : View.INVISIBLE);
		_pagesView = new LinearLayout(collectionContext.getActivity());
		_pagesView.setOrientation(LinearLayout.VERTICAL);
		_scrollView.addView(_pagesView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		_scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener()
		{
			@Override
			public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
			{
				// A scroll can move pages into or out of the window, so their states are worked
				// out again.
				applyLifecycle();
			}
		});
		// The read starts at once; layout waits for both the pages and updateWindowSize.
		readPages();
	}

	/**
	 * The scale from the article's units to pixels at which a page shows in the window: the whole
	 * page fits.
	 */
	protected float getScale(Dimension pageSize, WindowSize windowSize)
	{
		// Example: a 768x1024 page in a 1080x1920 window gives min(1.40625, 1.875) = 1.40625, so
		// the page's width fills the window.
		return Math.min(windowSize.width / (float) pageSize.width, windowSize.height / (float) pageSize.height);
	}

	private void readPages()
	{
		_isReadingPages = true;
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Parsing runs off the UI thread; only the result is posted back, since views
					// are touched only on the UI thread.
					final List<Tile> pages = _manifestParser.readPages(_articleViewUtils.getArticleManifest(_contentContext.getDynamicContent()));
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onPagesRead(pages);
						}
					});
				}
				catch (IOException e)
				{
					// After an IOException no pages are kept, and clearing the flag lets
					// onLifecycleUpdateStarting try again later.
					DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Unable to read the pages of %s", _contentContext.getDynamicContent());
					_isReadingPages = false;
				}
			}
		});
	}

	private void onPagesRead(List<Tile> pages)
	{
		_isReadingPages = false;
		// The pages are ignored after an unload, and also when an earlier read already supplied
		// them, so a second read cannot add them twice.
		if (_isUnloaded || !_tiles.isEmpty())
		{
			return;
		}
		for (Tile page : pages)
		{
			// Pages without a positive size are dropped, which also keeps getScale from dividing
			// by zero.
			if (page.size.width > 0 && page.size.height > 0)
			{
				_tiles.add(new FixedLayoutTileHelper(page));
			}
		}
		layoutPages();
	}

	/**
	 * Sizes the pages for the window; at another scale than before, their overlays are made again.
	 */
	private void layoutPages()
	{
		// Whichever of onPagesRead and updateWindowSize comes first returns here; the second one
		// lays the pages out.
		if (_tiles.isEmpty() || _windowSize == null || _windowSize.width <= 0 || _windowSize.height <= 0)
		{
			return;
		}
		// A single scale for all pages, taken from the first page, so pages of another size are
		// scaled the same way.
		float scale = getScale(_tiles.get(0).tile.size, _windowSize);
		if (scale != _scale)
		{
			for (FixedLayoutTileHelper tile : _tiles)
			{
				// Overlays were made at the old scale, so every page is unloaded before its views
				// are replaced.
				unloadTile(tile);
			}
			_pagesView.removeAllViews();
			_tileViews.clear();
			// With no states left, the applyLifecycle below loads the pages again at the new
			// scale.
			_tileStates.clear();
			_scale = scale;
			for (FixedLayoutTileHelper tile : _tiles)
			{
				FrameLayout tileView = new FrameLayout(_collectionContext.getActivity());
				_tileViews.put(tile, tileView);
				// Example: a 768x1024 page at scale 1.40625 gets a 1080x1440 container.
				_pagesView.addView(tileView, new LinearLayout.LayoutParams(Math.round(tile.tile.size.width * scale),
						Math.round(tile.tile.size.height * scale)));
			}
		}
		applyLifecycle();
		// This also runs when the scale is unchanged, so a repeated window size still marks the
		// article ready.
		setReadyToDisplay(true);
	}

	/**
	 * Brings each page to the article's state: in view when the article is and the page is in the
	 * window, near when the article is in view but the page is not.
	 */
	private void applyLifecycle()
	{
		if (_scale <= 0f)
		{
			return;
		}
		int top = 0;
		int windowTop = _scrollView.getScrollY();
		for (FixedLayoutTileHelper tile : _tiles)
		{
			int height = Math.round(tile.tile.size.height * _scale);
			// A page is in the window when [top, top+height) overlaps [windowTop, windowTop+window
			// height); e.g. with a 1920 px window scrolled to 900, pages spanning 0–1440 and
			// 1440–2880 overlap it, and one starting at 2880 does not.
			boolean isInWindow = top < windowTop + _windowSize.height && top + height > windowTop;
			top += height;
			// Only IN_VIEW is narrowed per page, with pages outside the window becoming NEAR;
			// every other state applies to all pages alike.
			IContentLifecycle.LifecycleState state = _lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW && !isInWindow
					? IContentLifecycle.LifecycleState.NEAR : _lifecycleState;
			if (state == _tileStates.get(tile))
			{
				continue;
			}
			_tileStates.put(tile, state);
			if (state == IContentLifecycle.LifecycleState.NOT_LOADED)
			{
				unloadTile(tile);
				continue;
			}
			// loadTile returns at once for a page that is already loaded, so only the overlays'
			// state calls are repeated.
			loadTile(tile);
			for (IContentLifecycle overlay : _tileOverlays.get(tile))
			{
				if (state == IContentLifecycle.LifecycleState.IN_VIEW)
				{
					overlay.onInView();
				}
				else if (state == IContentLifecycle.LifecycleState.NEAR)
				{
					// Overlays are passed the article's location and its sub-priority, which is 0
					// when there is no location.
					overlay.onNear(subPriority(), _location);
				}
				else
				{
					overlay.onFar(subPriority(), _location);
				}
			}
		}
	}

	private int subPriority()
	{
		return _location == null ? 0 : _location.getSubPriorityWithinWindow();
	}

	/**
	 * Makes the page's image and its overlays, focused when the article is.
	 */
	private void loadTile(FixedLayoutTileHelper tile)
	{
		// A loaded page keeps its overlays; it is made again only after unloadTile has reset its
		// load state.
		if (tile.getLoadState() == FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS)
		{
			return;
		}
		FrameLayout tileView = _tileViews.get(tile);
		List<IContentLifecycle> overlays = new ArrayList<>();
		List<Overlay> pageOverlays = new ArrayList<>();
		if (tile.tile.asset != null)
		{
			// The page image becomes an ImageOverlay that covers the whole page, and it is added
			// first so the overlays lie above it in the FrameLayout.
			ImageOverlay page = new ImageOverlay("page" + tile.tile.index);
			page.asset = tile.tile.asset;
			page.bounds = new Rect(0, 0, tile.tile.size.width, tile.tile.size.height);
			pageOverlays.add(page);
		}
		pageOverlays.addAll(tile.tile.overlays);
		for (Overlay overlay : pageOverlays)
		{
			// Overlays are made at the current scale, with this controller as their state store; a
			// null view from the factory is skipped.
			IOverlayView overlayView = _overlayFactory.contentForOverlay(_collectionContext, _contentContext, overlay, _scale, this);
			if (overlayView != null)
			{
				tileView.addView(overlayView.getView(), _articleViewUtils.createOverlayLayoutParams(overlay, _scale));
				overlays.add(overlayView.getLifecycleDelegate());
				if (_isFocused)
				{
					// setDistanceFromFocusArticle reaches only the overlays loaded at the time it
					// is called, so a page loaded while the article is focused focuses its
					// overlays here.
					overlayView.getLifecycleDelegate().onFocus();
				}
			}
		}
		_tileOverlays.put(tile, overlays);
		tile.setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS);
	}

	private void unloadTile(FixedLayoutTileHelper tile)
	{
		if (tile.getLoadState() == FixedLayoutTileHelper.TileLoadState.NONE)
		{
			return;
		}
		// remove also drops the page's overlay entry, and each overlay gets onExitFar before its
		// view is removed.
		for (IContentLifecycle overlay : _tileOverlays.remove(tile))
		{
			overlay.onExitFar();
		}
		_tileViews.get(tile).removeAllViews();
		// With its state gone, the page is treated as new by the next applyLifecycle.
		_tileStates.remove(tile);
		tile.setLoadState(FixedLayoutTileHelper.TileLoadState.NONE);
	}

	@Override
	View getView()
	{
		return _scrollView;
	}

	/**
	 * Pages that could not be read before (the manifest was not there yet) are read again.
	 */
	@Override
	void onLifecycleUpdateStarting()
	{
		// Retries only when there are no pages, no read is running and the controller has not been
		// unloaded.
		if (_tiles.isEmpty() && !_isReadingPages && !_isUnloaded)
		{
			readPages();
		}
	}

	@Override
	void updateWindowSize(WindowSize size)
	{
		_windowSize = size;
		layoutPages();
	}

	/**
	 * The bitmaps of the pages' images at the scale they show at, or of one window before the
	 * pages are known.
	 */
	@Override
	boolean addMemoryEstimate(WindowLocation location)
	{
		long bytes = 0;
		for (FixedLayoutTileHelper tile : _tiles)
		{
			// Before layout, pages count at scale 1.
			float scale = _scale > 0f ? _scale : 1f;
			// Example: at scale 1.40625 a 768x1024 page counts 1080*1440*4 = 6,220,800 bytes.
			bytes += (long) (tile.tile.size.width * scale) * (long) (tile.tile.size.height * scale) * BYTES_PER_PIXEL;
		}
		// With no pages yet, one window of pixels is counted; with no window size either, the
		// estimate is 0 bytes.
		if (_tiles.isEmpty() && _windowSize != null)
		{
			bytes = (long) _windowSize.width * _windowSize.height * BYTES_PER_PIXEL;
		}
		return _memoryManager.addEstimate(bytes);
	}

	@Override
	void unloadController()
	{
		_isUnloaded = true;
		// NOT_LOADED unloads every page through applyLifecycle, provided layout has happened.
		setContentLifecycle(_location, IContentLifecycle.LifecycleState.NOT_LOADED);
		setReadyToDisplay(false);
	}

	@Override
	public void setContentScaleToDefault()
	{
		_scrollView.scrollTo(0, 0);
	}

	@Override
	void setDistanceFromFocusArticle(int distance, boolean isFocusArticle)
	{
		// Only a change of focus matters here; the distance is not used.
		if (isFocusArticle == _isFocused)
		{
			return;
		}
		_isFocused = isFocusArticle;
		for (List<IContentLifecycle> overlays : _tileOverlays.values())
		{
			for (IContentLifecycle overlay : overlays)
			{
				if (isFocusArticle)
				{
					overlay.onFocus();
				}
				else
				{
					overlay.onUnfocus();
				}
			}
		}
	}

	@Override
	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState)
	{
		_location = location;
		// Both values are stored before applyLifecycle, which reads them.
		_lifecycleState = lifecycleState;
		applyLifecycle();
	}

	@Override
	void setImmediateVisibility(boolean visibility)
	{
		_visibleToUser = visibility;
		_scrollView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public int getStateIndex(String overlayId, int defaultIndex)
	{
		Integer index = _stateIndexes.get(overlayId);
		// An id that was never set gives the caller's default.
		return index == null ? defaultIndex : index;
	}

	@Override
	public void setStateIndex(String overlayId, int index)
	{
		_stateIndexes.put(overlayId, index);
	}
}
