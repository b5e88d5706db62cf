/*
 * Starts the launcher activity named in the app's manifest, then builds a metrics client whose
 * service doc points at a local MetricsServer, sends one Custom event through the bridge and
 * flushes it. The result arrives asynchronously, so the code polls until the server has taken a
 * request or about five seconds pass, prints what it got and stops the server.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.apm.MetricsBridge;
import com.solvavo.apm.MetricsClientObject;
import com.solvavo.vm.LuaTable;

import metricsserver.MetricsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app's launcher activity from its manifest and plays the script's part
 * once, sending one event to a metrics server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("launching " + launch.getComponent().getClassName());
		// The class name comes from the launch intent's component, so whichever activity the
		// manifest marks as launcher is built and taken through setup.
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
		        .setup();

		MetricsServer server = new MetricsServer(0);
		MetricsClientObject client = new MetricsClientObject();
		LuaTable serviceDoc = new LuaTable();
		serviceDoc.map.put("metricsUrl", server.url());
		client.initClient(new Object[] { null, "example-app-key", "example-secret", serviceDoc });
		MetricsBridge bridge = (MetricsBridge) client.getMetricsBridge();
		bridge.sendEvent(new Object[] { null, "Custom", "started", "HomeForm", "startButton" });
		bridge.flushEvents();
		// At most 500 rounds of 10 ms each; every round runs the main looper's queued tasks so
		// that callbacks posted there can complete.
		for (int i = 0; i < 500 && server.taken.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println(server.taken.isEmpty() ? "the metrics server received nothing"
		        : "the metrics server received " + server.taken.size() + " request(s); first events: "
		                + server.taken.get(0).body.getJSONArray("events"));
		server.stop();
	}
}
