/*
 * Gives the loaded chunks of a collection's elements in order, plus a signal for when two of them
 * merge into one.
 */
package com.taldarix.applab.model;

import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * The chunks of a collection's elements that are loaded, in order.
 */
public interface IChunkList
{
	List<ISignalingPagedChunk> getChunks();

	/**
	 * Dispatches when two chunks merge; the old value is the chunk merged away, the new value the
	 * chunk that replaces it.
	 */
	Signal<PropertyChange<IChunkList>> getChunkMergedSignal();
}
