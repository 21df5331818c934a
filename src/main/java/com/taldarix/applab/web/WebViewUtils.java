/*
 * Applies the JavaScript and DOM storage settings that the viewer's plain web views share.
 */
package com.taldarix.applab.web;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The settings every plain web view of the viewer shares.
 */
@Singleton
public class WebViewUtils
{
	@Inject
	public WebViewUtils()
	{
	}

	/**
	 * Lets the page run its scripts and keep its DOM storage, as the web pages the viewer shows
	 * (sign-in, links opened in the app) expect.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void applyViewerConfig(WebView webView)
	{
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
