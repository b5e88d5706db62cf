/*
 * Keeps process-wide APM state: a flag set once the metrics bridge exists, and a list of
 * IKonyAPMProvider listeners that is created on first registration. MetricsBridge walks that list
 * to forward events and user ids.
 */
package com.solvavo.apm;

import java.util.ArrayList;

public final class KonyAPM
{
	private static boolean initialized = false;

	static ArrayList listeners = null;

	/**
	 * Marks the APM system as initialized once the metrics bridge has been created.
	 * @param unused
	 */
	static void markInitialized(boolean unused)
	{
		initialized = true;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	public static int getListenerCount()
	{
		return listeners != null ? listeners.size() : 0;
	}

	public static void registerListener(IKonyAPMProvider provider)
	{
		if (provider != null) {
			if (listeners == null) {
				listeners = new ArrayList();
			}
			// Duplicates are not checked, so a provider added twice receives each forwarded call
			// twice, and unregister removes only one occurrence.
			listeners.add(provider);
		}
	}

	public static void unregisterListener(IKonyAPMProvider provider)
	{
		if (provider != null && listeners != null) {
			listeners.remove(provider);
		}
	}
}
