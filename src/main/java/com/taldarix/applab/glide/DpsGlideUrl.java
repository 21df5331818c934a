package com.taldarix.applab.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.entitlement.EdgeAuthToken;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Entity;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The URL of an entity's image from the delivery service, fetched with the entity's thumbnail
 * token. It is cached by its path and query, so an image stays found when the delivery endpoint's
 * host changes.
 */
public class DpsGlideUrl extends GlideUrl
{
	private final Entity _entity;

	public DpsGlideUrl(Entity entity, Collection parentCollection, String url, Headers headers)
	{
		super(url, headers != null ? headers : Headers.DEFAULT);
		_entity = entity;
	}

	@Override
	public String getCacheKey()
	{
		URI uri = URI.create(toStringUrl());
		return uri.getRawQuery() == null ? uri.getRawPath() : uri.getRawPath() + "?" + uri.getRawQuery();
	}

	/**
	 * The headers of the request, with the token; asked for when Glide fetches the image.
	 */
	@Override
	public Map<String, String> getHeaders()
	{
		Map<String, String> headers = new HashMap<>(super.getHeaders());
		EdgeAuthToken token = MainApplication.getApplication().getApplicationGraph().get(EntitlementHelper.class).fetchGlideThumbnailEdgeAuthToken(_entity);
		if (token != null)
		{
			headers.putAll(token.getHeaders());
		}
		return headers;
	}
}
