/*
 * Loads a collection's elements at the given target synchronously and then persists the
 * collection, so the saved state reflects the load. If the load throws, persist is skipped.
 */
package com.taldarix.applab.operation.collection;

import com.taldarix.applab.collectionview.controller.LoadAtTarget;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.operation.Operation;

public class CollectionLoadElementsOperation extends Operation<Void>
{
	private final Collection _collection;
	private final LoadAtTarget _loadAtTarget;
	
	public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) 
	{
		super(true);
		_collection = collection;
		_loadAtTarget = loadAtTarget;
	}
	
	

	@Override
	protected void doWork() throws Throwable {
		_collection.loadAtSync(_loadAtTarget);
		_collection.persist();
	}

}
