package com.taldarix.applab.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.NameValuePair;
import com.taldarix.applab.utils.PerformanceLogger;
import com.taldarix.applab.utils.SharedPreferencesFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A service for retrieving the service endpoints for the installed version of the app.
 */
@Singleton
class ConfigurationService
{
	@Inject
	ConfigurationParser _configParser;
	@Inject
	SharedPreferencesFactory _sharedPreferencesFactory;
	@Inject
	HttpUtils _httpUtils;

	/**
	 * Current endpoints map.
	 */
	private volatile Map<String, String> _endpoints = new ConcurrentHashMap<String, String>();

	/**
	 * Default constructor. Used by Dagger.
	 */
	@Inject
	public ConfigurationService()
	{
	}
	
	/**
	 * Gets the endpoints, fetching them from the given URL if none are loaded yet.
	 * 
	 * @param url
	 *            The URL to get the configuration from.
	 * @return Returns the configuration.
	 * @throws IOException
	 *             An IO exception will be thrown if there are any issue
	 *             connecting to the URL and no cached endpoints exist.
	 */
	public synchronized Map<String, String> getEndpoints(String url) throws IOException
	{
		// Only an empty in-memory map triggers a fetch. Once endpoints are loaded, newer
		// configuration arrives only through refreshEndpoints.
		if (_endpoints.isEmpty())
		{
			try
			{
				refreshEndpoints(url);
			}
			catch (IOException e)
			{
				// A failed fetch falls back to the persisted copy, which getCachedEndpoints copies
				// into _endpoints. The error propagates only when nothing was persisted.
				if (getCachedEndpoints().isEmpty())
				{
					throw e;
				}
			}
		}
		// This returns the live map. A later setEndpoints replaces the field, so a map returned
		// earlier does not see that update.
		return _endpoints;
	}

	/**
	 * Returns the in-memory endpoints, loading them from SharedPreferences
	 * first if the in-memory cache is empty.
	 * 
	 * @return A Map with endpoint name as the key and endpoint url as the value
	 */
	public Map<String, String> getCachedEndpoints()
	{
		if (_endpoints.isEmpty())
		{
			// The file holds only endpoints because setEndpoints clears it before writing, so
			// getAll is taken as the whole endpoint map.
			SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
			@SuppressWarnings("unchecked")
			Map<String, String> endpoints = (Map<String, String>)prefs.getAll();
			if (endpoints != null && !endpoints.isEmpty())
			{
				_endpoints.putAll(endpoints);
			}
		}
		return _endpoints;
	}

	/**
	 * Refresh the cache with a blocking request.
	 * 
	 * @param url
	 *            The URL to fetch the configuration.
	 */
	@SuppressWarnings("resource")
	public synchronized void refreshEndpoints(String url) throws IOException
	{
		Request.Builder builder;
		Request request;

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Request");
		if (MainApplication.isPerformance())
		{
			PerformanceLogger.startTimeStamp("CONFIG_REQUEST", "Configuration request" + PerformanceLogger.URL + url);
		}

		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("role", "viewer"));
		// The base url gets "/1?" plus the encoded role=viewer query appended.
		builder = _httpUtils.createRequestBuilder().url(url + "/1?" + _httpUtils.encodeUrlParameters(queryParams)).get();
		request = builder.build();
		// execute blocks until the response arrives.
		final Response response = _httpUtils.getHttpClient().newCall(request).execute();
		final ResponseBody body = response.body();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Response");
		if (MainApplication.isPerformance())
		{
			PerformanceLogger.endTimeStamp("CONFIG_REQUEST", "Configuration request" + PerformanceLogger.URL + url);
		}
		try
		{
			if (response.isSuccessful())
			{
				// An empty parsed result makes setEndpoints throw IllegalArgumentException. That
				// exception is unchecked, so the IOException fallback in getEndpoints does not
				// catch it.
				setEndpoints(_configParser.parseViewerRoles(body.byteStream()));
			}
			else
			{
				// On a non-success status, the body text becomes the exception message.
				throw new IOException(body.string());
			}
		}
		finally 
		{
			if (body != null)
			{
				body.close();
			}
		}
	}

	/**
	 * Store endpoints and persist them to SharedPreferences.
	 * 
	 * @param endpoints
	 *            A Map with endpoint name as the key and endpoint url as the
	 *            value
	 */
	private synchronized void setEndpoints(Map<String, String> endpoints)
	{
		// An unchanged map skips rewriting the preferences. A null map falls through to the check
		// below.
		if (endpoints == null || !endpoints.equals(_endpoints))
		{
			if (endpoints == null || endpoints.isEmpty())
			{
				throw new IllegalArgumentException("Endpoints shouldn't be null");
			}
			_endpoints = new ConcurrentHashMap<String, String>(endpoints);

			SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Clearing first drops endpoints that the new configuration no longer lists.
			editor.clear();
			for (Map.Entry<String, String> entry : _endpoints.entrySet())
			{
				editor.putString(entry.getKey(), entry.getValue());
			}
			// apply writes asynchronously, so the in-memory map is current before the file is.
			editor.apply();
		}
	}
}
