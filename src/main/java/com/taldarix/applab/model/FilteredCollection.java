/*
 * Holds the pin state, the download progress and the last access time of a stored collection
 * version, and hands out the pinning operations that change them. The setters need a
 * ModificationKey that checkKey accepts and leave the row marked unpersisted; only setPinState
 * also dispatches a change signal. The getOrCreate methods share one map, locked on itself, so a
 * caller asking for a kind of operation while one is still running gets that running one. Each new
 * operation is registered with the collection, and operationComplete receives it when its removed
 * signal fires.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.pinning.ClearPinFlagsOperation;
import com.taldarix.applab.operation.pinning.PinCollectionPagedChunksOperation;
import com.taldarix.applab.operation.pinning.SetPinInProgressOperation;
import com.taldarix.applab.operation.pinning.SetPinnedOperation;
import com.taldarix.applab.operation.pinning.SetPinnedWithErrorOperation;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored kind of collection: one version of a collection as this app holds it, with its pin
 * state and how far its browse page is downloaded.
 */
@DatabaseTable
public class FilteredCollection extends Collection implements Purgeable
{
	/**
	 * Shared by every instance and returned by getDatabaseLock, so all access to this table goes
	 * through one monitor.
	 */
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Stored in the pinState column, and in this class changed only through setPinState.
	 */
	public enum PinState
	{
		NONE,
		PIN_IN_PROGRESS,
		PIN_IN_PROGRESS_SILENT,
		PINNED,
		PINNED_WITH_ERROR
	}

	/**
	 * Stored in the downloadPart column; every value but NOTHING counts for hasDownloads, so a
	 * started download or a running purge also counts.
	 */
	public enum DownloadPart
	{
		NOTHING,
		DOWNLOAD_INITIATED,
		BROWSE_PAGE,
		PURGE_IN_PROGRESS
	}

	public static Dao<FilteredCollection, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(FilteredCollection.class);
	}

	@DatabaseField(columnName = "pinState")
	private PinState _pinState = PinState.NONE;
	@DatabaseField(columnName = "downloadPart")
	private DownloadPart _downloadPart = DownloadPart.NOTHING;
	@DatabaseField(columnName = "lastAccessedTime")
	private long _lastAccessedTime;

	/** The pin-state operations handed out and not yet done, by class. */
	private final Map<Class<?>, Operation<OperationProgress>> _pinOperations = new HashMap<>();

	/**
	 * Needed by ORMLite, which builds the rows it reads through a no-argument constructor and then
	 * fills the fields from the columns.
	 */
	FilteredCollection()
	{
	}

	public FilteredCollection(CollectionDescriptor desc)
	{
		super(desc);
	}

	/**
	 * The signal goes out after the write lock is released, so listeners do not run under the
	 * lock. When change records nothing, no signal is sent and the persisted flag keeps its value.
	 */
	public void setPinState(ModificationKey key, Object caller, PinState pinState)
	{
		checkKey(key);
		List<PropertyChange<Collection>> changes = new ArrayList<>();
		_writeLock.lock();
		try
		{
			_pinState = change(changes, "pinState", _pinState, pinState, caller);
			// Can only clear the flag, never set it: persisted true with one recorded change gives
			// true && false = false, and an already unpersisted row stays unpersisted.
			_persisted.set(_persisted.get() && changes.isEmpty());
		}
		finally
		{
			_writeLock.unlock();
		}
		if (!changes.isEmpty())
		{
			_changedSignal.dispatch(changes);
		}
	}

	public boolean isPinStateSet(PinState pinState)
	{
		return _pinState == pinState;
	}

	/**
	 * Unlike setPinState, sends no change signal and marks the row unpersisted even when the value
	 * is unchanged.
	 */
	public void setDownloaded(ModificationKey key, DownloadPart downloadPart)
	{
		checkKey(key);
		_writeLock.lock();
		try
		{
			_downloadPart = downloadPart;
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	public boolean isDownloaded(DownloadPart downloadPart)
	{
		return _downloadPart == downloadPart;
	}

	@Override
	public boolean hasDownloads()
	{
		return _downloadPart != DownloadPart.NOTHING;
	}

	@Override
	public long getLastAccessedTime()
	{
		return _lastAccessedTime;
	}

	@Override
	public void setLastAccessedTime(ModificationKey key, long timeMillis)
	{
		checkKey(key);
		_lastAccessedTime = timeMillis;
		_persisted.set(false);
	}

	public File getRoot()
	{
		return getStorageFolder("downloads");
	}

	public File getTempRoot()
	{
		return getStorageFolder("downloads.tmp");
	}

	/**
	 * Locking the map makes the look-up and the insert one step, so two callers cannot each start
	 * their own ClearPinFlagsOperation.
	 */
	public Operation<OperationProgress> getOrCreateClearPinFlagsOperation()
	{
		synchronized (_pinOperations)
		{
			Operation<OperationProgress> operation = getPendingPinOperation(ClearPinFlagsOperation.class);
			return operation != null ? operation : addPinOperation(new ClearPinFlagsOperation(this));
		}
	}

	/**
	 * isSilent only matters when a new operation is made; a pending one comes back with the flag
	 * it was made with.
	 */
	public Operation<OperationProgress> getOrCreateSetPinInProgressOperation(boolean isSilent)
	{
		synchronized (_pinOperations)
		{
			Operation<OperationProgress> operation = getPendingPinOperation(SetPinInProgressOperation.class);
			return operation != null ? operation : addPinOperation(new SetPinInProgressOperation(this, isSilent));
		}
	}

	public Operation<OperationProgress> getOrCreatePinPagedChunksOperation()
	{
		synchronized (_pinOperations)
		{
			Operation<OperationProgress> operation = getPendingPinOperation(PinCollectionPagedChunksOperation.class);
			return operation != null ? operation : addPinOperation(new PinCollectionPagedChunksOperation(this));
		}
	}

	public Operation<OperationProgress> getOrCreateSetPinnedOperation()
	{
		synchronized (_pinOperations)
		{
			Operation<OperationProgress> operation = getPendingPinOperation(SetPinnedOperation.class);
			return operation != null ? operation : addPinOperation(new SetPinnedOperation(this));
		}
	}

	public Operation<OperationProgress> getOrCreateSetPinnedWithErrorOperation()
	{
		synchronized (_pinOperations)
		{
			Operation<OperationProgress> operation = getPendingPinOperation(SetPinnedWithErrorOperation.class);
			return operation != null ? operation : addPinOperation(new SetPinnedWithErrorOperation(this));
		}
	}

	/**
	 * A done operation stays in the map until a new one of its class replaces it, and is treated
	 * as absent here.
	 */
	private Operation<OperationProgress> getPendingPinOperation(Class<?> type)
	{
		Operation<OperationProgress> operation = _pinOperations.get(type);
		return operation == null || operation.isDone() ? null : operation;
	}

	/**
	 * Keeps the new operation until it is done; while it runs, this collection accepts its key.
	 */
	private Operation<OperationProgress> addPinOperation(Operation<OperationProgress> operation)
	{
		// Keyed by the runtime class, which matches the class getPendingPinOperation looks up
		// because every caller constructs that exact class.
		_pinOperations.put(operation.getClass(), operation);
		registerOperation(operation);
		operation.getRemovedSignal().add(done -> operationComplete(done));
		return operation;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Dao<Collection, String> getInternalDao() throws SQLException
	{
		// Goes through a wildcard because Dao<FilteredCollection, String> cannot be cast straight
		// to Dao<Collection, String>; Java generic types are invariant.
		return (Dao<Collection, String>) (Dao<?, String>) getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}
}
