/*
 * Wraps a WebView for one dynamic banner card, with JavaScript and file access on and caching as
 * the content context allows. Its link handling comes from the web view client of the application
 * graph's WebViewClientFactory. The view starts paused and does not load anything until
 * loadContent is called. The LifecycleDelegate resumes or pauses it as the card enters or leaves
 * view.
 */
package com.taldarix.applab.browseview.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.webview.WebViewClientFactory;

/**
 * The web view of an HTML card: it shows a dynamic banner's page from its installed files with its
 * shared resources, follows its links as an article's web view does, and runs the page only while
 * the card is in view.
 */
public class HtmlCardWebView
{
	/**
	 * Tells the page whether its card is in view.
	 */
	public class LifecycleDelegate
	{
		public void onInView()
		{
			_webView.onResume();
		}

		public void onExitInView()
		{
			_webView.onPause();
		}
	}

	private final DynamicContentContext _contentContext;
	private final Uri _uri;
	private final WebView _webView;
	private final LifecycleDelegate _lifecycleDelegate = new LifecycleDelegate();

	@SuppressLint("SetJavaScriptEnabled")
	public HtmlCardWebView(CollectionContext collectionContext, DynamicContentContext contentContext, Uri uri)
	{
		_contentContext = contentContext;
		_uri = uri;
		// Built on the collection context's activity, not on a card's context.
		_webView = new WebView(collectionContext.getActivity());
		WebSettings settings = _webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		// With caching off, every load goes to the network or the files rather than the web view's
		// cache.
		settings.setCacheMode(contentContext.isWebViewCachingEnabled() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
		_webView.setWebViewClient(MainApplication.getApplication().getApplicationGraph().get(WebViewClientFactory.class)
				.createHtmlCardClient(collectionContext, contentContext));
		// It starts paused, so the page runs only after onInView resumes it.
		_webView.onPause();
	}

	public View getView()
	{
		return _webView;
	}

	public DynamicContentContext getDynamicContentContext()
	{
		return _contentContext;
	}

	public LifecycleDelegate getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	public void loadContent()
	{
		// Loads the URI given at construction; nothing loads until this is called.
		_webView.loadUrl(_uri.toString());
	}
}
