/*
 * Implements OperationOwner for an object that hands its operation bookkeeping to this delegate,
 * chained to an optional parent owner that is asked when a key is not found here.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.utils.ModificationKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the running state-changing operations of an owner. A key is valid when it is that of one
 * of them, or of one of the parent's; with none running, only a change without a key is.
 */
public class OperationOwnerDelegate implements OperationOwner
{
	private final OperationOwner _parent;
	/**
	 * Copy-on-write so validateKey can iterate while operations register and complete from other
	 * threads.
	 */
	private final List<Operation<?>> _stateChangingOperations = new CopyOnWriteArrayList<>();

	public OperationOwnerDelegate(OperationOwner parent)
	{
		_parent = parent;
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation()
	{
		int count = _stateChangingOperations.size();
		// The most recently registered state-changing operation still running, or null when none
		// is.
		return count == 0 ? null : _stateChangingOperations.get(count - 1);
	}

	@Override
	public void registerOperation(Operation<?> operation)
	{
		// Operations that change no state are ignored, so they never make a key valid nor block a
		// null key.
		if (operation.isStateChanging())
		{
			_stateChangingOperations.add(operation);
		}
	}

	@Override
	public void operationComplete(Operation<?> operation)
	{
		_stateChangingOperations.remove(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key)
	{
		if (key == null)
		{
			// A null key passes only when none runs here and the parent, if there is one, reports
			// no current state-changing operation.
			return _stateChangingOperations.isEmpty() && (_parent == null || _parent.getCurrentStateChangingOperation() == null);
		}
		for (Operation<?> operation : _stateChangingOperations)
		{
			// Keys are matched by identity, so only the very object the operation created counts.
			if (operation._key == key)
			{
				return true;
			}
		}
		return _parent != null && _parent.validateKey(key);
	}
}
