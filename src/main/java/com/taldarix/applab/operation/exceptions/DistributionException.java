/*
 * Records, alongside message and cause, the ViewerExceptionCode, the requested URL and the HTTP
 * status of a failed distribution request. Only the code can be read back; URL and status appear
 * only in toString, appended as [code, status, url].
 */
package com.taldarix.applab.operation.exceptions;

import com.taldarix.applab.ViewerExceptionCode;

/**
 * A request to a distribution service (delivery, entitlement, sign-in) failed.
 */
public class DistributionException extends Exception
{
	private final ViewerExceptionCode _errorCode;
	private final String _url;
	private final int _httpStatus;

	public DistributionException(ViewerExceptionCode errorCode, String message, Throwable cause, String url, int httpStatus)
	{
		super(message, cause);
		_errorCode = errorCode;
		_url = url;
		_httpStatus = httpStatus;
	}

	public ViewerExceptionCode getErrorCode()
	{
		return _errorCode;
	}

	@Override
	public String toString()
	{
		return super.toString() + " [" + _errorCode + ", " + _httpStatus + ", " + _url + "]";
	}
}
