/*
 * Checked exception carrying only its message; it adds no fields.
 */
package com.wellato.sdk.common;

/**
 * The failure that the messaging module hands to MessagingCallback.
 */
public class MessagingServiceException extends Exception
{
	public MessagingServiceException(String message)
	{
		super(message);
	}
}
