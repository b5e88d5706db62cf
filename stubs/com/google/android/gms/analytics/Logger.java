package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Stand-in (see GoogleAnalytics): writes dispatched hits to the log at the level set, 0 verbose up
 * to 3 error.
 */
public class Logger
{
	private int logLevel = 1;

	public void setLogLevel(int level)
	{
		logLevel = level;
	}

	void log(String message)
	{
		Log.println(Log.VERBOSE + logLevel, "GoogleAnalytics", message);
	}
}
