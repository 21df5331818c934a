/*
 * Asks a paged chunk to load more elements with the given option, passing along the operation's
 * inherited _key. Any exception from loadMore propagates out of doWork.
 */
package com.taldarix.applab.operation.collection;

import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

public class CollectionLoadMoreElementsOperation extends Operation<Void>
{
	private final ISignalingPagedChunk _elements;
	private final ISignalingPagedChunk.LoadMoreOption _option;
	
	public CollectionLoadMoreElementsOperation(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption option) 
	{
		super(true);
		_elements = elements;
		_option = option;
	}


	@Override
	protected void doWork() throws Throwable {
		_elements.loadMore(_key, _option);
	}

}
