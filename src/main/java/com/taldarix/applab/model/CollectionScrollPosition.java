/*
 * Holds one immutable scroll state of a collection view: a left-to-right index window, a focus
 * index and focus name, and the chunk and snapshot of viewable elements they refer to. Lookups by
 * name and by focus index read only the snapshot, so they give -1 or null when it is absent. There
 * are two ways to compare positions: equalsIntervalIndexWindow checks only the window, while
 * equals also checks the focus, the name, the chunk's identity and the snapshot's contents.
 */
package com.taldarix.applab.model;

import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

import java.util.List;
import java.util.Objects;

/**
 * Where a collection is scrolled to: the window of its viewable elements from left to right, the
 * one in focus and its entity name, on a snapshot of the chunk's viewable elements. A position
 * read back from the database knows only the focus name; its chunk and snapshot are null.
 */
public class CollectionScrollPosition
{
	private final int _leftIndex;
	private final int _rightIndex;
	private final int _focusIndex;
	private final String _focusEntityName;
	private final ISignalingPagedChunk _chunk;
	private final List<CollectionElement> _viewableElements;

	public CollectionScrollPosition(int leftIndex, int rightIndex, int focusIndex, String focusEntityName,
			ISignalingPagedChunk chunk, List<CollectionElement> viewableElements)
	{
		_leftIndex = leftIndex;
		_rightIndex = rightIndex;
		_focusIndex = focusIndex;
		_focusEntityName = focusEntityName;
		_chunk = chunk;
		_viewableElements = viewableElements;
	}

	public int getLeftIndex()
	{
		return _leftIndex;
	}

	public int getRightIndex()
	{
		return _rightIndex;
	}

	public int getFocusIndex()
	{
		return _focusIndex;
	}

	public String getFocusEntityName()
	{
		return _focusEntityName;
	}

	public ISignalingPagedChunk getChunk()
	{
		return _chunk;
	}

	public List<CollectionElement> getViewableElements()
	{
		return _viewableElements;
	}

	/**
	 * The index in the snapshot of the first element of that entity name, or -1.
	 */
	public int getViewablePosition(String entityName)
	{
		// Without a snapshot the search is skipped, so every name yields -1.
		if (_viewableElements != null)
		{
			for (int i = 0; i < _viewableElements.size(); i++)
			{
				// entityName is the receiver of equals, so a null entityName throws once the
				// snapshot is non-empty, while a null element name just fails to match. When a
				// name occurs twice, the first index wins.
				if (entityName.equals(_viewableElements.get(i).getContentElement().getName()))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The element at the focus index of the snapshot, or null when there is none there.
	 */
	public CollectionElement getFocusElement()
	{
		// The guards cover a missing snapshot and a focus index outside it. For example, focus 5
		// in a five-element snapshot gives null rather than an exception.
		return _viewableElements == null || _focusIndex < 0 || _focusIndex >= _viewableElements.size() ? null
				: _viewableElements.get(_focusIndex);
	}

	/**
	 * Only left and right are compared. For example, [2..6 focus 3] and [2..6 focus 5] match here
	 * but not in equals.
	 */
	public boolean equalsIntervalIndexWindow(CollectionScrollPosition other)
	{
		return other != null && _leftIndex == other._leftIndex && _rightIndex == other._rightIndex;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof CollectionScrollPosition))
		{
			return false;
		}
		CollectionScrollPosition other = (CollectionScrollPosition) o;
		// The chunk is compared by identity, and the snapshot by list equality.
		return _leftIndex == other._leftIndex && _rightIndex == other._rightIndex && _focusIndex == other._focusIndex
				&& Objects.equals(_focusEntityName, other._focusEntityName) && _chunk == other._chunk
				&& Objects.equals(_viewableElements, other._viewableElements);
	}

	@Override
	public int hashCode()
	{
		// Only the value fields are hashed. Equal positions always share these four, so this stays
		// consistent with equals.
		return Objects.hash(_leftIndex, _rightIndex, _focusIndex, _focusEntityName);
	}

	@Override
	public String toString()
	{
		return "[" + _leftIndex + ".." + _rightIndex + " focus " + _focusIndex + " " + _focusEntityName + "]";
	}
}
