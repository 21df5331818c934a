/*
 * Builds Cordova web views for content in the host's DpsActivity. It reads the plug-in config from
 * the activity, wraps a DpsSystemWebView in Cordova's system engine, and hands the Cordova
 * interface the plug-in manager after initialisation. The interface overrides the message hook so
 * that only the page-finished message reaches the web view context's callback.
 */
package com.taldarix.applab.webview;

import com.taldarix.applab.utils.DpsActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the Cordova web views of content: a DpsSystemWebView in Cordova's system web view engine,
 * with a PluginManager that has the plug-ins of res/xml/config.xml.
 */
@Singleton
public class DpsCordovaWebViewFactory
{
	@Inject
	public DpsCordovaWebViewFactory()
	{
	}

	/**
	 * @return the Cordova web view, whose view is the DpsSystemWebView carrying the context
	 */
	public CordovaWebView createWebView(final DpsWebViewContext dpsWebViewContext)
	{
		DpsActivity activity = dpsWebViewContext.getDpsActivity();
		ConfigXmlParser parser = new ConfigXmlParser();
		// The parsed plug-in entries and preferences are needed by init below.
		parser.parse(activity);

		// The web view is a part of the activity, not the whole app as in a Cordova app: a page
		// that ends on about:blank must not finish the activity, so only the page-finished message
		// is taken, for the delegate.
		final DpsSystemWebView systemWebView = new DpsSystemWebView(dpsWebViewContext);
		CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity)
		{
			@Override
			public Object onMessage(String id, Object data)
			{
				if ("onPageFinished".equals(id))
				{
					// The bridge is injected before the callback runs, so the delegate sees a page
					// that already has it.
					systemWebView.injectJavascriptBridge();
					dpsWebViewContext.getCallback().onPageFinished();
				}
				// Every other message, about:blank exits among them, is ignored here.
				return null;
			}
		};
		CordovaWebViewImpl webView = new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView));
		webView.init(cordova, parser.getPluginEntries(), parser.getPreferences());
		// Called after init, because the plug-in manager is created there.
		cordova.onCordovaInit(webView.getPluginManager());
		return webView;
	}
}
