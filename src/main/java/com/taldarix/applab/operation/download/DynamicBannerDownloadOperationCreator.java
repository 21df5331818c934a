package com.taldarix.applab.operation.download;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationCreator;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.signal.Signal;

/**
 * Makes the download of a dynamic banner for an HTML card, and hands the card's handler to the
 * operation's removed signal, which dispatches whatever way the download ends. The download
 * operation itself comes with the dynamic content downloads; until then none can be made.
 */
public class DynamicBannerDownloadOperationCreator implements OperationCreator
{
	private final Collection _collection;
	private final CollectionElement _collectionElement;
	private final DynamicBanner _dynamicBanner;
	private final Signal.Handler<Operation> _removedHandler;
	private final OperationFactory _operationFactory;
	private Operation<?> _operation;

	public DynamicBannerDownloadOperationCreator(Collection collection, CollectionElement collectionElement, DynamicBanner dynamicBanner,
			Signal.Handler<Operation> removedHandler, OperationFactory operationFactory)
	{
		_collection = collection;
		_collectionElement = collectionElement;
		_dynamicBanner = dynamicBanner;
		_removedHandler = removedHandler;
		_operationFactory = operationFactory;
	}

	@Override
	public Operation<?> createOperation() throws OperationException
	{
		throw new OperationException("No download operation for the dynamic banner " + _dynamicBanner.getId() + " of " + _collectionElement);
	}

	public Signal.Handler<Operation> getRemovedHandler()
	{
		return _removedHandler;
	}

	/**
	 * Detaches the card's handler from the operation made, if any.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public synchronized void unregisterRemovedHandler()
	{
		if (_operation != null)
		{
			((Signal) _operation.getRemovedSignal()).remove(_removedHandler);
		}
	}

	@Override
	public String toString()
	{
		return "[DynamicBannerDownloadOperationCreator " + _dynamicBanner.getId() + " in " + _collection + "]";
	}
}
