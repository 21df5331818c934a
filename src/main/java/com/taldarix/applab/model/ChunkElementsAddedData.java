/*
 * The event data for a chunk's elements-added signal: the chunk that grew and the elements one
 * page added to it, in index order.
 */
package com.taldarix.applab.model;

import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * The elements a page added to a chunk.
 */
public class ChunkElementsAddedData
{
	public final ISignalingPagedChunk chunk;
	public final List<CollectionElement> elements;

	public ChunkElementsAddedData(ISignalingPagedChunk chunk, List<CollectionElement> elements)
	{
		this.chunk = chunk;
		this.elements = elements;
	}
}
