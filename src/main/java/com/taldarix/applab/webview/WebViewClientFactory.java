package com.taldarix.applab.webview;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.utils.ExternalIntentHandler;
import com.taldarix.applab.utils.UriUtils;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the clients of the web views that show content: they serve the content's shared resources
 * from their local files, and hand links of other schemes than the web's and files (mail, phone,
 * other apps) to the activity the system has for them.
 */
@Singleton
public class WebViewClientFactory
{
	private final ExternalIntentHandler _externalIntentHandler;

	@Inject
	public WebViewClientFactory(ExternalIntentHandler externalIntentHandler)
	{
		_externalIntentHandler = externalIntentHandler;
	}

	/**
	 * The client of the in-app browser's web view.
	 */
	public static class LinkHandlingInAppBrowserClient extends InAppBrowserClient
	{
		private final WebViewClientFactory _factory;

		LinkHandlingInAppBrowserClient(WebViewClientFactory factory, ContentElement contentElement, Map<String, SharedResource> sharedResources)
		{
			super(contentElement, sharedResources);
			_factory = factory;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return _factory.handledExternally(url) || super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * The client of a plain web view, such as the in-app browser's.
	 */
	public InAppBrowserClient createInAppBrowserClient(ContentElement contentElement, Map<String, SharedResource> sharedResources)
	{
		return new LinkHandlingInAppBrowserClient(this, contentElement, sharedResources);
	}

	/**
	 * The client of a Cordova web view of content: Cordova's own, which its plug-ins need, with the
	 * shared resources served as an in-app browser client serves them.
	 */
	public SystemWebViewClient createCordovaClient(SystemWebViewEngine engine, ContentElement contentElement,
			Map<String, SharedResource> sharedResources)
	{
		final InAppBrowserClient contentClient = new InAppBrowserClient(contentElement, sharedResources);
		return new SystemWebViewClient(engine)
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return handledExternally(url) || super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			@SuppressWarnings("deprecation")
			public WebResourceResponse shouldInterceptRequest(WebView view, String url)
			{
				WebResourceResponse response = contentClient.shouldInterceptRequest(view, url);
				return response != null ? response : super.shouldInterceptRequest(view, url);
			}
		};
	}

	private boolean handledExternally(String url)
	{
		Uri uri = Uri.parse(url);
		if (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri) || uri.getScheme() == null || "about".equals(uri.getScheme()))
		{
			return false;
		}
		_externalIntentHandler.handleUri(uri);
		return true;
	}
}
