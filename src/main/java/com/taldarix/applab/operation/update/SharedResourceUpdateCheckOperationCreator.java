package com.taldarix.applab.operation.update;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationCreator;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.exceptions.OperationException;

/**
 * Makes the check for a newer version of a shared resource. The check operation comes with the
 * dynamic content downloads; until then none can be made.
 */
public class SharedResourceUpdateCheckOperationCreator implements OperationCreator
{
	private final UnversionedReference<SharedResource> _sharedResource;
	private final Collection _collection;
	private final OperationFactory _operationFactory;

	public SharedResourceUpdateCheckOperationCreator(UnversionedReference<SharedResource> sharedResource, Collection collection,
			OperationFactory operationFactory)
	{
		_sharedResource = sharedResource;
		_collection = collection;
		_operationFactory = operationFactory;
	}

	@Override
	public Operation<?> createOperation() throws OperationException
	{
		throw new OperationException("No update check operation for " + _sharedResource + " of " + _collection);
	}
}
