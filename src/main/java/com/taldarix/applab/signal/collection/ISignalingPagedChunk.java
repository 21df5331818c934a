/*
 * Implementations hold a growing list of a collection's elements. loadMore appends the next page
 * and fires the elements-added signal. Readers that iterate use the cloned list, because loading
 * may add to the chunk while they read.
 */
package com.taldarix.applab.signal.collection;

import com.taldarix.applab.model.ChunkElementsAddedData;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.ModificationKey;

import java.util.List;

/**
 * A run of a collection's elements, loaded a page at a time; it signals the elements each page
 * adds.
 */
public interface ISignalingPagedChunk
{
	enum LoadMoreOption
	{
		/**
		 * The only option: load the page that follows the ones already loaded.
		 */
		NEXT
	}

	/**
	 * A copy of the loaded elements, safe to iterate while the chunk grows.
	 */
	List<CollectionElement> getElementsClone();

	/**
	 * The loaded elements that open a view of their own: collections and articles.
	 */
	List<CollectionElement> getViewableElements();

	int currentViewableSize();

	/**
	 * The loaded viewable element at that index, or null past the loaded ones.
	 */
	CollectionElement getViewableElement(int index);

	int currentSize();

	int totalSize();

	boolean isComplete();

	Signal<ChunkElementsAddedData> getElementsAddedSignal();

	/**
	 * Loads the next page into the chunk, under the key of the operation of the chunk's
	 * collection, and signals the elements it added.
	 */
	void loadMore(ModificationKey key, LoadMoreOption option) throws Exception;
}
