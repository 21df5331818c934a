package com.taldarix.applab.operation;

/**
 * Makes the operation that the OperationManager runs for a request.
 */
public interface OperationCreator
{
	/**
	 * A new operation, not started.
	 */
	Operation<?> createOperation() throws Exception;
}
