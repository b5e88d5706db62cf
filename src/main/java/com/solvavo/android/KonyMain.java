/*
 * Holds process-wide statics that the runtime reads: the application and activity from the latest
 * onCreate, and the id of the form on screen. showForm updates that id and fires FormExit and
 * FormEntry through ListenerRegistry.
 */
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.solvavo.apm.MetricsBridge;
import com.solvavo.vmintf.KonyJSVM;

import ny0k.ListenerRegistry;

/**
 * The app's activity. It keeps the contexts that the runtime reads and the form on screen.
 */
public class KonyMain extends Activity
{
	public static boolean debugEnabled = false;

	private static Context appContext = null;

	private static KonyMain activityContext = null;

	private static String currentFormId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		activityContext = this;
		// Hands MetricsBridge to KonyJSVM under its script-side name each time an activity is
		// created.
		KonyJSVM.bindClass("kony.internal.sdk.MetricsService", MetricsBridge.class);
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static KonyMain getActivityContext()
	{
		return activityContext;
	}

	public static String getCurrentFormId()
	{
		return currentFormId;
	}

	/**
	 * Called when the app shows a form: the old form is left, the new one entered.
	 */
	public static void showForm(String formId)
	{
		// The first form shown has nothing to exit, so only FormEntry fires; listeners still read
		// the old id during FormExit because the field changes afterwards.
		if (currentFormId != null) {
			ListenerRegistry.notifyListeners("FormExit", null, null);
		}
		currentFormId = formId;
		ListenerRegistry.notifyListeners("FormEntry", null, null);
	}
}
