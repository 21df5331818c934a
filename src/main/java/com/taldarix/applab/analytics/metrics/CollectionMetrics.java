/*
 * Fills an event's collection data either from a collection element or from a collection with an
 * explicit type, and adds the search details for search collections. Both setMetrics overloads
 * clear everything first, so a reused instance never keeps keys from an earlier collection.
 * setSearchCollectionMetrics and setCollectionOpenCount only add to what is already there, so they
 * must be called after setMetrics.
 */
package com.taldarix.applab.analytics.metrics;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * The collection of an event: its name ("collectionName"), id ("collectionId"), title
 * ("collectionTitle") and type ("type"), how often it was opened ("openCount"), and for a search
 * collection its term ("collectionSearchTerm"; the search events send the current term as
 * "searchTerm").
 */
public class CollectionMetrics extends BaseMetrics
{
	static final String COLLECTION_NAME = "collectionName";
	static final String COLLECTION_ID = "collectionId";
	static final String COLLECTION_TITLE = "collectionTitle";
	static final String TYPE = "type";
	static final String OPEN_COUNT = "openCount";
	static final String SEARCH_TERM = "collectionSearchTerm";

	public enum CollectionType
	{
		HOME,
		STATIC,
		SEARCH
	}

	public CollectionMetrics()
	{
	}

	public CollectionMetrics(CollectionElement collectionElement)
	{
		setMetrics(collectionElement);
	}

	/**
	 * Describes the element's collection: its content when that is a collection, otherwise the
	 * collection holding it. A null element clears the metrics.
	 */
	public void setMetrics(CollectionElement collectionElement)
	{
		clearMetrics();
		if (collectionElement != null)
		{
			ContentElement<?> content = collectionElement.getContentElement();
			// An element whose content is itself a collection describes that inner collection; any
			// other element describes the collection it sits in.
			Collection collection = content instanceof Collection ? (Collection) content : collectionElement.getCollection();
			if (collection != null)
			{
				// STATIC is written first and then replaced with SEARCH for search collections;
				// this order matters, because this overload clears and would wipe the search data
				// if it ran second.
				setMetrics(collection, CollectionType.STATIC);
				if (collection.isSearch())
				{
					setSearchCollectionMetrics(collection.getSearchKeyword());
				}
			}
		}
	}

	public void setMetrics(Collection collection, CollectionType type)
	{
		clearMetrics();
		setData(COLLECTION_NAME, collection.getName());
		setData(COLLECTION_ID, collection.getEntityId());
		setData(COLLECTION_TITLE, collection.getTitle());
		setData(TYPE, type);
	}

	public void setSearchCollectionMetrics(String searchTerm)
	{
		setData(TYPE, CollectionType.SEARCH);
		setData(SEARCH_TERM, searchTerm);
	}

	public String getCollectionName()
	{
		return (String) getData(COLLECTION_NAME);
	}

	public void setCollectionOpenCount(int count)
	{
		setData(OPEN_COUNT, count);
	}

	public String getPageName()
	{
		Object title = getData(COLLECTION_TITLE);
		// Falls back to the name when no title was set; for example, name "news" with no title
		// gives "news".
		return title == null ? getCollectionName() : (String) title;
	}
}
