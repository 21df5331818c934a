/*
 * Adds a ViewerExceptionCode to the usual message and cause; getErrorCode returns it as given.
 */
package com.taldarix.applab.operation.exceptions;

import com.taldarix.applab.ViewerExceptionCode;

/**
 * What the delivery service answered can't become the model object asked for.
 */
public class ModelObjectException extends Exception
{
	private final ViewerExceptionCode _errorCode;

	public ModelObjectException(ViewerExceptionCode errorCode, String message, Throwable cause)
	{
		super(message, cause);
		_errorCode = errorCode;
	}

	public ViewerExceptionCode getErrorCode()
	{
		return _errorCode;
	}
}
