/*
 * Thin forwarders to android.util.Log; printStackTrace logs the whole trace at error level under
 * one fixed tag, and isLoggable defers to the platform's per-tag level check.
 */
package com.wellato.sdk.client;

import android.util.Log;

class KonyLogger
{
	static void i(String tag, String message)
	{
		Log.i(tag, message);
	}

	static void d(String tag, String message)
	{
		Log.d(tag, message);
	}

	static void e(String tag, String message)
	{
		Log.e(tag, message);
	}

	static void e(String tag, String message, Throwable throwable)
	{
		Log.e(tag, message, throwable);
	}

	static boolean isLoggable(String tag, int level)
	{
		return Log.isLoggable(tag, level);
	}

	static void printStackTrace(Exception e)
	{
		Log.e("KonySdk", Log.getStackTraceString(e));
	}
}
