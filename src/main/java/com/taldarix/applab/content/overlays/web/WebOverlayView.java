package com.taldarix.applab.content.overlays.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.WebviewOverlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.content.overlays.IOverlayView;
import com.taldarix.applab.content.overlays.OverlayLifecycleDelegate;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

/**
 * A web page in an article's page, loaded while near or in view.
 */
public class WebOverlayView extends FrameLayout implements IOverlayView
{
	private final DynamicContentContext _contentContext;
	private final WebviewOverlay _data;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private WebView _webView = null;

	public WebOverlayView(final CollectionContext collectionContext, DynamicContentContext contentContext, WebviewOverlay data,
			SignalFactory signalFactory, ThreadUtils threadUtils)
	{
		super(collectionContext.getActivity());
		_contentContext = contentContext;
		_data = data;
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), signalFactory);
		_lifecycleDelegate.getStateChangedSignal().add(new Signal.Handler<IContentLifecycle.LifecycleState>()
		{
			@Override
			public void onDispatch(IContentLifecycle.LifecycleState state)
			{
				if (state == IContentLifecycle.LifecycleState.NOT_LOADED)
				{
					removeAllViews();
					_webView = null;
				}
				else if (_webView == null && _data.uri != null)
				{
					_webView = new WebView(collectionContext.getActivity());
					addView(_webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					_webView.loadUrl(_data.uri.toString());
				}
			}
		});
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
}
