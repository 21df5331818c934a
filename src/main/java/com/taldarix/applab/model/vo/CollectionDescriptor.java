/*
 * Delivery-service data for a collection: a page of elements, its layout and card templates,
 * search and sideload flags, and how it opens.
 */
package com.taldarix.applab.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.taldarix.applab.entitlement.ContentVisibilityResponse;
import com.taldarix.applab.model.Collection;

import java.util.List;
import java.util.Map;

public class CollectionDescriptor extends ContentDescriptor
{
	/**
	 * Holds only one page of elements; further pages follow its links.
	 */
	public ElementsDescriptor elements;
	public LayoutDescriptor layout;
	public List<CardTemplateDescriptor> cardTemplates;
	/** Restricted collection entity id to the product ids that make it visible. */
	public Map<String, List<String>> restrictedCollectionMap;
	public boolean isSearch;
	public String searchKeyword;
	/** Whether the collection came with the app rather than from the delivery service. */
	public boolean isSideloaded;
	public Collection.OpenTo openTo;
	public Collection.ReadingPosition readingPosition;

	/**
	 * Skipped by Jackson, so it stays null after parsing until it is set directly.
	 */
	@JsonIgnore
	public ContentVisibilityResponse contentVisibilityResponse;
}
