/*
 * Static state shared by every MetricsServiceImpl; eventsInStorage counts events queued since the
 * last successful post.
 */
package com.wellato.sdk.client;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Events waiting to be sent, and those in a request that has not been answered yet.
 */
class MetricsUtility
{
	static Vector<Hashtable> eventBuffer = new Vector<Hashtable>();

	static Vector<Hashtable> tempEvents = new Vector<Hashtable>();

	static int eventsInStorage = 0;
}
