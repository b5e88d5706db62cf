/*
 * Each test calls start first: by reflection it empties the static collections of the listener
 * registry, the metrics utility and the bridge, zeroes the stored-event count, and drops the
 * status singleton and the crash reporter, then makes a new server and activity. The other helpers
 * build script-style arguments and clients, run the main looper, and read back what the server
 * recorded.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import metricsserver.MetricsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app and a metrics server stand-in for each test, after clearing the runtime's static
 * state, which outlives a test's application under Robolectric.
 */
public final class Harness
{
	public static ActivityController<KonyMain> activity;

	public static MetricsServer server;

	public static KonyMain start() throws Exception
	{
		for (String name : new String[] { "ny0k.ListenerRegistry.listeners", "com.wellato.sdk.client.MetricsUtility.eventBuffer", "com.wellato.sdk.client.MetricsUtility.tempEvents" }) {
			((Collection) field(name).get(null)).clear();
		}
		((Map) field("com.solvavo.apm.MetricsBridge.trackingByHandle").get(null)).clear();
		field("com.wellato.sdk.client.MetricsUtility.eventsInStorage").set(null, 0);
		field("com.wellato.sdk.client.ApplicationStatus.instance").set(null, null);
		KonyAPM.listeners = null;
		KonyAPMCrashReporter.uninstall();
		// Null only before the first start; the server of the last test is stopped before a new
		// one is made.
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the system choose a free port, which url() then reports.
		server = new MetricsServer(0);
		// Built after the reset, so the app starts on cleared state.
		activity = Robolectric.buildActivity(KonyMain.class).setup();
		return activity.get();
	}

	/**
	 * For "a.b.C.f" it splits at the last dot into class a.b.C and field f; only fields declared
	 * in that class itself are found.
	 */
	static Field field(String name) throws Exception
	{
		int dot = name.lastIndexOf('.');
		Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
		field.setAccessible(true);
		return field;
	}

	public static LuaTable table(Object... list)
	{
		LuaTable table = new LuaTable();
		table.list.addAll(Arrays.asList(list));
		return table;
	}

	/** A client initialised as a script would, with the service doc pointing at url (or none). */
	public static MetricsClientObject client(String url)
	{
		MetricsClientObject client = new MetricsClientObject();
		LuaTable doc = new LuaTable();
		if (url != null) {
			doc.map.put("metricsUrl", url);
		}
		client.initClient(new Object[] { null, "key-1", "secret-1", doc });
		return client;
	}

	public static MetricsBridge bridge(MetricsClientObject client)
	{
		MetricsBridge bridge = (MetricsBridge) client.getMetricsBridge();
		shadowOf(Looper.getMainLooper()).idle();
		return bridge;
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round; the
		// assert then fails the test if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Every event that the server stand-in took so far. */
	public static List<JSONObject> events()
	{
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (MetricsServer.Taken taken : server.taken) {
			// A body without an events array gives null and adds nothing.
			JSONArray array = taken.body.optJSONArray("events");
			for (int i = 0; array != null && i < array.length(); i++) {
				events.add(array.optJSONObject(i));
			}
		}
		return events;
	}

	/**
	 * First match in arrival order, or null.
	 */
	public static JSONObject event(String type)
	{
		for (JSONObject event : events()) {
			if (type.equals(event.optString("type"))) {
				return event;
			}
		}
		return null;
	}
}
