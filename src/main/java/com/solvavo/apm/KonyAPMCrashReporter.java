/*
 * Turns uncaught Java exceptions into a serialized CrashReport stored in the app-private file
 * crashreport. install saves the current default handler and puts this class in its place.
 * uncaughtException then builds the report from the crashed thread and every other live thread,
 * writes it, and passes the exception on to the saved handler. loadCrashReport and
 * deleteCrashReport read and remove that same file. customData is shared static state that
 * MetricsBridge sets to the session id and that is copied into each report as text.
 */
package com.solvavo.apm;

import android.content.Context;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KonyAPMCrashReporter implements Thread.UncaughtExceptionHandler
{
	private static Thread.UncaughtExceptionHandler previousHandler = null;

	private static boolean installed = false;

	private static Object customData = null;

	private static String formatThreadTrace(Thread theThread, StackTraceElement[] trace)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Thread : " + theThread.getName() + "(ID = " + theThread.getId() + ", state = "
		              + theThread.getState().name() + ")\n");
		// Falls back to the thread's current stack when no trace is given.
		if (trace == null) {
			trace = theThread.getStackTrace();
		}
		for (int i = 0, n = trace.length; i < n; i++) {
			buffer.append(trace[i].toString() + "\n");
		}
		return buffer.toString();
	}

	public static void install()
	{
		// The installed flag makes repeated calls no-ops, so previousHandler keeps the handler
		// from before the first install rather than this reporter itself.
		if (!installed) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter());
			KonyJSVM.registerSignalHandler();
			installed = true;
		}
	}

	public static void setCustomData(Object data)
	{
		customData = data;
	}

	public static void uninstall()
	{
		// Restores the handler saved by install, if there was one, and clears the flag so a later
		// install saves the handler afresh.
		if (installed) {
			if (previousHandler != null) {
				Thread.setDefaultUncaughtExceptionHandler(previousHandler);
			}
			installed = false;
		}
	}

	public static CrashReport loadCrashReport()
	{
		FileInputStream    istream = null;
		ObjectInputStream  oIs     = null;
		CrashReport        report  = null;

		// Returns null both when no report file exists and when reading or deserializing fails for
		// any other reason; only the missing-file case is logged.
		try {
			istream = KonyMain.getAppContext().openFileInput("crashreport");
			oIs     = new ObjectInputStream(istream);

			report = (CrashReport) oIs.readObject();
		} catch (FileNotFoundException fe) {
			if (KonyMain.debugEnabled) {
				Log.d("KonyAPMCrashReporter", "******* No Pending Crash Report *********");
			}
		} catch (Exception e) {
		} finally {
			try {
				if (istream != null) {
					istream.close();
				}
			} catch (IOException e) {}
		}
		return report;
	}

	public static void deleteCrashReport()
	{
		try {
			File reportFile = new File(KonyMain.getAppContext().getFilesDir(), "crashreport");
			if (reportFile.exists()) {
				reportFile.delete();
			}
		} catch (Exception e) {}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread crashedThread, Throwable e)
	{
		StringBuffer crashReport = new StringBuffer();
		// For example, a java.lang.IllegalStateException with message "busy" gives the message
		// "java.lang.IllegalStateException: busy".
		String       className   = e.getClass().getPackage().getName() + "." + e.getClass().getSimpleName();
		String       message     = className + ": " + e.getMessage();
		crashReport.append(message + "\n");

		String stackTrace = formatThreadTrace(crashedThread, e.getStackTrace());
		crashReport.append(stackTrace + "\n");
		{
			Set        set  = Thread.getAllStackTraces().entrySet();
			Iterator   iter = set.iterator();
			Map.Entry  me   = null;

			while (iter.hasNext()) {
				me = (Map.Entry) iter.next();
				// The crashed thread was already written above with the exception's own trace, so
				// it is skipped here; the comparison is by identity.
				if (crashedThread != me.getKey()) {
					crashReport.append(formatThreadTrace((Thread) me.getKey(),
					                                     (StackTraceElement[]) me.getValue()));
					crashReport.append("\n");
				}
			}
		}

		if (KonyMain.debugEnabled) {
			Log.d("KonyAPMCrashReporter", "********** Crash report size = " + crashReport.length() * 2);
		}

		CrashReport       crashObject  = new CrashReport();
		crashObject.className  = className;
		crashObject.message    = message;
		crashObject.stackTrace = stackTrace;
		// customData is captured as text at crash time, so the report carries whatever value
		// setCustomData last received.
		crashObject.customData = (customData != null ? customData.toString() : null);
		crashObject.fullReport = crashReport.toString();
		if (KonyMain.getActivityContext() != null) {
			crashObject.formId = KonyMain.getActivityContext().getCurrentFormId();
		}

		FileOutputStream   foStream = null;
		ObjectOutputStream ooStream = null;

		try {
			// Opening without append replaces the file, so each crash overwrites the previous
			// report; write failures are swallowed so the chaining below still happens.
			foStream = KonyMain.getAppContext().openFileOutput("crashreport", Context.MODE_PRIVATE);
			ooStream = new ObjectOutputStream(foStream);
			ooStream.writeObject(crashObject);
			ooStream.flush();
			ooStream.close();
			foStream.close();
		} catch (Exception e2) {
			if (KonyMain.debugEnabled) {
				e2.printStackTrace();
			}
		}

		// Passing the exception on keeps the behavior of the handler that was in place before
		// install.
		if (previousHandler != null) {
			previousHandler.uncaughtException(crashedThread, e);
		}
	}
}
