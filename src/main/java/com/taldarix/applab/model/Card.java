/*
 * Wraps one CollectionElement join as a card and passes through to the content element the join
 * points at.
 */
package com.taldarix.applab.model;

import com.taldarix.applab.model.joins.CollectionElement;

/**
 * One card of a browse page: an element of the collection, shown with the card template of its
 * place.
 */
public class Card
{
	private final CollectionElement _collectionElement;

	public Card(CollectionElement collectionElement)
	{
		_collectionElement = collectionElement;
	}

	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	/**
	 * The entity the card shows.
	 */
	public ContentElement getContentElement()
	{
		// Reads the join on each call, so it follows the join's current entity.
		return _collectionElement.getContentElement();
	}
}
