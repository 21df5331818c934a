/*
 * Keeps a shared resource reference and its collection so the update check can be built later.
 * Each createOperation call asks the operation factory for a fresh check over the same pair, so
 * one creator can be used more than once.
 */
package com.taldarix.applab.operation.update;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationCreator;
import com.taldarix.applab.operation.OperationFactory;

/**
 * Makes the check for a newer version of a shared resource.
 */
public class SharedResourceUpdateCheckOperationCreator implements OperationCreator
{
	private final UnversionedReference<SharedResource> _reference;
	private final Collection _collection;
	private final OperationFactory _operationFactory;

	public SharedResourceUpdateCheckOperationCreator(UnversionedReference<SharedResource> reference, Collection collection, OperationFactory operationFactory)
	{
		_reference = reference;
		_collection = collection;
		_operationFactory = operationFactory;
	}

	@Override
	public Operation<?> createOperation()
	{
		// The factory builds the check from the reference and the collection, and the check later
		// passes the collection to the entitlement request.
		return _operationFactory.createSharedResourceUpdateCheckOperation(_reference, _collection);
	}
}
