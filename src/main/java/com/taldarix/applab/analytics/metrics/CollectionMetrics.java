package com.taldarix.applab.analytics.metrics;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * The collection of an event: its name ("collectionName"), title ("collectionTitle") and type
 * ("type"), how often it was opened ("openCount"), and for a search collection its term
 * ("searchTerm").
 */
public class CollectionMetrics extends BaseMetrics
{
	static final String COLLECTION_NAME = "collectionName";
	static final String COLLECTION_TITLE = "collectionTitle";
	static final String TYPE = "type";
	static final String OPEN_COUNT = "openCount";
	static final String SEARCH_TERM = "searchTerm";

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
	 * Describes the element's content; a null element clears the metrics.
	 */
	public void setMetrics(CollectionElement collectionElement)
	{
		clearMetrics();
		if (collectionElement != null)
		{
			ContentElement<?> content = collectionElement.getContentElement();
			setData(COLLECTION_NAME, content.getName());
			setData(COLLECTION_TITLE, content.getTitle());
			setData(TYPE, CollectionType.STATIC);
		}
	}

	public void setMetrics(Collection collection, CollectionType type)
	{
		clearMetrics();
		setData(COLLECTION_NAME, collection.getName());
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
		return title == null ? getCollectionName() : (String) title;
	}
}
