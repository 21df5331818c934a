/*
 * Shows an HTML article in a Cordova web view made by DpsCordovaWebViewFactory, with this
 * controller passed in as both its settings and its callback. The page is loaded when the
 * lifecycle leaves NOT_LOADED and is replaced by a blank page when the lifecycle returns to
 * NOT_LOADED. _loadedPageModified, the page file's modification time taken at load, records which
 * of the two is showing. That time lets onLifecycleUpdateStarting reload a page whose file has
 * changed, and lets onPageFinished report ready only for a real page. Focus resumes or pauses the
 * web view.
 */
package com.taldarix.applab.collectionview.controller;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.analytics.ArticleEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.MemoryManager;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.webview.DpsCordovaWebViewFactory;
import com.taldarix.applab.webview.DpsWebViewContext;
import com.taldarix.applab.webview.IDpsWebViewCallback;
import com.taldarix.applab.webview.IDpsWebViewSetting;
import com.taldarix.applab.webview.WebViewClientFactory;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

import java.io.File;

import javax.inject.Inject;

/**
 * Shows an article as its installed HTML page in a DpsSystemWebView, which gives the page its
 * JavaScript bridge: links it opens go through the collection's NavigationController, and
 * touches it does not take go to the central gesture detector. The page is loaded while the
 * article is loaded, runs while it is focused, and is ready to display once it has finished
 * loading.
 */
public class HtmlArticleContentViewController extends AbstractArticleContentViewController implements IDpsWebViewSetting, IDpsWebViewCallback
{
	static final String BLANK_PAGE = "about:blank";
	static final int BYTES_PER_PIXEL = 4;

	@Inject DpsCordovaWebViewFactory _webViewFactory;
	@Inject WebViewClientFactory _webViewClientFactory;
	@Inject ArticleViewUtils _articleViewUtils;
	@Inject MemoryManager _memoryManager;

	private final DynamicContentContext _contentContext;
	private final CordovaWebView _webView;
	/**
	 * Read by rejectOnTouchEvent, so touches are refused outside IN_VIEW.
	 */
	private volatile IContentLifecycle.LifecycleState _lifecycleState = IContentLifecycle.LifecycleState.NOT_LOADED;
	private WindowSize _windowSize = null;
	/** When the page loaded was installed; 0 while none is loaded. */
	private long _loadedPageModified = 0;

