package com.taldarix.applab.collectionview.model;

/**
 * The state of a piece of content, kept for its views while its collection context lives.
 */
public abstract class AbstractContentViewModel<T>
{
	protected final T _content;

	protected AbstractContentViewModel(T content)
	{
		_content = content;
	}
}
