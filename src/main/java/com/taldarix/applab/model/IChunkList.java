package com.taldarix.applab.model;

import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * The chunks of a collection's elements that are loaded, in order.
 */
public interface IChunkList
{
	List<ISignalingPagedChunk> getChunks();
}
