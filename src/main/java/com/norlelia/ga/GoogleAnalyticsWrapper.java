/*
 * Keeps one shared Google Analytics tracker for the app and sends screen-view and event hits
 * through it. startTrackerWithAccountID must succeed first, because it creates the tracker that
 * every trackInfo overload reads. Each method catches any exception, prints its message and
 * returns false, so callers learn of failure only from the boolean.
 */
package com.norlelia.ga;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvavo.android.KonyMain;

public class GoogleAnalyticsWrapper {

	private static Tracker tracker = null;

	/**
	 * Returns true only when the instance is configured and a tracker is created for trackingID; a
	 * later call replaces the shared tracker.
	 */
	public static boolean startTrackerWithAccountID(String trackingID, int dispatchPeriod) {
		boolean status = false;

		System.out.println("startTrackerWithAccountID()---> START ");
		try {
			GoogleAnalytics ga = GoogleAnalytics.getInstance(KonyMain.getAppContext());
			// Verbose logging
			ga.getLogger().setLogLevel(0);
			// The period is handed straight to the library as its local dispatch interval, in
			// seconds.
			ga.setLocalDispatchPeriod(dispatchPeriod);

			tracker = ga.newTracker(trackingID);

		} catch (Exception e) {
			System.out.println("startTrackerWithAccountID()---> Exception = " + e.getMessage());
			return status;
		}
		System.out.println("startTrackerWithAccountID()---> END ");

		status = true;

		return status;
	}

	public static boolean trackInfo(final String screenName) {

		boolean transactionStatus = false;

		// Send a screen view.
		try {
			// If no tracker was started, tracker is null, so this throws inside the try and the
			// method returns false.
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			transactionStatus =true;
		} catch (Exception e) {
			System.out.println("trackInfo()---> Exception = " + e.getMessage());
			return transactionStatus;
		}
		return transactionStatus;

	}

	public static boolean trackInfo(final String categoryValue, final String actionTaken, final String actionLabel, final int actionValue) {

		boolean transactionStatus = false;
		// Send an event
		try {
			tracker.send(new HitBuilders.EventBuilder().setCategory(categoryValue)
					.setAction(actionTaken)
					.setLabel(actionLabel)
					.setValue(actionValue)
					.build());
			transactionStatus = true;
		} catch (Exception e) {
			System.out.println("trackInfo()---> Exception = " + e.getMessage());
			return transactionStatus;
		}
		return transactionStatus;
	}

	public static boolean trackInfo(final String categoryValue, final String actionTaken, final String actionLabel, final String screenName) {

		boolean transactionStatus = false;

		// Send an event
		try {		
			// The screen name is set on the tracker itself, so it stays attached to later hits as
			// well, not only to this event, whose value is fixed at 0.
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.EventBuilder().setCategory(categoryValue)
					.setAction(actionTaken)
					.setLabel(actionLabel)
					.setValue(0)
					.build());
			transactionStatus = true;
		} catch (Exception e) {
			System.out.println("trackInfo()---> Exception = " + e.getMessage());
			return transactionStatus;
		}
		return transactionStatus;
	}



}
