/*
 * Tracks whether the app is in the foreground by listening to activity lifecycle callbacks, and
 * writes buffered metric events to storage when an activity stops or is destroyed. init registers
 * a single instance on the Application, the get variants reuse or create it, and the no-argument
 * get throws until one of them has run. A pause schedules a delayed check and a resume cancels it,
 * so moving between activities within CHECK_DELAY reports no background transition.
 */
package com.wellato.sdk.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is used to determine application's status(whether it is in foreground/background)
 * 
 *
 */
@SuppressLint("NewApi")
class ApplicationStatus implements Application.ActivityLifecycleCallbacks {
    /**
     * Milliseconds between a pause and the check that decides the app has gone to the background.
     */
    public static final long CHECK_DELAY = 500;

    public static final String TAG = ApplicationStatus.class.getName();

    private static ApplicationStatus instance;

    /**
     * Registers callbacks only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static ApplicationStatus init(Application application){
        if (instance == null){
            instance = new ApplicationStatus();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ApplicationStatus get(Application application){
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    public static ApplicationStatus get(Context ctx){
        if (instance == null) {
            // Only an Application can register lifecycle callbacks, so any other kind of
            // application context raises IllegalStateException.
            Context appCtx = ctx.getApplicationContext();
            if (appCtx instanceof Application) {
                init((Application)appCtx);
            } else {
                throw new IllegalStateException("Foreground is not initialised and " +
                        "cannot obtain the Application object");
            }
        }
        return instance;
    }

    public static ApplicationStatus get(){
        if (instance==null){
            throw new IllegalStateException("Foreground is not initialised - invoke " +
                    "at least once with parameterised init/get");
        }
        return instance;
    }

    /**
     * Both start true, so the first resume logs still foreground and notifies no listener.
     */
    private boolean foreground = true, paused = true;

    /**
     * The Handler takes the looper of the thread that builds the instance, so init must run on a
     * thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();

    private Runnable check;

    /**
     * Used to determine application's status(whether it is in foreground/background)
     */
    public interface Listener {
        public void onBecameForeground();
        public void onBecameBackground();

    }

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * breaking the loop.
     */
    public List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() { return !foreground; }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancelling the pending check here means that a pause of activity A followed by a resume
        // of activity B within 500 ms never counts as going to the background.
        if (check != null) {
            handler.removeCallbacks(check);
        }

        if (wasBackground){
            KonyLogger.i(TAG, "went foreground");
            for (Listener l : listeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    KonyLogger.e(TAG, "Listener threw exception!", exc);
                }
            }
        } else {
            KonyLogger.i(TAG, "still foreground");
        }
    }

    public void onActivityPaused(Activity activity) {
        paused = true;

        if (check != null) {
            handler.removeCallbacks(check);
        }

        handler.postDelayed(check = new Runnable(){
            public void run() {
                // Fires the background event only if nothing resumed since the pause and the app
                // is not already marked as in the background.
                if (foreground && paused) {
                    foreground = false;
                    KonyLogger.i(TAG, "went background");
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            KonyLogger.e(TAG, "Listener threw exception!", exc);
                        }
                    }
                } else {
                    KonyLogger.i(TAG, "still foreground");
                }
            }
        }, CHECK_DELAY);
    }

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
	}

	public void onActivityStarted(Activity activity) {
		
	}

	public void onActivityStopped(Activity activity) {
		saveAllEventsInStorage();
		
	}
	
    private void saveAllEventsInStorage(){
        // Appends the in-memory buffer to the list already stored under customevents (3 stored
        // plus 2 buffered gives 5), then rewrites both keys; the stored count comes from the
        // metrics counter, not from the list size.
        Vector<Hashtable> eventsToStore = (Vector)KonyClient.getStorageManager().getItem("customevents");
        if(eventsToStore==null){
            eventsToStore = new Vector<Hashtable>();
        }
        for(int i=0;i<MetricsUtility.eventBuffer.size();i++) {
            Hashtable eventhash = MetricsUtility.eventBuffer.elementAt(i);
            eventsToStore.add(eventhash);
        }
        KonyClient.getStorageManager().removeItem("customevents");
        KonyClient.getStorageManager().removeItem("customeventscount");
        KonyClient.getStorageManager().storeItem("customevents", eventsToStore);
        KonyClient.getStorageManager().storeItem("customeventscount", new Integer(MetricsUtility.eventsInStorage));
        // Clearing both buffers after storing means a second call, such as stop followed by
        // destroy, does not add the same events twice.
        MetricsUtility.tempEvents.clear();
        MetricsUtility.eventBuffer.clear();
    }

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}

	public void onActivityDestroyed(Activity activity) {
        saveAllEventsInStorage();
	}

}
