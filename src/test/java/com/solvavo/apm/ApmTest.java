/*
 * Robolectric tests of the APM layer against the MetricsServer from Harness: provider callbacks,
 * tracking of runtime events through the dispatcher, and crash reporting across bridges. Sends
 * happen on the dispatcher thread, so the assertions wait with waitFor.
 */
package com.solvavo.apm;

import static com.solvavo.apm.Harness.bridge;
import static com.solvavo.apm.Harness.client;
import static com.solvavo.apm.Harness.event;
import static com.solvavo.apm.Harness.server;
import static com.solvavo.apm.Harness.table;
import static com.solvavo.apm.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.UiWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApmTest
{
	private KonyMain app;

	@Before
	public void setUp() throws Exception
	{
		app = Harness.start();
	}

	@Test
	public void providerGetsEventsAndUserIdsUntilUnregistered()
	{
		final List<String> seen = new ArrayList<String>();
		IKonyAPMProvider provider = new IKonyAPMProvider() {
			public void sendEvent(KonyAPMEvent event) { seen.add(event.eventType + "/" + event.formId + "/" + event.target); event.target = this; }
			public void setUserId(String userId) { seen.add("user " + userId); }
		};
		KonyAPM.registerListener(provider);
		MetricsBridge bridge = bridge(client(server.url()));
		bridge.setUserId(new Object[] { null, "u1" });
		bridge.sendEvent(new Object[] { null, "Custom", null, "Form1" });
		bridge.sendEvent(new Object[] { null, "Touch", null, "Form2" });  // gets the recycled event
		KonyAPM.unregisterListener(provider);
		bridge.sendEvent(new Object[] { null, "Error" });
		// Each event shows a null target although the provider set one, so a reused event is
		// cleared; the Error event sent after unregistering never arrives.
		assertEquals("[user u1, Custom/Form1/null, Touch/Form2/null]", seen.toString());
	}

	@Test
	public void trackedTouchAndFormEntryReachTheServerAndUntrackedDont() throws Exception
	{
		MetricsBridge bridge = bridge(client(server.url()));
		// Only Touch and FormEntry are tracked, so the FormExit fired by the second showForm must
		// not be sent.
		bridge.setEventTracking(new Object[] { null, table("Touch", "FormEntry") });
		View view = new View(app);
		new UiWidget(view, "button1");
		long now = SystemClock.uptimeMillis();
		// A press on a widget without a tap handler still notifies Touch.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		KonyMain.showForm("Form1");
		KonyMain.showForm("Form2");

		// Flushes on each poll because tracked events reach the buffer asynchronously: one touch
		// and two form entries make three.
		waitFor(() -> {
			bridge.flushEvents();
			return Harness.events().size() >= 3;
		});
		assertEquals("button1", event("EVENT_TYPE_TOUCH").getString("widgetId"));
		assertEquals("Form1", event("EVENT_TYPE_FORM_ENTRY").getString("formId"));
		assertNull(event("EVENT_TYPE_FORM_EXIT"));
	}

	@Test
	public void crashIsReportedOnceByTheNextBridgeAndTheReporterGoesWithTheLastVote() throws Exception
	{
		// A no-op default handler installed first, so the end of the test can check that it comes
		// back.
		Thread.UncaughtExceptionHandler platform = (thread, e) -> { };
		Thread.setDefaultUncaughtExceptionHandler(platform);
		MetricsClientObject client = client(server.url());
		MetricsBridge bridge = bridge(client);
		bridge.setSessionId(new Object[] { null, "session-9" });
		// Tracking Crash makes the bridge install KonyAPMCrashReporter as the default handler.
		bridge.setEventTracking(new Object[] { null, table("Crash") });
		Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(reporter instanceof KonyAPMCrashReporter);
		// Called directly, so the report is saved to the crashreport file without any thread
		// dying.
		reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File report = new File(app.getFilesDir(), "crashreport");
		assertTrue(report.exists());

		client.setJSObject(0);  // the script drops the client: its bridge is collected
		// The new bridge sends the saved report and deletes its file, which waitFor observes.
		MetricsBridge next = bridge(client);
		waitFor(() -> !report.exists());
		next.flushEvents();
		waitFor(() -> event("EVENT_TYPE_CRASH") != null);
		JSONObject metaData = new JSONObject(event("EVENT_TYPE_CRASH").getString("metaData"));
		// The session id set on the first bridge is what the report carries as customData.
		assertEquals("session-9", metaData.getString("customData"));
		assertTrue(metaData.getString("message").contains("boom"));

		next.setEventTracking(new Object[] { null, table("Touch") });
		// Once no bridge tracks Crash, the default handler is again the one installed at the
		// start.
		assertEquals(platform, Thread.getDefaultUncaughtExceptionHandler());
	}
}
