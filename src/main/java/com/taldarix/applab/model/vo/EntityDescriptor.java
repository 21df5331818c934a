/*
 * Jackson reads entityType first to choose the subclass, then fills the fields by name; unknown
 * keys are ignored.
 */
package com.taldarix.applab.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Map;

/**
 * What the delivery service says about one version of an entity. The JSON names are the field
 * names; {@code entityType} names the kind of entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "entityType", visible = true)
@JsonSubTypes({
		// Each name maps an entityType value to the subclass Jackson builds, so a subclass must be
		// listed here before it can be parsed.
		@JsonSubTypes.Type(value = PublicationDescriptor.class, name = "publication"),
		@JsonSubTypes.Type(value = CollectionDescriptor.class, name = "collection"),
		@JsonSubTypes.Type(value = ArticleDescriptor.class, name = "article"),
		@JsonSubTypes.Type(value = BannerDescriptor.class, name = "banner"),
		@JsonSubTypes.Type(value = DynamicBannerDescriptor.class, name = "dynamicBanner"),
		@JsonSubTypes.Type(value = LayoutDescriptor.class, name = "layout"),
		@JsonSubTypes.Type(value = CardTemplateDescriptor.class, name = "cardTemplate"),
		@JsonSubTypes.Type(value = SharedResourceDescriptor.class, name = "sharedResource")
})
public class EntityDescriptor
{
	// Filled from the JSON because the type info is marked visible, and also used to choose the
	// subclass.
	public String entityType;
	public String entityId;
	public String version;
	public String name;
	public String title;
	public String selfHref;
	public String publicationId;
	public boolean isShell;
	public Map<String, LinkDescriptor> links;

	// From the x-dps-edgeauth-* headers of the response, not from the JSON.
	public String edgeAuthToken;
	// A Long, so a missing expiration stays null, unlike the primitive timestamp and duration,
	// which default to 0.
	public Long edgeAuthTokenExpiration;
	public String edgeAuthTokenScope;
	public long edgeAuthTokenTimestamp;
	public long edgeAuthTokenDuration;
}