	public HtmlArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
			int distanceFromFocusElement, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents)
	{
		super(collectionContext, signalFactory);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentContext = contentContext;
		// This controller is passed to the context both as settings and as callback, so the
		// overrides below shape the web view.
		_webView = _webViewFactory.createWebView(new DpsWebViewContext(collectionContext.getActivity(), this, this));
		((SystemWebView) _webView.getView()).setWebViewClient(_webViewClientFactory.createCordovaClient(
				(SystemWebViewEngine) _webView.getEngine(), collectionContext, contentContext));
		// The view stays hidden until setImmediateVisibility shows it.
		_webView.getView().setVisibility(View.INVISIBLE);
	}

	private File getPage()
	{
		// The page file comes from the path of the article's HTML URI, so that its modification
		// time can be checked.
		return new File(_articleViewUtils.getDynamicContentHtmlUri(_contentContext.getDynamicContent()).getPath());
	}

	private void loadPage()
	{
		// The time is taken before the load starts, so a file replaced during the load is seen as
		// changed on the next check.
		_loadedPageModified = getPage().lastModified();
		// The article is not ready until onPageFinished for this page.
		setReadyToDisplay(false);
		_webView.loadUrl(_articleViewUtils.getDynamicContentHtmlUri(_contentContext.getDynamicContent()).toString());
	}

	@Override
	View getView()
	{
		return _webView.getView();
	}

	/**
	 * A page installed again (an update of the article) since it was loaded is loaded again.
	 */
	@Override
	void onLifecycleUpdateStarting()
	{
		// Only a loaded page is checked; e.g. a page loaded at time T whose file now has time T2
		// != T is loaded again.
		if (_loadedPageModified != 0 && getPage().lastModified() != _loadedPageModified)
		{
			loadPage();
		}
	}

	/**
	 * The page is laid out at the size of the window.
	 */
	@Override
	void updateWindowSize(WindowSize size)
	{
		_windowSize = size;
		// The view is given the window's size in pixels.
		_webView.getView().setLayoutParams(new FrameLayout.LayoutParams(size.width, size.height));
	}

	/**
	 * A web view holds about a window of pixels.
	 */
	@Override
	boolean addMemoryEstimate(WindowLocation location)
	{
		View view = _webView.getView();
		// Before any window size is known, the display's size is used; e.g. 1080x1920 gives
		// 1080*1920*4 = 8,294,400 bytes.
		long width = _windowSize != null ? _windowSize.width : view.getResources().getDisplayMetrics().widthPixels;
		long height = _windowSize != null ? _windowSize.height : view.getResources().getDisplayMetrics().heightPixels;
		return _memoryManager.addEstimate(width * height * BYTES_PER_PIXEL);
	}

	@Override
	void unloadController()
	{
		// The blank page is requested first, and the web view is destroyed after that.
		setContentLifecycle(null, IContentLifecycle.LifecycleState.NOT_LOADED);
		_webView.handleDestroy();
	}

	@Override
	public void setContentScaleToDefault()
	{
		_webView.getView().scrollTo(0, 0);
	}

	/**
	 * The page runs while it is the focus article, and is paused otherwise.
	 */
	@Override
	void setDistanceFromFocusArticle(int distance, boolean isFocusArticle)
	{
		// Whether this is the focus article is all that matters; the distance is not used.
		if (isFocusArticle)
		{
			_webView.handleResume(true);
		}
		else
		{
			_webView.handlePause(true);
		}
	}

	@Override
	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState)
	{
		_lifecycleState = lifecycleState;
		if (lifecycleState == IContentLifecycle.LifecycleState.NOT_LOADED)
		{
			// Only a loaded page is blanked, so a repeated NOT_LOADED does nothing more.
			if (_loadedPageModified != 0)
			{
				_loadedPageModified = 0;
				setReadyToDisplay(false);
				// _loadedPageModified is cleared before this load, so onPageFinished for the blank
				// page reports not ready.
				_webView.loadUrl(BLANK_PAGE);
			}
		}
		else if (_loadedPageModified == 0)
		{
			// Any loaded state loads the page once, and later state changes keep it.
			loadPage();
		}
	}

	@Override
	void setImmediateVisibility(boolean visibility)
	{
		_visibleToUser = visibility;
		_webView.getView().setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The blank page of an unloaded article is not ready to display.
	 */
	@Override
	public void onPageFinished()
	{
		setReadyToDisplay(_loadedPageModified != 0);
	}

	/**
	 * The web view keeps what the gesture arbitration needs of its scrolls itself; the article
	 * needs nothing more of them.
	 */
	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy)
	{
	}

	/**
	 * An article that is not in view takes no touches.
	 */
	@Override
	public boolean rejectOnTouchEvent(MotionEvent event)
	{
		return _lifecycleState != IContentLifecycle.LifecycleState.IN_VIEW;
	}

	/**
	 * Articles are made for this viewer.
	 */
	@Override
	public boolean isMigrated()
	{
		return false;
	}

	/**
	 * The page lays itself out by its viewport.
	 */
	@Override
	public boolean scaleContentToFit()
	{
		return true;
	}

	@Override
	public boolean useTransparentBackground()
	{
		return false;
	}

	@Override
	public boolean userInteractionEnabled()
	{
		return true;
	}

	@Override
	public WebViewType getWebViewType()
	{
		return WebViewType.ARTICLE;
	}

	@Override
	public CollectionContext getCollectionContext()
	{
		return _collectionContext;
	}

	@Override
	public DynamicContentContext getContentContext()
	{
		return _contentContext;
	}

	@Override
	public ContentElement getContentElement()
	{
		return _contentContext.getDynamicContent();
	}

	@Override
	public String getWebViewId()
	{
		return _contentContext.getDynamicContent().getEntityId();
	}
}
