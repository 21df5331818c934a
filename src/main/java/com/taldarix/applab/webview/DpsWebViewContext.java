/*
 * Bundles the activity, settings and callback that a DpsSystemWebView is built from. The fields
 * are final and only the constructor sets them, so one context keeps the same three for its whole
 * life.
 */
package com.taldarix.applab.webview;

import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.utils.DpsActivity;

/**
 * What a Cordova web view of the viewer shows and for whom: the activity it runs in, the settings
 * it reads about itself and the delegate it calls back. The plug-ins of the web view reach the
 * viewer through it.
 */
public class DpsWebViewContext
{
	private final DpsActivity _dpsActivity;
	private final IDpsWebViewSetting _setting;
	private final IDpsWebViewCallback _callback;

	public DpsWebViewContext(DpsActivity dpsActivity, IDpsWebViewSetting setting, IDpsWebViewCallback callback)
	{
		_dpsActivity = dpsActivity;
		_setting = setting;
		_callback = callback;
	}

	public DpsActivity getDpsActivity()
	{
		return _dpsActivity;
	}

	public IDpsWebViewSetting getSetting()
	{
		return _setting;
	}

	public IDpsWebViewCallback getCallback()
	{
		return _callback;
	}

	/**
	 * The collection screen the web view is part of.
	 */
	public CollectionContext getCollectionContext()
	{
		// Read through the setting on every call and not stored, so it can be null, which
		// DpsSystemWebView takes to mean there is no bridge.
		return _setting.getCollectionContext();
	}
}
