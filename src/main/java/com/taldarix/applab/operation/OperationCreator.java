package com.taldarix.applab.operation;

import com.taldarix.applab.operation.exceptions.OperationException;

/**
 * Makes the operation that OperationManager starts for a request, when none of its type and key
 * runs.
 */
public interface OperationCreator
{
	/**
	 * @return the operation, not started
	 */
	Operation<?> createOperation() throws OperationException;
}
