/*
 * Builds three kinds of WebViewClient that share two link rules. followLink sends navto and goto
 * links to the collection's NavigationController and web links to its handleUri, and passes
 * anything else to handledExternally. handledExternally sends every scheme except web, file, about
 * or none to ExternalIntentHandler. The in-app browser's client applies only handledExternally.
 * The Cordova client tries followLink before Cordova's own handling and serves requests from an
 * InAppBrowserClient before Cordova's; the HTML card client also records a banner click for each
 * link it follows. A false from shouldOverrideUrlLoading lets the web view load the URL itself.
 */
package com.taldarix.applab.webview;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldarix.applab.analytics.BannerEvents;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.controller.NavigationController;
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
 * from their local files, and follow a tapped link as the viewer does: navto and goto links go to
 * their element, web links open in the in-app browser, and other schemes than the web's and files
 * (mail, phone, other apps) go to the activity the system has for them.
 */
@Singleton
public class WebViewClientFactory
{
	private final ExternalIntentHandler _externalIntentHandler;
	private final BannerEvents _bannerEvents;

	@Inject
	public WebViewClientFactory(ExternalIntentHandler externalIntentHandler, BannerEvents bannerEvents)
	{
		_externalIntentHandler = externalIntentHandler;
		_bannerEvents = bannerEvents;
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
			// Short-circuits: tel:123 goes to the handler and returns true without the inherited
			// handling, while https and relative links reach InAppBrowserClient's.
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
	public SystemWebViewClient createCordovaClient(SystemWebViewEngine engine, final CollectionContext collectionContext,
			final DynamicContentContext contentContext)
	{
		// One content client per Cordova client, built from the content's element and shared
		// resources; it is used only for requests.
		final InAppBrowserClient contentClient = new InAppBrowserClient(contentContext.getDynamicContent(), contentContext.getSharedResources());
		return new SystemWebViewClient(engine)
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// followLink comes first, so navto, goto and web links never load inside the
				// Cordova view. A file or about link returns false and is left to Cordova.
				return followLink(collectionContext, contentContext, url) || super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			@SuppressWarnings("deprecation")
			public WebResourceResponse shouldInterceptRequest(WebView view, String url)
			{
				WebResourceResponse response = contentClient.shouldInterceptRequest(view, url);
				// A null from the content client means it has nothing for this URL, so Cordova's
				// handling serves it.
				return response != null ? response : super.shouldInterceptRequest(view, url);
			}
		};
	}

	/**
	 * The client of an HTML card's web view: a link that the card follows is the banner's click.
	 */
	public WebViewClient createHtmlCardClient(final CollectionContext collectionContext, final DynamicContentContext contentContext)
	{
		final InAppBrowserClient contentClient = new InAppBrowserClient(contentContext.getDynamicContent(), contentContext.getSharedResources());
		return new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (followLink(collectionContext, contentContext, url))
				{
					// Recorded only when followLink returns true, so a file or about link that
					// loads inside the card is not counted as a click.
					_bannerEvents.trackClick(contentContext.getCollectionElement(), collectionContext.getCollectionElement());
					return true;
				}
				return contentClient.shouldOverrideUrlLoading(view, url);
			}

			@Override
			@SuppressWarnings("deprecation")
			public WebResourceResponse shouldInterceptRequest(WebView view, String url)
			{
				// Every request goes to the content client; a null from it lets the web view load
				// the URL in the usual way.
				return contentClient.shouldInterceptRequest(view, url);
			}
		};
	}

	/**
	 * @return false for a link that loads in place: a file, or about:
	 */
	private boolean followLink(CollectionContext collectionContext, DynamicContentContext contentContext, String url)
	{
		Uri uri = Uri.parse(url);
		NavigationController navigationController = collectionContext.getNavigationController();
		if ("navto".equalsIgnoreCase(uri.getScheme()))
		{
			navigationController.handleNavToUri(uri);
		}
		else if ("goto".equalsIgnoreCase(uri.getScheme()))
		{
			navigationController.handleGoToUri(uri);
		}
		else if (UriUtils.isHttpUri(uri))
		{
			navigationController.handleUri(contentContext, uri, true);
		}
		else
		{
			// A false here means the link loads in place in the calling web view.
			return handledExternally(url);
		}
		return true;
	}

	private boolean handledExternally(String url)
	{
		Uri uri = Uri.parse(url);
		// For example, page.html has no scheme, so it returns false and loads relative to the
		// page; about:blank also returns false, while tel:123 passes on to the handler.
		if (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri) || uri.getScheme() == null || "about".equals(uri.getScheme()))
		{
			return false;
		}
		_externalIntentHandler.handleUri(uri);
		// true tells the web view not to load the URL itself.
		return true;
	}
}
