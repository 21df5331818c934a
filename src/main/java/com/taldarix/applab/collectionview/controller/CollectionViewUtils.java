/*
 * Turns the fragment's saved state into a LoadAt and back, and finds elements among a collection's
 * loaded elements. saveLoadAt writes the focused element's entity name under LOAD_AT_KEY, and
 * getLoadAt reads that name back, so the two must keep the same key.
 */
package com.taldarix.applab.collectionview.controller;

import android.os.Bundle;

import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.CollectionScrollPosition;
import com.taldarix.applab.model.joins.CollectionElement;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers of the collection fragment and its controller: the place to reopen at, kept in the
 * fragment's saved state, and the lookups of elements.
 */
@Singleton
public class CollectionViewUtils
{
	/**
	 * Bundle key shared by saveLoadAt and getLoadAt; after a change, names saved under the old key
	 * are no longer found.
	 */
	static final String LOAD_AT_KEY = "loadAt";

	@Inject
	public CollectionViewUtils()
	{
	}

	/**
	 * Where a fragment opens: at the element its saved state names, or at the stored position.
	 */
	public LoadAt getLoadAt(Bundle savedInstanceState)
	{
		String entityName = savedInstanceState == null ? null : savedInstanceState.getString(LOAD_AT_KEY);
		// A null target stands for no saved element; only a non-null saved name makes a
		// LoadAtTarget.
		return new LoadAt(entityName == null ? null : new LoadAtTarget(entityName));
	}

	/**
	 * Keeps the element in focus in the context's collection, to reopen at it.
	 */
	public void saveLoadAt(Bundle outState, CollectionContext collectionContext)
	{
		CollectionScrollPosition position = collectionContext == null ? null : collectionContext.getScrollPositionManager().getScrollPosition();
		// Nothing is written when there is no context, no position or no focused element, so
		// getLoadAt then finds no name.
		if (position != null && position.getFocusEntityName() != null)
		{
			outState.putString(LOAD_AT_KEY, position.getFocusEntityName());
		}
	}

	/**
	 * The loaded element of the collection with that entity name, or null.
	 */
	public CollectionElement findElement(Collection collection, String entityName)
	{
		// Only the leading chunk's elements are searched, and the first whose content element name
		// matches wins.
		for (CollectionElement element : collection.getLeadingChunk().getElementsClone())
		{
			// The method is called on entityName, so a null name throws rather than matching; an
			// element whose content name is null simply does not match.
			if (entityName.equals(element.getContentElement().getName()))
			{
				return element;
			}
		}
		return null;
	}

	/**
	 * The index of the element among its collection's viewable elements; 0 for a top-level one.
	 */
	public int getViewableIndex(CollectionElement element)
	{
		Collection collection = element.getCollection();
		List<CollectionElement> viewableElements = collection == null ? null : collection.getLeadingChunk().getViewableElements();
		// indexOf gives -1 for an element not among the viewable ones, and max turns that into 0,
		// as it is for an element without a collection.
		return viewableElements == null ? 0 : Math.max(0, viewableElements.indexOf(element));
	}
}
