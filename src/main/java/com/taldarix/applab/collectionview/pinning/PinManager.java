/*
 * Keeps the last pin operation of each collection version, keyed by collection id, and builds
 * unpin operations that undo a pin. pinCollection hands back the running pin for a version instead
 * of starting a second one. An unpin runs in this order: cancel the pin, clear the pin flags,
 * unregister the purge blockers, then purge the collection and its articles.
 * unpinAllCollectionVersions applies this to every stored version and blocks the calling thread
 * until those unpins end, so it should not be called on the UI thread. Access to the map is
 * synchronized on this manager.
 */
package com.taldarix.applab.collectionview.pinning;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.pinning.PinCollectionOperationList;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;
import com.taldarix.applab.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Pins collection versions for offline reading and unpins them. It keeps the last pin operation
 * of each version.
 */
@Singleton
public class PinManager
{
	/**
	 * Entries are replaced by a newer pin but never removed here, so a finished operation stays
	 * readable.
	 */
	private final Map<String, PinCollectionOperationList> _pinOperations = new HashMap<>();

	@Inject PurgeManager _purgeManager;
	@Inject DatabaseUtils _databaseUtils;

	@Inject
	public PinManager()
	{
	}

	/**
	 * The running or last pin operation of the collection version, or null.
	 */
	public synchronized PinCollectionOperationList getPinOperation(FilteredCollection collection)
	{
		return _pinOperations.get(collection.getId());
	}

	/**
	 * Starts pinning the collection version, or hands out the pin that runs.
	 */
	public synchronized PinCollectionOperationList pinCollection(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent)
	{
		PinCollectionOperationList operation = _pinOperations.get(collection.getId());
		// A duplicate call while a pin is running gets that same operation; a done one, whatever
		// its outcome, is replaced.
		if (operation != null && !operation.isDone())
		{
			return operation;
		}
		operation = new PinCollectionOperationList(collectionElement, collection, isSilent);
		// Injected before start so the operation has its dependencies when it begins work.
		MainApplication.getApplication().getApplicationGraph().inject(operation);
		// Stored before starting, inside the lock, so any later lookup finds it.
		_pinOperations.put(collection.getId(), operation);
		try
		{
			operation.start();
		}
		catch (Operation.DoubleStartException e)
		{
			// The error is only logged, and the operation is still returned to the caller.
			DpsLog.e(DpsLogCategory.PINNING, e, "Pin of %s was started already", collection.getId());
		}
		return operation;
	}

	/**
	 * Starts unpinning the collection version: its pin is cancelled, its pin state cleared, what it
	 * kept from purges let go, and its downloads no longer kept are purged.
	 */
	public Operation<OperationProgress> unpinCollection(final FilteredCollection collection)
	{
		// Read when the unpin is built, so a pin started after this call is not cancelled by this
		// unpin.
		final PinCollectionOperationList pinOperation = getPinOperation(collection);
		Operation<OperationProgress> operation = new Operation<OperationProgress>(false)
		{
			@Override
			protected void doWork() throws Throwable
			{
				if (pinOperation != null)
				{
					pinOperation.cancel();
					// The unpin waits for the cancelled pin to end, so it cannot write pin state
					// or downloads after the flags are cleared.
					pinOperation.waitForCompletion();
				}
				Operation<OperationProgress> clearPinFlags = collection.getOrCreateClearPinFlagsOperation();
				clearPinFlags.resume();
				// The flags are cleared before the purge blockers are dropped and the purge runs.
				clearPinFlags.waitForCompletion();
				_purgeManager.unregisterPurgeBlockers(collection);
				_purgeManager.purge(getPurgeables(collection), Long.MAX_VALUE);
			}

			@Override
			public String getThreadDescription()
			{
				// Names the operation's thread after the collection id.
				return collection.getId();
			}
		};
		try
		{
			operation.start();
		}
		catch (Operation.DoubleStartException e)
		{
			DpsLog.e(DpsLogCategory.PINNING, e, "Unpin of %s was started already", collection.getId());
		}
		return operation;
	}

	/**
	 * Unpins every stored version of the collection, and waits for it. With cancelPinning, pins in
	 * progress are cancelled; without, a version being pinned is left to its pin.
	 */
	public void unpinAllCollectionVersions(FilteredCollection collection, boolean cancelPinning)
	{
		List<FilteredCollection> versions = _databaseUtils.getOtherVersionFilteredCollections(collection.getEntityId(), collection.getId());
		// The version passed in is handled along with the others from the database.
		versions.add(collection);
		List<Operation<OperationProgress>> operations = new ArrayList<>();
		for (FilteredCollection version : versions)
		{
			PinCollectionOperationList pinOperation = getPinOperation(version);
			// Without cancelPinning, a version whose pin is still running is skipped entirely, not
			// unpinned later.
			if (cancelPinning || pinOperation == null || pinOperation.isDone())
			{
				operations.add(unpinCollection(version));
			}
		}
		try
		{
			// Every unpin is started before any wait, and the waits go in list order.
			for (Operation<OperationProgress> operation : operations)
			{
				operation.waitForCompletion();
			}
		}
		catch (InterruptedException e)
		{
			DpsLog.w(DpsLogCategory.PINNING, "Interrupted while unpinning %s", collection.getId());
			// Restores the interrupt flag; the waits that remain are skipped.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * What pinning keeps: the collection and its articles.
	 */
	private static List<Purgeable> getPurgeables(FilteredCollection collection)
	{
		List<Purgeable> purgeables = new ArrayList<>();
		purgeables.add(collection);
		// Walks every chunk, not only the leading one, so every article of the version is
		// included.
		for (ISignalingPagedChunk chunk : collection.getChunks().getChunks())
		{
			for (CollectionElement element : chunk.getElementsClone())
			{
				ContentElement<?> contentElement = element.getContentElement();
				// Only articles are collected; other kinds of content element are left out of the
				// purge.
				if (contentElement instanceof Article)
				{
					purgeables.add((Article) contentElement);
				}
			}
		}
		return purgeables;
	}
}
