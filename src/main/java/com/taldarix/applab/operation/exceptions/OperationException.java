/*
 * A checked exception with a message only, and no cause.
 */
package com.taldarix.applab.operation.exceptions;

/**
 * An operation could not be started.
 */
public class OperationException extends Exception
{
	public OperationException(String message)
	{
		super(message);
	}
}
