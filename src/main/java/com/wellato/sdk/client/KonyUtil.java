/*
 * Returns a fresh random UUID in its 36-character string form.
 */
package com.wellato.sdk.client;

import java.util.UUID;

class KonyUtil
{
	static String generateUUID()
	{
		return UUID.randomUUID().toString();
	}
}
