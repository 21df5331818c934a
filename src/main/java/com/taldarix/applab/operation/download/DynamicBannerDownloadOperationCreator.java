/*
 * Builds the combined update-and-download operation for one banner through OperationFactory and
 * attaches the caller's removed handler to it. Only the most recently created operation is
 * remembered, so unregisterRemovedHandler detaches the handler from that one alone and does
 * nothing before the first createOperation. Both methods share the instance lock, so an unregister
 * cannot interleave with a create.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationCreator;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.signal.Signal;

/**
 * Makes the update and download of a banner shown on screen; the removed handler hears when it
 * ends, whatever its end.
 */
public class DynamicBannerDownloadOperationCreator implements OperationCreator
{
	private final Collection _collection;
	private final CollectionElement _collectionElement;
	private final DynamicBanner _dynamicBanner;
	private final Signal.Handler<Operation> _removedHandler;
	private final OperationFactory _operationFactory;
	private Operation<OperationProgress> _operation;

	public DynamicBannerDownloadOperationCreator(Collection collection, CollectionElement collectionElement, DynamicBanner dynamicBanner,
			Signal.Handler<Operation> removedHandler, OperationFactory operationFactory)
	{
		_collection = collection;
		_collectionElement = collectionElement;
		_dynamicBanner = dynamicBanner;
		_removedHandler = removedHandler;
		_operationFactory = operationFactory;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public synchronized Operation<?> createOperation()
	{
		// The true argument takes the place where CollectionDownloadManager passes its own
		// isForeground flag, so a banner download is always made as a foreground one.
		_operation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, _collectionElement, _dynamicBanner, true);
		((Signal) _operation.getRemovedSignal()).add(_removedHandler);
		return _operation;
	}

	public Signal.Handler<Operation> getRemovedHandler()
	{
		return _removedHandler;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public synchronized void unregisterRemovedHandler()
	{
		// Null until createOperation has run once; later creations overwrite it, so handlers on
		// older operations stay attached.
		if (_operation != null)
		{
			((Signal) _operation.getRemovedSignal()).remove(_removedHandler);
		}
	}

	@Override
	public String toString()
	{
		return "[DynamicBannerDownloadOperationCreator " + _dynamicBanner.getId() + "]";
	}
}
