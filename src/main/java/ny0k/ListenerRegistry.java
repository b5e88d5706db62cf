/*
 * Process-wide list of listeners, each called synchronously on the notifying thread in
 * registration order.
 */
package ny0k;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The runtime's events (form entry and exit, touches) go to every registered listener.
 */
public final class ListenerRegistry
{
	public interface Listener
	{
		void onEvent(String type, String subType, String widgetId);
	}

	/**
	 * Copy-on-write: notifyListeners iterates a snapshot, so registering during a notification is
	 * allowed and takes effect from the next one.
	 */
	private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public static void register(Listener listener)
	{
		listeners.add(listener);
	}

	public static void notifyListeners(String type, String subType, String widgetId)
	{
		for (Listener listener : listeners) {
			listener.onEvent(type, subType, widgetId);
		}
	}
}
