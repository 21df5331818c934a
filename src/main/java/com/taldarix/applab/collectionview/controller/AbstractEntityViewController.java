/*
 * Base of the controllers for the entity in view: it holds the collection context, the element and
 * the numbers that place the element, while subclasses build their view in the constructor, hand
 * it out through getView and let go of it in onDestroy.
 */
package com.taldarix.applab.collectionview.controller;

import android.view.View;

import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * Controls the view of one element of a collection context: a collection's browse page or an
 * article.
 */
public abstract class AbstractEntityViewController
{
	protected final CollectionContext _collectionContext;
	protected final CollectionElement _collectionElement;
	/**
	 * 0 for the element in focus; ArticleViewController uses this value to pick a window location
	 * and to decide whether the content is the focus article.
	 */
	protected final int _distanceFromFocusElement;
	protected final int _viewableElementIndex;
	/**
	 * When true, subclasses start no new downloads: neither an article's files nor a collection's
	 * further elements.
	 */
	protected final boolean _preventNewDownloads;

	protected AbstractEntityViewController(CollectionContext collectionContext, CollectionElement collectionElement,
			int distanceFromFocusElement, int viewableElementIndex, boolean preventNewDownloads)
	{
		_collectionContext = collectionContext;
		_collectionElement = collectionElement;
		_distanceFromFocusElement = distanceFromFocusElement;
		_viewableElementIndex = viewableElementIndex;
		_preventNewDownloads = preventNewDownloads;
	}

	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	public abstract View getView();

	/**
	 * Releases what the controller follows; its view is not shown again.
	 */
	public abstract void onDestroy();
}
