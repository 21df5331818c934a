/*
 * Wraps the static Analytics API of com.adobe.mobile in one injectable singleton. Each track
 * method merges the caller's context-data maps into a fresh HashMap, adds its own fixed keys and
 * sends the result. Separately, getDeviceId keeps a random installation id in the private
 * "Analytics" preferences obtained through SharedPreferencesFactory.
 */
package com.taldarix.applab.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.mobile.Analytics;
import com.taldarix.applab.utils.SharedPreferencesFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends the app's analytics: actions (events) and states (page views), each with context data
 * merged from the metrics maps the caller gives, in order, a later map's key winning.
 */
@Singleton
public class AnalyticsTracker
{
	static final String PAGE_NAME = "pageName";
	static final String URL_CLICK = "URLClick";
	static final String URL = "url";
	static final String URL_DESTINATION = "urlDestination";

	private static final String PREFERENCES_NAME = "Analytics";
	private static final String DEVICE_ID = "deviceId";

	/**
	 * Where a clicked link opens.
	 */
	public enum UrlDestination
	{
		IN_APP_BROWSER,
		EXTERNAL_BROWSER,
		APPLICATION
	}

	private final SharedPreferences _preferences;

	@Inject
	public AnalyticsTracker(SharedPreferencesFactory sharedPreferencesFactory)
	{
		_preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@SafeVarargs
	public final void trackAction(String action, Map<String, Object>... contextData)
	{
		Analytics.trackAction(action, merge(contextData));
	}

	/**
	 * @param state what was viewed, such as "CollectionView"
	 * @param pageName the page it was viewed on, sent as "pageName"
	 */
	@SafeVarargs
	public final void trackState(String state, String pageName, Map<String, Object>... contextData)
	{
		Map<String, Object> data = merge(contextData);
		// Added after merging, so the pageName argument always replaces any "pageName" key in the
		// caller's maps.
		data.put(PAGE_NAME, pageName);
		Analytics.trackState(state, data);
	}

	/**
	 * Sends the action "URLClick" with the link ("url") and where it opens ("urlDestination").
	 */
	@SafeVarargs
	public final void trackURLClick(String url, UrlDestination destination, Map<String, Object>... contextData)
	{
		Map<String, Object> data = merge(contextData);
		// These two keys are also set after merging, so they override any the caller passed.
		data.put(URL, url);
		data.put(URL_DESTINATION, destination.name());
		Analytics.trackAction(URL_CLICK, data);
	}

	/**
	 * @return this installation's id: made once, then kept in the preferences
	 */
	public synchronized String getDeviceId()
	{
		// The check and the write happen under the lock, so two threads calling on first use get
		// the same id. apply updates the in-memory preferences at once and writes the file in the
		// background.
		String deviceId = _preferences.getString(DEVICE_ID, null);
		if (deviceId == null)
		{
			deviceId = UUID.randomUUID().toString();
			_preferences.edit().putString(DEVICE_ID, deviceId).apply();
		}
		return deviceId;
	}

	/**
	 * Later maps win: merging {a=1} then {a=2, b=3} gives {a=2, b=3}. With no maps the result is
	 * empty, and a null map in the array makes putAll throw NullPointerException.
	 */
	private static Map<String, Object> merge(Map<String, Object>[] contextData)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		for (Map<String, Object> map : contextData)
		{
			data.putAll(map);
		}
		return data;
	}
}
