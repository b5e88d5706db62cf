package com.solvavo.vmintf;

import com.solvavo.js.api.KonyJSObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the binding to the script engine, which is not part of this project. It makes the
 * Java objects behind script classes, hands out handles and pins them while persistent handles
 * are held; when the last pin goes, it collects the object and tells it with setJSObject(0).
 */
public final class KonyJSVM
{
	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	private static final Map<Long, KonyJSObject> pinned = new HashMap<Long, KonyJSObject>();

	private static final Map<Long, KonyJSObject> objects = new HashMap<Long, KonyJSObject>();

	private static long nextHandle = 1;

	public static synchronized void bindClass(String scriptClass, Class<?> javaClass)
	{
		classes.put(scriptClass, javaClass);
	}

	public static KonyJSObject createJSObject(String scriptClass, Object[] args)
	{
		try {
			KonyJSObject object = (KonyJSObject) classes.get(scriptClass)
			        .getConstructor(Object[].class).newInstance((Object) args);
			long handle;
			synchronized (KonyJSVM.class) {
				handle = nextHandle++;
				objects.put(handle, object);
			}
			object.setJSObject(handle);
			return object;
		} catch (Exception e) {
			return null;
		}
	}

	public static synchronized long createPersistent(long handle)
	{
		long persistent = nextHandle++;
		pinned.put(persistent, objects.get(handle));
		return persistent;
	}

	public static void disposePersistent(long persistent)
	{
		KonyJSObject object;
		synchronized (KonyJSVM.class) {
			object = pinned.remove(persistent);
			if (object == null || pinned.containsValue(object)) {
				return;
			}
			objects.values().remove(object);
		}
		object.setJSObject(0);
	}

	public static void registerSignalHandler()
	{
		// No native signals to catch on this host.
	}
}
