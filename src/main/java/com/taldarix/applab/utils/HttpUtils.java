package com.taldarix.applab.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP client and the helpers that build its requests.
 */
@Singleton
public class HttpUtils
{
	private final OkHttpClient _httpClient = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.build();

	private volatile boolean _isPreview = false;

	@Inject
	public HttpUtils()
	{
	}

	public OkHttpClient getHttpClient()
	{
		return _httpClient;
	}

	/**
	 * A request builder with the headers every request of the app carries. Preview content
	 * changes often, so in preview mode no cached answer is taken.
	 */
	public Request.Builder createRequestBuilder()
	{
		Request.Builder builder = new Request.Builder();
		if (_isPreview)
		{
			builder.header("Cache-Control", "no-cache");
		}
		return builder;
	}

	public void setIsPreview(boolean isPreview)
	{
		_isPreview = isPreview;
	}

	/**
	 * @return the URL-encoded query text {@code name=value&name=value}.
	 */
	public String encodeUrlParameters(List<NameValuePair> parameters)
	{
		StringBuilder query = new StringBuilder();
		for (NameValuePair parameter : parameters)
		{
			if (query.length() > 0)
			{
				query.append('&');
			}
			query.append(encode(parameter.getName())).append('=').append(encode(parameter.getValue()));
		}
		return query.toString();
	}

	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
