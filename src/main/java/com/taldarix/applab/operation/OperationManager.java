/*
 * Keeps, per task type, a map from key to the last operation requested, so a repeat request for
 * the same key is dropped while that operation runs. The maps are changed only under the outer
 * map's lock; the new operation starts outside it and removes its own entry through its removed
 * signal when it ends. Keys are compared with equals and hashCode, as HashMap does.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs at most one operation per type and key: a request while one runs is answered by the
 * running one.
 */
@Singleton
public class OperationManager
{
	/**
	 * The inner maps are made on first use by getOperations and stay even when empty.
	 */
	private final Map<OperationTaskType, Map<Object, Operation<?>>> _operations = new HashMap<>();

	@Inject
	public OperationManager()
	{
	}

	/**
	 * Starts the creator's operation unless one of this type and key runs; with replaceRunning,
	 * the running one is cancelled and a new one started.
	 */
	public void requestOperation(final OperationTaskType type, final Object key, OperationCreator creator, boolean replaceRunning)
	{
		Operation<?> operation;
		synchronized (_operations)
		{
			Operation<?> running = getOperations(type).get(key);
			// A done operation whose removal has not run yet counts as absent, so a new one
			// replaces it at once.
			if (running != null && !running.isDone())
			{
				if (!replaceRunning)
				{
					return;
				}
				// The cancel is only requested; the old operation may still run while the new one
				// starts.
				running.cancel();
			}
			try
			{
				// Created under the lock so two requests for the same type and key cannot both
				// create an operation.
				operation = creator.createOperation();
			}
			catch (Exception e)
			{
				DpsLog.e(DpsLogCategory.MODEL, e, "Unable to create the %s operation for %s", type, key);
				return;
			}
			getOperations(type).put(key, operation);
		}
		final Operation<?> started = operation;
		// Added before start so the entry is removed however quickly the operation ends.
		operation.getRemovedSignal().add(done -> remove(type, key, started));
		try
		{
			operation.start();
		}
		catch (Operation.DoubleStartException e)
		{
			DpsLog.w(DpsLogCategory.MODEL, "%s was started already", operation);
		}
	}

	/**
	 * Cancels the operation of this type and key, if one runs.
	 */
	public void cancelOperation(OperationTaskType type, Object key)
	{
		Operation<?> operation;
		synchronized (_operations)
		{
			// A null key finds no operation, so nothing is cancelled.
			operation = key == null ? null : getOperations(type).get(key);
		}
		if (operation != null)
		{
			operation.cancel();
		}
	}

	private void remove(OperationTaskType type, Object key, Operation<?> operation)
	{
		synchronized (_operations)
		{
			// Removes the entry only while it still holds this operation, so the removal of a
			// replaced, cancelled operation does not drop its successor.
			if (getOperations(type).get(key) == operation)
			{
				getOperations(type).remove(key);
			}
		}
	}

	private Map<Object, Operation<?>> getOperations(OperationTaskType type)
	{
		Map<Object, Operation<?>> operations = _operations.get(type);
		if (operations == null)
		{
			operations = new HashMap<>();
			_operations.put(type, operations);
		}
		return operations;
	}
}
