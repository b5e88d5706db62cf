/*
 * Robolectric tests of widget touch handling, chart layout and analytics hits, each run on an
 * activity from Harness.start. Gesture timing is driven by advancing the main looper's clock, and
 * analytics hits are read back from ShadowLog.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.datavisualization.chartInterfacejson.KGLChartInterfaceJson;
import com.norlelia.ga.GoogleAnalyticsWrapper;
import com.solvavo.android.KonyMain;
import com.solvavo.apm.Harness;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	private KonyMain app;

	@Before
	public void setUp() throws Exception
	{
		app = Harness.start();
	}

	/**
	 * Sends a down event, advances the main looper by pressMillis so that any long-press timeout
	 * can fire, then sends an up event at the matching event time.
	 */
	private static void touch(View view, long pressMillis)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pressMillis));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + pressMillis, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void tapsAndLongTapsRunTheirHandlersOnlyWhenAllowed()
	{
		final List<String> calls = new ArrayList<String>();
		View view = new View(app);
		UiWidget widget = new UiWidget(view, "w1");
		widget.setOnTap(v -> calls.add("tap"));
		// Trace: this touch records tap; once disabled, the short touch records nothing; the 2000
		// ms press has no long handler yet; with one set it records long; once cleared nothing.
		// Disabling taps does not block long taps.
		touch(view, 50);
		widget.setEnabled(false);
		touch(view, 50);
		touch(view, 2000);
		widget.setOnLongTap(v -> calls.add("long") );
		touch(view, 2000);
		widget.setOnLongTap(null);
		touch(view, 2000);
		assertEquals("[tap, long]", calls.toString());
	}

	@Test
	public void chartTakesItsShareOfTheScreenUnlessItsHeightIsSet() throws Exception
	{
		ChartContainer chart = new ChartContainer(app, new KGLChartInterfaceJson("{\"chartHeight\":50}"), "c1");
		chart.setMargins(new int[] { 1, 2, 3, 4 });
		chart.setPaddingValues(new int[] { 5, 6, 7, 8 });
		chart.build();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Half of the longer screen side less 100, so the chartHeight of 50 in the JSON does not
		// set the height.
		int expected = (int) ((Math.max(dm.heightPixels, dm.widthPixels) - 100) * 0.5f);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chart.getLayoutParams();
		assertEquals(expected, params.height);
		// The margin and padding arrays give the top value second: 2 and 6 here.
		assertEquals(2, params.topMargin);
		assertEquals(6, chart.getPaddingTop());
		assertEquals(1, chart.getChildCount());
		// The preferred height comes back as raw double bits.
		assertEquals(200.0, Double.longBitsToDouble(chart.getPreferredHeight()), 0);

		ChartContainer fixed = new ChartContainer(app, new KGLChartInterfaceJson("{\"chartHeight\":50}"), "c2");
		fixed.disableAutoHeight();
		fixed.setMatchHeight(true);
		fixed.build();
		// -1 is LayoutParams.MATCH_PARENT: with auto height off, match height fills the parent.
		assertEquals(-1, fixed.getLayoutParams().height);
	}

	@Test
	public void analyticsHitsCarryTrackerScreenAndEventFields()
	{
		// Before a tracker is started trackInfo fails and logs no hit, which is why exactly three
		// hits are expected.
		assertFalse(GoogleAnalyticsWrapper.trackInfo("Home"));
		assertTrue(GoogleAnalyticsWrapper.startTrackerWithAccountID("UA-1", 10));
		assertTrue(GoogleAnalyticsWrapper.trackInfo("Home"));
		assertTrue(GoogleAnalyticsWrapper.trackInfo("shop", "buy", "cart", 3));
		assertTrue(GoogleAnalyticsWrapper.trackInfo("shop", "view", "list", "Catalog"));
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			if (item.msg.startsWith("hit ")) {
				hits.add(item.msg);
			}
		}
		assertEquals(3, hits.size());
		assertTrue(hits.get(0), hits.get(0).contains("hitType=screenview") && hits.get(0).contains("screenName=Home"));
		// The event hit carries the screen name from the earlier screen view; the four-string form
		// names its own screen.
		assertTrue(hits.get(1), hits.get(1).contains("trackingId=UA-1") && hits.get(1).contains("screenName=Home")
		        && hits.get(1).contains("action=buy") && hits.get(1).contains("value=3"));
		assertTrue(hits.get(2), hits.get(2).contains("screenName=Catalog") && hits.get(2).contains("label=list"));
	}
}
