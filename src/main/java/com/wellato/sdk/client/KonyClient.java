/*
 * Sets up the SDK from a service doc: saves the key and secret in KonySettings, opens the shared
 * storage manager, restores the stored event count and creates one MetricsServiceImpl registered
 * for app background and foreground changes. initWithServiceDoc must run before setClientParams or
 * getMetricsService give anything usable.
 */
package com.wellato.sdk.client;

import android.content.Context;

import com.wellato.sdk.services.metrics.MetricsService;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * The SDK's entry point: keeps the app's keys and makes the metrics service.
 */
public class KonyClient
{
	private static KonyStorageManager storageManager = null;

	private MetricsServiceImpl metricsService = null;

	/**
	 * Throws when the service doc names no metrics server ("metricsUrl").
	 */
	public void initWithServiceDoc(Context context, String appKey, String appSecret, JSONObject serviceDoc)
	        throws Exception
	{
		// Read first, so a doc without metricsUrl throws before any shared state changes.
		String url = serviceDoc.getString("metricsUrl");
		KonySettings.appConfiguration.put("appkey", appKey);
		KonySettings.appConfiguration.put("appsecret", appSecret);
		// Static and shared: a second client replaces the manager that every service uses.
		storageManager = new KonyStorageManager(context.getApplicationContext());
		Integer count = (Integer) storageManager.getItem("customeventscount");
		if (count != null) {
			MetricsUtility.eventsInStorage = count.intValue();
		}
		metricsService = new MetricsServiceImpl(url);
		ApplicationStatus.get(context).addListener(metricsService);
	}

	public void setClientParams(Hashtable clientParams)
	{
		metricsService.clientParams = clientParams;
	}

	public MetricsService getMetricsService()
	{
		return metricsService;
	}

	public static KonyStorageManager getStorageManager()
	{
		return storageManager;
	}
}
