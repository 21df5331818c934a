/*
 * Lets operations register with a model object and leave it when they end, and lets the object
 * check a ModificationKey against those registered.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.utils.ModificationKey;

/**
 * A model object that operations change: it accepts changes only with the key of an operation
 * registered with it.
 */
public interface OperationOwner
{
	Operation<?> getCurrentStateChangingOperation();

	void registerOperation(Operation<?> operation);

	void operationComplete(Operation<?> operation);

	boolean validateKey(ModificationKey key);
}
