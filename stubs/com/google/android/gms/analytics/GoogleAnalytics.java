package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics library, which is not served here. Its trackers dispatch hits to the
 * log, since the collection server can't be reached.
 */
public class GoogleAnalytics
{
	private static GoogleAnalytics instance = null;

	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger()
	{
		return logger;
	}

	/**
	 * Only logs it; the real one sets how often hits are sent.
	 */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds)
	{
		logger.log("dispatch period " + dispatchPeriodInSeconds + " s");
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId, logger);
	}
}
