/*
 * Owns one background HandlerThread, started lazily by start and fed by dispatch, so APM sends
 * never block the caller. Messages are handled one at a time in arrival order: what 14 loads the
 * saved crash report and sends it through the given bridge, any other value sends args[1] through
 * it.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the APM work on its own thread. Message 14 carries a new bridge, which sends the pending
 * crash report; message 15 carries a bridge and the event that it sends.
 */
final class KonyAPMDispatcher
{
	private static Handler handler = null;

	static synchronized void start()
	{
		// Idempotent: later calls keep the first thread and handler.
		if (handler == null) {
			HandlerThread thread = new HandlerThread("KonyAPMDispatcher");
			thread.start();
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg)
				{
					Object[] args = (Object[]) msg.obj;
					MetricsBridge bridge = (MetricsBridge) args[0];
					if (msg.what == 14) {
						sendCrashReport(bridge);
					} else {
						bridge.sendAutoEvent((KonyAPMEvent) args[1]);
					}
				}
			};
		}
	}

	static synchronized void dispatch(int what, Object[] args)
	{
		// Before start has run, messages are dropped rather than queued.
		if (handler != null) {
			handler.obtainMessage(what, args).sendToTarget();
		}
	}

	private static void sendCrashReport(MetricsBridge bridge)
	{
		CrashReport report = KonyAPMCrashReporter.loadCrashReport();
		if (report != null) {
			try {
				KonyAPMEvent event = KonyAPMEvent.obtain("Crash", null);
				event.formId = report.formId;
				JSONObject metaData = new JSONObject();
				metaData.put("message", report.message);
				metaData.put("fullReport", report.fullReport);
				metaData.put("customData", report.customData);
				event.metaData = metaData.toString();
				bridge.sendAutoEvent(event);
			} catch (JSONException e) {
				// The report file stays in place, so a later bridge can try again.
				return;
			}
			// Deleted only after sendAutoEvent has returned, so a report is not lost when building
			// the event fails.
			KonyAPMCrashReporter.deleteCrashReport();
		}
	}
}
