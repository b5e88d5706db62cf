/*
 * Checked SDK failure carrying only a message, such as a rejected event config.
 */
package com.wellato.sdk.common;

public class KonyException extends Exception
{
	public KonyException(String message)
	{
		super(message);
	}
}
