/*
 * Process-wide app configuration; the Hashtable rejects null keys and values.
 */
package com.wellato.sdk.client;

import java.util.Hashtable;

class KonySettings
{
	static Hashtable<String, String> appConfiguration = new Hashtable<String, String>();
}
