/*
 * Manages a Cordova web view for an overlay according to its lifecycle. The first state other than
 * NOT_LOADED creates the view and loads the overlay's URI, hiding the overlay behind a visibility
 * blocker until the page reports that it has finished. IN_VIEW resumes the view and the other
 * loaded states pause it. NOT_LOADED destroys it, so the next load builds a new one. The view
 * itself is also the web view's settings and callback object, and answers from the overlay data.
 */
package com.taldarix.applab.content.overlays.web;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.WebviewOverlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.content.overlays.IOverlayView;
import com.taldarix.applab.content.overlays.OverlayLifecycleDelegate;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.webview.DpsCordovaWebViewFactory;
import com.taldarix.applab.webview.DpsWebViewContext;
import com.taldarix.applab.webview.IDpsWebViewCallback;
import com.taldarix.applab.webview.IDpsWebViewSetting;
import com.taldarix.applab.webview.WebViewClientFactory;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

import javax.inject.Inject;

/**
 * A web page in an article's page, an article file or a web address, in a DpsSystemWebView with the
 * JavaScript bridge. The page is made and loaded while the overlay is near or in view, runs while
 * it is in view, and is dropped once out of reach; until it has loaded, the overlay is hidden.
 */
public class WebOverlayView extends FrameLayout implements IOverlayView, IDpsWebViewSetting, IDpsWebViewCallback
{
	@Inject DpsCordovaWebViewFactory _webViewFactory;
	@Inject WebViewClientFactory _webViewClientFactory;

	private final CollectionContext _collectionContext;
	private final DynamicContentContext _contentContext;
	private final WebviewOverlay _data;
	private final ThreadUtils _threadUtils;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	/**
	 * Null until first created and again after NOT_LOADED; when not null, it is attached as this
	 * frame's only child.
	 */
	private CordovaWebView _webView = null;

	public WebOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, WebviewOverlay data,
			SignalFactory signalFactory, ThreadUtils threadUtils)
	{
		super(collectionContext.getActivity());
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_collectionContext = collectionContext;
		_contentContext = contentContext;
		_data = data;
		_threadUtils = threadUtils;
		// Made without auto-start arguments, unlike the media overlays; everything this view does
		// comes from state changes.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), signalFactory);
		_lifecycleDelegate.getStateChangedSignal().add(new Signal.Handler<IContentLifecycle.LifecycleState>()
		{
			@Override
			public void onDispatch(IContentLifecycle.LifecycleState state)
			{
				onStateChanged(state);
			}
		});
	}

	private void onStateChanged(IContentLifecycle.LifecycleState state)
	{
		if (state == IContentLifecycle.LifecycleState.NOT_LOADED)
		{
			if (_webView != null)
			{
				// The web view is detached from the frame before it is destroyed; clearing the
				// field lets a later state build a new one.
				removeAllViews();
				_webView.handleDestroy();
				_webView = null;
			}
			return;
		}
		// With no URI nothing is created, and the resume and pause below are skipped.
		if (_webView == null && _data.uri != null)
		{
			// Hidden and blocked until onPageFinished, so a half-loaded page is not shown.
			setVisibility(INVISIBLE);
			_lifecycleDelegate.addVisibilityBlocker(this);
			_webView = _webViewFactory.createWebView(new DpsWebViewContext(_collectionContext.getActivity(), this, this));
			((SystemWebView) _webView.getView()).setWebViewClient(_webViewClientFactory.createCordovaClient(
					(SystemWebViewEngine) _webView.getEngine(), _collectionContext, _contentContext));
			addView(_webView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_webView.loadUrl(_data.uri.toString());
		}
		if (_webView != null)
		{
			// A loaded state other than IN_VIEW loads the page ahead of time but keeps it paused
			// until the overlay comes into view.
			if (state == IContentLifecycle.LifecycleState.IN_VIEW)
			{
				_webView.handleResume(true);
			}
			else
			{
				_webView.handlePause(true);
			}
		}
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public DynamicContentContext getContentContext()
	{
		return _contentContext;
	}

	@Override
	public Overlay getData()
	{
		return _data;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public void onPageFinished()
	{
		// Moved to the UI thread because it touches views; the overlay is shown only when the
		// delegate returns true for removing this view's blocker.
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_lifecycleDelegate.removeVisibilityBlocker(WebOverlayView.this))
				{
					setVisibility(VISIBLE);
				}
			}
		});
	}

	/**
	 * The web view keeps what the gesture arbitration needs of its scrolls itself; the overlay
	 * needs nothing more of them.
	 */
	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy)
	{
	}

	/**
	 * An overlay that is not in view takes no touches.
	 */
	@Override
	public boolean rejectOnTouchEvent(MotionEvent event)
	{
		return _lifecycleDelegate.getState() != IContentLifecycle.LifecycleState.IN_VIEW;
	}

	/**
	 * Overlays are made for this viewer.
	 */
	@Override
	public boolean isMigrated()
	{
		return false;
	}

	@Override
	public boolean scaleContentToFit()
	{
		// These settings pass the overlay's own flags straight to the web view.
		return _data.scaleContentToFit;
	}

	@Override
	public boolean useTransparentBackground()
	{
		return _data.useTransparentBackground;
	}

	@Override
	public boolean userInteractionEnabled()
	{
		return _data.userInteractionEnabled;
	}

	@Override
	public WebViewType getWebViewType()
	{
		return WebViewType.OVERLAY;
	}

	@Override
	public CollectionContext getCollectionContext()
	{
		return _collectionContext;
	}

	@Override
	public ContentElement getContentElement()
	{
		return _contentContext.getDynamicContent();
	}

	@Override
	public String getWebViewId()
	{
		// The web view is identified by the overlay's id.
		return _data.id;
	}
}
