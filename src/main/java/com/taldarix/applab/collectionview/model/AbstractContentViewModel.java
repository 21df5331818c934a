/*
 * Base for view models that keep a piece of content's data, its dynamic content and its collection
 * element. All three are fixed at construction and are not checked for null, and subclasses add
 * whatever state has to outlive a view. T is the kind of data, as VideoOverlay is for
 * VideoOverlayViewModel.
 */
package com.taldarix.applab.collectionview.model;

import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * What a piece of content's view shows and keeps, outliving the view: views are made again as
 * the reader moves, the model stays with the collection screen.
 */
public abstract class AbstractContentViewModel<T>
{
	private final T _data;
	private final DynamicContent _content;
	private final CollectionElement _collectionElement;

	protected AbstractContentViewModel(T data, DynamicContent content, CollectionElement collectionElement)
	{
		_data = data;
		_content = content;
		_collectionElement = collectionElement;
	}

	public T getData()
	{
		return _data;
	}

	public DynamicContent getContent()
	{
		return _content;
	}

	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}
}
