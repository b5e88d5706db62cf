/*
 * Drives the metrics path end to end. Each test gets a fresh app and server from the harness and
 * builds a client and bridge the way a script would. It records events through the bridge and
 * waits until the background send reaches the server. It then checks the posted JSON, the
 * in-memory buffers and the storage file.
 */
package com.wellato.sdk.client;

import static com.solvavo.apm.Harness.bridge;
import static com.solvavo.apm.Harness.client;
import static com.solvavo.apm.Harness.event;
import static com.solvavo.apm.Harness.server;
import static com.solvavo.apm.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.solvavo.apm.Harness;
import com.solvavo.apm.MetricsBridge;
import com.solvavo.apm.MetricsClientObject;

import java.util.Hashtable;

import metricsserver.MetricsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetricsServiceTest
{
	private KonyMain app;

	@Before
	public void setUp() throws Exception
	{
		app = Harness.start();
	}

	@Test
	public void eventsArriveWithKeysIdsFlowTagAndClientParams() throws Exception
	{
		MetricsClientObject client = client(server.url());
		Hashtable params = new Hashtable();
		params.put("channel", "mobile");
		client.setClientParams(params);
		MetricsBridge bridge = bridge(client);
		bridge.setUserId(new Object[] { null, "Zoë-7" });
		bridge.setSessionId(new Object[] { null, "session-3" });
		bridge.setEventFlowTag(new Object[] { null, "checkout" });
		bridge.sendEvent(new Object[] { null, "Custom", "sub", "Form1", "btn1" });
		bridge.reportError(new Object[] { null, "E1", "Net", "timeout", "none" });
		bridge.flushEvents();
		waitFor(() -> server.taken.size() == 1);

		// Key and secret are the ones passed to initClient in Harness.client and arrive as request
		// headers.
		MetricsServer.Taken taken = server.taken.get(0);
		assertEquals("key-1", taken.appKey);
		assertEquals("secret-1", taken.appSecret);
		assertEquals("mobile", taken.body.getString("channel"));
		JSONObject event = event("EVENT_TYPE_CUSTOM");
		assertEquals("Zoë-7", event.getString("userId"));
		assertEquals("session-3", event.getString("sessionId"));
		assertEquals("checkout", event.getString("flowTag"));
		assertEquals("btn1", event.getString("widgetId"));
		// metaData arrives as a JSON string, so it is parsed again to read the message.
		assertEquals("timeout", new JSONObject(event("EVENT_TYPE_ERROR").getString("metaData")).getString("message"));
	}

	@Test
	public void instantSendsAtOnceAndBufferAtFlushCount() throws Exception
	{
		MetricsBridge bridge = bridge(client(server.url()));
		bridge.setEventConfig(new Object[] { null, "Instant", 1.0 });
		bridge.sendEvent(new Object[] { null, "Touch" });
		waitFor(() -> server.taken.size() == 1);

		bridge.setEventConfig(new Object[] { null, "Buffer", 0.0, 5.0 });  // rejected: Instant stays
		bridge.sendEvent(new Object[] { null, "Touch" });
		waitFor(() -> server.taken.size() == 2);

		bridge.setEventConfig(new Object[] { null, "Buffer", 2.0 });
		bridge.sendEvent(new Object[] { null, "Touch" });
		// Waits 200 ms to show that one buffered event is not sent while the flush count of 2 is
		// unmet.
		Thread.sleep(200);
		assertEquals(2, server.taken.size());
		bridge.sendEvent(new Object[] { null, "Gesture" });
		waitFor(() -> server.taken.size() == 3);
		// The third request carries both Touch and Gesture, sent once the second event reached the
		// count.
		assertEquals(2, server.taken.get(2).body.getJSONArray("events").length());
	}

	@Test
	public void eventsSavedWhenTheActivityStopsGoWithTheNextFlush() throws Exception
	{
		MetricsBridge bridge = bridge(client(server.url()));
		bridge.sendEvent(new Object[] { null, "FormExit" });
		// After the stop the events are no longer in eventBuffer; the later flush still delivers
		// them, and the customevents file goes away.
		Harness.activity.pause().stop();
		assertTrue(MetricsUtility.eventBuffer.isEmpty());

		bridge.flushEvents();
		waitFor(() -> event("EVENT_TYPE_FORM_EXIT") != null);
		// Once sent, the storage file is deleted and the stored count is back to 0.
		waitFor(() -> !app.getFileStreamPath("customevents").exists());
		assertEquals(0, MetricsUtility.eventsInStorage);
	}

	@Test
	public void refusedSendKeepsItsEventsForTheNextFlush() throws Exception
	{
		int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/.*", "$1"));
		server.stop();
		MetricsBridge bridge = bridge(client(server.url()));
		bridge.sendEvent(new Object[] { null, "Orientation" });
		bridge.flushEvents();
		// After the refused send the event must be back in eventBuffer and tempEvents empty, ready
		// for the next flush.
		waitFor(() -> MetricsUtility.tempEvents.isEmpty() && MetricsUtility.eventBuffer.size() == 1);

		// Binds the same port, so the client's unchanged url reaches it, and Harness.events reads
		// this new server.
		server = new MetricsServer(port);
		bridge.flushEvents();
		waitFor(() -> event("EVENT_TYPE_ORIENTATION") != null);
	}

	@Test
	public void serviceDocWithoutUrlGivesNoBridge()
	{
		assertNull(client(null).getMetricsBridge());
		assertFalse(server.taken.size() > 0);
	}
}
