/*
 * Holds the app's one OkHttp client and builds its requests. Callers take a builder from
 * createRequestBuilder, add headers with addMimeType or setHeaders, build URLs with
 * expandTemplates, encodeUrlParameters or createGetArticleProductIdsHref, then check the answer
 * with isContentTypeValid and getMillisecondsFromDateHeader. The preview flag is shared state that
 * every later builder reads.
 */
package com.taldarix.applab.utils;

import com.damnhandy.uri.template.UriTemplate;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.model.Publication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP client and the helpers that build its requests.
 */
@Singleton
public class HttpUtils
{
	/**
	 * One client for all requests: 30 s to connect and 60 s between reads.
	 */
	private final OkHttpClient _httpClient = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.build();

	/**
	 * Volatile so a change made on one thread is seen by builders made on others.
	 */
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
			// header() replaces a header of the same name, so the value is set once.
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
			// Both names and values are encoded; a null value becomes an empty value, such as
			// "q=".
			query.append(encode(parameter.getName())).append('=').append(encode(parameter.getValue()));
		}
		return query.toString();
	}

	/**
	 * Expands a URI template (RFC 6570) with the variables; a variable that is not given expands to
	 * nothing.
	 */
	public String expandTemplates(String template, Map<String, String> variables)
	{
		// Copied into a Map of Object values, the type the template library's set takes.
		return UriTemplate.fromTemplate(template).set(new HashMap<String, Object>(variables)).expand();
	}

	/**
	 * Asks for the given versioned media type.
	 */
	public void addMimeType(Request.Builder builder, String mimeType)
	{
		if (mimeType != null)
		{
			builder.header("Accept", mimeType);
		}
	}

	public void setHeaders(Request.Builder builder, Map<String, String> headers)
	{
		for (Map.Entry<String, String> header : headers.entrySet())
		{
			// Later entries replace headers of the same name set before, the Accept header of
			// addMimeType among them.
			builder.header(header.getKey(), header.getValue());
		}
	}

	/**
	 * Whether the response's Content-Type is the versioned media type, whatever the spacing, case
	 * or charset.
	 */
	public boolean isContentTypeValid(Response response, String mimeType)
	{
		String contentType = response.header("Content-Type");
		// Example: "application/JSON; charset=UTF-8" and "application/json" both reduce to
		// {"application/json"} and match.
		return contentType != null && mimeType != null && getMediaTypeParts(contentType).equals(getMediaTypeParts(mimeType));
	}

	private static Set<String> getMediaTypeParts(String mediaType)
	{
		Set<String> parts = new HashSet<>();
		// Spaces are removed and case lowered before splitting on ";", and charset parameters and
		// empty parts are dropped; as a set, parameter order does not count.
		for (String part : mediaType.toLowerCase(Locale.US).replace(" ", "").split(";"))
		{
			if (!part.isEmpty() && !part.startsWith("charset="))
			{
				parts.add(part);
			}
		}
		return parts;
	}

	/**
	 * The response's Date header in epoch milliseconds, or -1 without one.
	 */
	public long getMillisecondsFromDateHeader(Response response)
	{
		Date date = response.headers().getDate("Date");
		return date == null ? -1 : date.getTime();
	}

	/**
	 * The href of the product ids of an article of the current publication, or null.
	 */
	public String createGetArticleProductIdsHref(String articleName)
	{
		// Reads the current publication from the application-wide holder at call time.
		Publication publication = MainApplication.getPublication().getCurrent();
		if (articleName == null || publication == null)
		{
			return null;
		}
		return "/publication/" + encode(publication.getName()) + "/article/" + encode(articleName) + "/productIds";
	}

	private static String encode(String value)
	{
		try
		{
			// URLEncoder does form encoding, which writes a space as "+"; it is replaced so "a b"
			// becomes "a%20b" in paths and queries.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}
}
