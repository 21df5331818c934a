/*
 * The URL of an entity's image, passed to Glide as a GlideUrl that also carries the entity and the
 * collection it shows in, so whatever loads the URL can reach the entity and ask for it again
 * through getEntity.
 */
package com.taldarix.applab.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Entity;

/**
 * The URL of an image of an entity, such as its thumbnail; DpsGlideModule fetches it with the
 * entity's edge-auth token.
 */
public class DpsGlideUrl extends GlideUrl
{
	private final Entity _entity;
	private final Collection _parentCollection;

	/**
	 * @param parentCollection the collection the entity shows in, or null
	 * @param headers further request headers, or null for none
	 */
	public DpsGlideUrl(Entity entity, Collection parentCollection, String url, Headers headers)
	{
		// Null headers become Glide's Headers.DEFAULT, so the superclass is never handed null.
		super(url, headers == null ? Headers.DEFAULT : headers);
		_entity = entity;
		_parentCollection = parentCollection;
	}

	public Entity getEntity()
	{
		return _entity;
	}
}
