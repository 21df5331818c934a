package com.taldarix.applab.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the Cordova web views of content. They come with the web content; the collection view
 * controller is handed this already.
 */
@Singleton
public class DpsCordovaWebViewFactory
{
	@Inject
	public DpsCordovaWebViewFactory()
	{
	}
}
