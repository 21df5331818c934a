/*
 * A checked exception for delivery-service JSON that cannot be read as the descriptor asked for;
 * it carries the underlying cause.
 */
package com.taldarix.applab.utils;

/**
 * The delivery service answered JSON that is not the descriptor asked for.
 */
public class EntityDeliveryServiceParserException extends Exception
{
	public EntityDeliveryServiceParserException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
