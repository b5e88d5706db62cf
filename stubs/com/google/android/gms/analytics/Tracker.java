package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (see GoogleAnalytics): each hit carries the tracking id and the screen name set.
 */
public class Tracker
{
	private final String trackingId;

	private final Logger logger;

	private String screenName = null;

	Tracker(String trackingId, Logger logger)
	{
		this.trackingId = trackingId;
		this.logger = logger;
	}

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}

	/**
	 * Only logs the hit; the real tracker queues it for dispatch.
	 */
	public void send(Map<String, String> hit)
	{
		Map<String, String> fields = new TreeMap<String, String>(hit);
		fields.put("trackingId", trackingId);
		if (screenName != null) {
			fields.put("screenName", screenName);
		}
		logger.log("hit " + fields);
	}
}
