/*
 * Checked exception that carries a ViewerExceptionCode. EntitlementService throws it with
 * ENTITLEMENT_ERROR when the subscriptions request answers 401 or 403.
 */
package com.taldarix.applab.entitlement;

import com.taldarix.applab.ViewerExceptionCode;

/**
 * The entitlement service or the store refused or could not do what was asked: a purchase, the
 * subscription state of the user.
 */
public class EntitlementException extends Exception
{
	private final ViewerExceptionCode _errorCode;

	public EntitlementException(ViewerExceptionCode errorCode, String message)
	{
		super(message);
		_errorCode = errorCode;
	}

	public ViewerExceptionCode getErrorCode()
	{
		return _errorCode;
	}

	@Override
	public String toString()
	{
		// Appends the code so that logs show it, for example "Subscription info refused: 403
		// [ENTITLEMENT_ERROR]".
		return super.toString() + " [" + _errorCode + "]";
	}
}
