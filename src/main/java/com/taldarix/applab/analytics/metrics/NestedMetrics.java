/*
 * Records the name and entity type of an element's content for an event.
 */
package com.taldarix.applab.analytics.metrics;

import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * The element inside a collection that an event is about: its name ("nestedName") and entity type
 * ("nestedType").
 */
public class NestedMetrics extends BaseMetrics
{
	static final String NESTED_NAME = "nestedName";
	static final String NESTED_TYPE = "nestedType";

	/**
	 * Unlike CollectionMetrics, this neither clears first nor accepts null, so the element and its
	 * content must be present.
	 */
	public void setMetrics(CollectionElement collectionElement)
	{
		ContentElement<?> content = collectionElement.getContentElement();
		setData(NESTED_NAME, content.getName());
		setData(NESTED_TYPE, content.getType());
	}
}
