/*
 * The states an Operation moves through, from NOT_STARTED to one of three ends.
 */
package com.taldarix.applab.operation;

public enum OperationState
{
	NOT_STARTED,
	ACTIVE,
	PAUSED,
	COMPLETED,
	FAILED,
	CANCELLED
}
