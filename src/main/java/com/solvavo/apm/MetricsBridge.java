/*
 * Exposes the SDK MetricsService to the JavaScript layer: each method taking Object[] reads its
 * arguments from index 1 onward, converts them, logs them in debug builds and calls the matching
 * service method. The constructor takes the KonyClient from a MetricsClientObject argument,
 * registers a KonyAPMListener and posts a DeferredInitTask to a Handler on the constructing
 * thread's looper. state is set from outside by MetricsClientObject; most calls do nothing unless
 * it is 1, while sendAutoEvent, isEventTracked and setEventTracking run in any state.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.util.Log;

import com.wellato.sdk.client.KonyClient;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.metrics.MetricsService;
import com.solvavo.android.JSONConverter;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ny0k.ListenerRegistry;
import ny0k.ValueConverter;

public final class MetricsBridge extends KonyJSObject
{
	/**
	 * Set by setJSObject from KonyJSVM.createPersistent, and disposed and zeroed by
	 * MetricsClientObject when that object's own handle is cleared; 0 means none is held.
	 */
	long                            persistentHandle    = 0;

    /**
     * A value of 1 enables the service calls; the value comes from MetricsClientObject through
     * setState.
     */
    private int                     state               = 0;

	private MetricsService          metricsService      = null;

	/**
	 * Replaced wholesale by setEventTracking, either with a LuaTable's list part or with null to
	 * track nothing; read by isEventTracked.
	 */
	private Vector                  trackedEvents       = null;		// tracked event types

	private KonyClient              client              = null;

	public Object                   attachedObject      = null;

	public Object                   attachedValue       = null;

	/**
	 * Static, so shared by every bridge: maps each bridge's JS handle (a Long) to whether its
	 * tracked list includes Crash, and this decides whether the crash reporter stays installed.
	 */
	private static Hashtable        trackingByHandle    = new Hashtable(2);

	private static Hashtable eventTypeMap           = null;		// maps the event type strings to the corresponding
																	// MetricsService tokens
	static {
		// Names not in this table map to null, which sendEvent and sendAutoEvent pass to the
		// service unchanged.
		eventTypeMap = new Hashtable(12);
		eventTypeMap.put("FormEntry",         MetricsService.EventType.EVENT_TYPE_FORM_ENTRY);
		eventTypeMap.put("FormExit",          MetricsService.EventType.EVENT_TYPE_FORM_EXIT);
		eventTypeMap.put("Gesture",           MetricsService.EventType.EVENT_TYPE_GESTURE);
		eventTypeMap.put("Crash",             MetricsService.EventType.EVENT_TYPE_CRASH);
		eventTypeMap.put("Custom",            MetricsService.EventType.EVENT_TYPE_CUSTOM);
		eventTypeMap.put("Error",             MetricsService.EventType.EVENT_TYPE_ERROR);
		eventTypeMap.put("HandledException",  MetricsService.EventType.EVENT_TYPE_EXCEPTION);
		eventTypeMap.put("Orientation",       MetricsService.EventType.EVENT_TYPE_ORIENTATION);
		eventTypeMap.put("ServiceRequest",    MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST);
		eventTypeMap.put("ServiceResponse",   MetricsService.EventType.EVENT_TYPE_SERVICE_RESPONSE);
		eventTypeMap.put("Touch",             MetricsService.EventType.EVENT_TYPE_TOUCH);
	}

	/*
	 * Constructor
	 */
	public MetricsBridge(Object[] args) throws Exception
	{
		try {
			// first argument is the client object, if specified
			if (args.length > 0 && args[0] instanceof MetricsClientObject) {
				client = ((MetricsClientObject) args[0]).client;
			}
			// obtain the SDK-layer metrics service object from the client
			metricsService = client.getMetricsService();

			// A null service is turned into an exception so the bridge is never built without one;
			// the catch below logs it in debug builds and rethrows it to the caller.
			if (metricsService == null) {
				if (KonyMain.debugEnabled) {
					Log.d("KonyAPMMetricsService",
					        "***************** Not Able to Create MetricsService Object ***********************");
				}
				throw new Exception("Not able to create SDK MetricsService Object");
			}

			// The listener is registered before the task is posted; the posted DeferredInitTask
			// runs later on that looper and passes this bridge to KonyAPMDispatcher.
			ListenerRegistry.register(new KonyAPMListener(this));
			/*
			 * post a deferred initialization message
			 */
			(new Handler()).post(new DeferredInitTask(this));
		} catch (Exception e) {
			if (KonyMain.debugEnabled) {
				e.printStackTrace();
			}
			throw e;
		}
	}

	/*
	 * Helper method to identify a known event type
	 */
	public static boolean isKnownEventType(String eventType)
	{
		// Only exact, case-sensitive keys of eventTypeMap count, and null is never known.
		return eventType != null && eventTypeMap.containsKey(eventType);
	}

	public final void clearFlowTag()
	{
		if (state == 1) {
			metricsService.clearFlowTag();
		}
	}

	public final void setState(int newstate)
	{
		state = newstate;
	}

	/*
	 * Sends the event described by a KonyAPMEvent and returns it to the pool afterwards.
	 */
	public final void sendAutoEvent(KonyAPMEvent event)
	{
		try {
			// There is no state check here, and any service failure is caught, so the listeners
			// below are still called and the event is still recycled.
			MetricsService.EventType eventType = (MetricsService.EventType) eventTypeMap.get(event.eventType);
			if (KonyMain.debugEnabled) {
				Log.d("KonyAPMMetricsService", "*****************sendEvent(Auto)***********************");
				Log.d("KonyAPMMetricsService", "event     =" + event.eventType);
				Log.d("KonyAPMMetricsService", "Sub event =" + event.subEventType);
				Log.d("KonyAPMMetricsService", "Widget ID =" + event.widgetId);
				Log.d("KonyAPMMetricsService", "Form ID   =" + event.formId);
				Log.d("KonyAPMMetricsService", "FlowTag   =" + event.flowTag);
				Log.d("KonyAPMMetricsService", "MetaInfo   =" + event.metaData);
				Log.d("KonyAPMMetricsService", "**************************************************");
			}
			metricsService.sendEvent(eventType, event.subEventType, event.formId, event.widgetId, event.flowTag,
			        event.metaData);
		} catch (Exception e1) {
			if (KonyMain.debugEnabled) {
				e1.printStackTrace();
			}
		}

		/*
		 * Forward the call to the registered listeners.
		 */
		if (KonyAPM.getListenerCount() > 0) {
			// Every listener sees the same event object, which is recycled right after, so a
			// listener must copy any field it needs later.
			Iterator    iter = KonyAPM.listeners.iterator();
			while (iter.hasNext()) {
				IKonyAPMProvider  mListener = (IKonyAPMProvider) iter.next();
				mListener.sendEvent(event);
			}
		}

		/*
		 * Return the KonyAPMEvent object to the pool
		 */
		if (event != null) {
			event.recycle();
		}
	}

	/*
	 * @param KonyJS Call Stack
	 */
	public final void setUserId(Object[] array)
	{
		Object oPtr = null;
		if (state == 1) {
			// Index 1 holds the user id; a shorter array or a null conversion sends null to both
			// the service and the listeners.
			if (array.length > 1) {
				oPtr = ValueConverter.convert(array[1], 2);
			}
			if (KonyMain.debugEnabled) {
				Log.d("KonyAPMMetricsService", "*****************setUserID***********************");
				Log.d("KonyAPMMetricsService", "UserId   =" + oPtr);
				Log.d("KonyAPMMetricsService", "**************************************************");
			}
			metricsService.setUserId(oPtr != null ? (String) oPtr : null);
			/*
			 * Forward the call to the registered listeners.
			 */
			if (KonyAPM.getListenerCount() > 0) {
				Iterator    iter = KonyAPM.listeners.iterator();
				while (iter.hasNext()) {
					IKonyAPMProvider  mListener = (IKonyAPMProvider) iter.next();
					mListener.setUserId(oPtr != null ? (String) oPtr : null);
				}
			}
		}
	}

	public final void flushEvents()
	{
		if (state == 1) {
			metricsService.flushEvents();
		}
	}

	/*
	 * @param KonyJS Call Stack
	 */
	public final void setEventFlowTag(Object[] array)
	{
		Object oPtr = null;
		if (state == 1) {
			// Same argument handling as setUserId, but the flow tag is not forwarded to listeners,
			// and a KonyException is printed even outside debug builds.
			if (array.length > 1) {
				oPtr = ValueConverter.convert(array[1], 2);
			}
			if (KonyMain.debugEnabled) {
				Log.d("KonyAPMMetricsService", "*****************setEventFlowTag***********************");
				Log.d("KonyAPMMetricsService", "FlowTag   =" + oPtr);
				Log.d("KonyAPMMetricsService", "**************************************************");
			}
			try {
				metricsService.setFlowTag(oPtr != null ? (String) oPtr : null);
			} catch (KonyException e) {
				e.printStackTrace();
			}
		}
	}

	public final boolean isEventTracked(String eventType)
	{
		String        iEventName    = null;

		if (trackedEvents != null) {
			if (eventType != null) {
				// Interning both sides lets == compare contents; for example, a tracked "Crash"
				// built at run time matches the literal "Crash". Every list element must be a
				// String.
				iEventName = eventType.intern();
				Iterator  iter   = trackedEvents.iterator();
				while (iter.hasNext()) {
					String  ielement = ((String) iter.next()).intern();
					if (ielement == iEventName) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public final void setEventConfig(Object[] array)
	{
		// Needs at least indexes 1 and 2; the defaults are buffered reporting, a flush count of 15
		// and a maximum of 1000.
		if (state == 1 && array.length >= 3) {
			MetricsService.EventConfigType reportMode = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
			int flushLimit = 15, maxLimit = 1000;
			Object oPtr = null;

			oPtr = ValueConverter.convert(array[1], 2);
			if (oPtr instanceof String) {
				// The mode string is matched ignoring case; any other value keeps buffered mode.
				if (((String) oPtr).equalsIgnoreCase("Instant")) {
					reportMode = MetricsService.EventConfigType.CONF_TYPE_INSTANT;
				} else if (((String) oPtr).equalsIgnoreCase("Buffer")) {
					reportMode = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
				}
			}
			oPtr = ValueConverter.convert(array[2], 1);
			if (oPtr != null) {
				// Numbers arrive as Double and are truncated; for example, 20.9 gives a flush
				// limit of 20.
				flushLimit = ((Double) oPtr).intValue();
			}
			// The maximum is optional; without index 3 the default of 1000 stays.
			oPtr = (array.length > 3 ? ValueConverter.convert(array[3], 1) : null);
			if (oPtr != null) {
				maxLimit = ((Double) oPtr).intValue();
			}
			if (KonyMain.debugEnabled) {
				Log.d("KonyAPMMetricsService", "*****************setEventConfig***********************");
				Log.d("KonyAPMMetricsService", "reportingmode   =" + array[1]);
				Log.d("KonyAPMMetricsService", "eventBufferAutoFlushCount   =" + array[2]);
				Log.d("KonyAPMMetricsService", "eventBufferMaxCount   =" + maxLimit);
				Log.d("KonyAPMMetricsService", "**************************************************");
			}
			try {
				metricsService.setEventConfig(reportMode, flushLimit, maxLimit);
			} catch (KonyException e) {
				if (KonyMain.debugEnabled) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * @param KonyJS Call Stack
	 */
	public final void sendEvent(Object[] array)
	{
		// Unlike sendAutoEvent, this path requires state 1 and returns early otherwise.
		if (state != 1) {
			if (KonyMain.debugEnabled) {
				Log.d("KonyAPMMetricsService", "%%%%%%% KONY APM not initialized %%%%%%%");
			}
			return;
		}

		String eventType = null, subType = null, formId = null, widgetId = null, flowTag = null, metaInfo = null;
		Object oPtr = null;

		// Indexes 1 to 6 are event type, sub type, form id, widget id, flow tag and metadata; each
		// missing or null one stays null.
		if (array.length > 1) {
			oPtr = ValueConverter.convert(array[1], 2);
			if (oPtr != null) {
				eventType = (String) oPtr;
			}
		}
		if (array.length > 2) {
			oPtr = ValueConverter.convert(array[2], 2);
			if (oPtr != null) {
				subType = (String) oPtr;
			}
		}
		if (array.length > 3) {
			oPtr = ValueConverter.convert(array[3], 2);
			if (oPtr != null) {
				formId = (String) oPtr;
			}
		}
		if (array.length > 4) {
			oPtr = ValueConverter.convert(array[4], 2);
			if (oPtr != null) {
				widgetId = (String) oPtr;
			}
		}
		if (array.length > 5) {
			oPtr = ValueConverter.convert(array[5], 2);
			if (oPtr != null) {
				flowTag = (String) oPtr;
			}
		}
		if (array.length > 6) {
			oPtr = ValueConverter.convert(array[6], 2);
			if (oPtr != null) {
				metaInfo = (String) oPtr;
			}
		}
		MetricsService.EventType apmEventType = (MetricsService.EventType) eventTypeMap.get(eventType);
		if (KonyMain.debugEnabled) {
			Log.d("KonyAPMMetricsService", "*****************sendEvent***********************");
			Log.d("KonyAPMMetricsService", "event     =" + eventType);
			Log.d("KonyAPMMetricsService", "Sub event =" + subType);
			Log.d("KonyAPMMetricsService", "Form ID   =" + formId);
			Log.d("KonyAPMMetricsService", "Widget ID =" + widgetId);
			Log.d("KonyAPMMetricsService", "FlowTag   =" + flowTag);
			Log.d("KonyAPMMetricsService", "MetaInfo   =" + metaInfo);
			Log.d("KonyAPMMetricsService", "**************************************************");
		}

		try {
			metricsService.sendEvent(apmEventType, subType, formId, widgetId, flowTag, metaInfo);
		} catch (Exception e1) {
			if (KonyMain.debugEnabled) {
				e1.printStackTrace();
			}
		}

		/*
		 * Forward the call to the registered listeners.
		 */
		if (KonyAPM.getListenerCount() > 0) {
			// A pooled event is built only when someone is listening; its formId is overwritten
			// with the caller's value instead of the one captured by obtain.
			KonyAPMEvent      event      = KonyAPMEvent.obtain(widgetId, eventType, subType);
			event.formId   = formId;
			event.flowTag  = flowTag;
			event.metaData = metaInfo;

			Iterator    iter = KonyAPM.listeners.iterator();
			while (iter.hasNext()) {
				IKonyAPMProvider  mListener = (IKonyAPMProvider) iter.next();
				mListener.sendEvent(event);
			}
			/*
			 * Return the KonyAPMEvent object to the pool
			 */
			event.recycle();
		}
	}

	public final void sendCustomMetrics(Object[] array)
	{
		if (state == 1) {
			String groupId = null;
			Object metricsData = null;

			// Nothing is sent unless both index 1 (group id) and index 2 (metrics data) are
			// present; LuaNil and null both become null.
			if (array.length < 3) {
				return;
			}
			if (array[1] == LuaNil.nil || array[1] == null) {
				groupId = null;
			}
			else {
				groupId = array[1].toString();
			}
			if (array[2] == LuaNil.nil || array[2] == null) {
				metricsData = null;
			}
			else {
				metricsData = array[2];
			}
			if (KonyMain.debugEnabled) {
				Log.d("KonyAPMMetricsService", "*****************sendCustomMetrics***********************");
				if (groupId != null) {
					Log.d("KonyAPMMetricsService", "GroupID =" + groupId);
				}
				else {
					Log.d("KonyAPMMetricsService", "GroupID = null");
				}

				if (metricsData != null) {
					Log.d("KonyAPMMetricsService", "custom metrics =" + metricsData);
				}
				else {
					Log.d("KonyAPMMetricsService", "custom metrics = null");
				}
				Log.d("KonyAPMMetricsService", "**************************************************");
			}
			try {
				if (metricsData instanceof LuaTable) {
					LuaTable tmpTbl = (LuaTable)metricsData;
					// A table with any list entries is sent as a JSON array of that list alone;
					// only a table with an empty list part is sent as a JSON object built from its
					// map.
					if (tmpTbl.list.size() > 0) {/*Array Table*/
						metricsData = JSONConverter.listToJSON(tmpTbl.list);
					}
					else {/*Key-Value Table*/
						metricsData = JSONConverter.mapToJSON(tmpTbl.map);
					}
				}
				metricsService.sendCustomMetrics(groupId, metricsData);
			} catch (Exception e1) {
				if (KonyMain.debugEnabled) {
					e1.printStackTrace();
				}
			}
		}
	}

	/*
	 * @param KonyJS Call Stack
	 */
	public final void reportError(Object[] array)
	{
		if (state == 1) {
			String errorCode = null, exceptionType = null, exceptionMsg = null, exceptionDetails = null;
			Object oPtr = null;

			// Indexes 1 to 4 are error code, type, message and details, each left null when
			// absent.
			if (array.length > 1) {
				oPtr = ValueConverter.convert(array[1], 2);
				if (oPtr != null) {
					errorCode = (String) oPtr;
				}
			}
			if (array.length > 2) {
				oPtr = ValueConverter.convert(array[2], 2);
				if (oPtr != null) {
					exceptionType = (String) oPtr;
				}
			}
			if (array.length > 3) {
				oPtr = ValueConverter.convert(array[3], 2);
				if (oPtr != null) {
					exceptionMsg = (String) oPtr;
				}
			}
			if (array.length > 4) {
				oPtr = ValueConverter.convert(array[4], 2);
				if (oPtr != null) {
					exceptionDetails = (String) oPtr;
				}
			}
			if (KonyMain.debugEnabled) {
				Log.d("KonyAPMMetricsService", "*****************reportError***********************");
				Log.d("KonyAPMMetricsService", "errorcode   =" + errorCode);
				Log.d("KonyAPMMetricsService", "errorType   =" + exceptionType);
				Log.d("KonyAPMMetricsService", "errorMessage   =" + exceptionMsg);
				Log.d("KonyAPMMetricsService", "errorDetails   =" + exceptionDetails);
				Log.d("KonyAPMMetricsService", "**************************************************");
			}
			try {
				metricsService.reportError(errorCode, exceptionType, exceptionMsg, exceptionDetails);
			} catch (KonyException e1) {
				if (KonyMain.debugEnabled) {
					e1.printStackTrace();
				}
			}
		}
	}

	/*
	 * @param KonyJS Call Stack
	 */
	public final void reportHandledException(Object[] array)
	{
		if (state == 1) {
			String exceptionCode = null, exceptionType = null, exceptionMsg = null, exceptionDetails = null;
			Object oPtr = null;

			// Same argument layout as reportError, but sent through reportHandledException
			// instead.
			if (array.length > 1) {
				oPtr = ValueConverter.convert(array[1], 2);
				if (oPtr != null) {
					exceptionCode = (String) oPtr;
				}
			}
			if (array.length > 2) {
				oPtr = ValueConverter.convert(array[2], 2);
				if (oPtr != null) {
					exceptionType = (String) oPtr;
				}
			}
			if (array.length > 3) {
				oPtr = ValueConverter.convert(array[3], 2);
				if (oPtr != null) {
					exceptionMsg = (String) oPtr;
				}
			}
			if (array.length > 4) {
				oPtr = ValueConverter.convert(array[4], 2);
				if (oPtr != null) {
					exceptionDetails = (String) oPtr;
				}
			}
			if (KonyMain.debugEnabled) {
				Log.d("KonyAPMMetricsService", "*****************reportHandledException***********************");
				Log.d("KonyAPMMetricsService", "exceptioncode   =" + exceptionCode);
				Log.d("KonyAPMMetricsService", "exceptionType   =" + exceptionType);
				Log.d("KonyAPMMetricsService", "exceptionMessage   =" + exceptionMsg);
				Log.d("KonyAPMMetricsService", "exceptionDetails   =" + exceptionDetails);
				Log.d("KonyAPMMetricsService", "**************************************************");
			}
			try {
				metricsService.reportHandledException(exceptionCode, exceptionType, exceptionMsg, exceptionDetails);
			} catch (KonyException e1) {
				if (KonyMain.debugEnabled) {
					e1.printStackTrace();
				}
			}
		}
	}

	public final void setEventTracking(Object[] array)
	{
		// This call can be made even when APM has not been initialized
		if (array[1] == LuaNil.nil || array[1] == null) {
			// A nil or null argument clears tracking; a value that is neither nil nor a LuaTable
			// leaves the previous list in place.
			trackedEvents = null;
		}
		else {
			if (array[1] instanceof LuaTable) {
				trackedEvents = ((LuaTable) array[1]).list;
			}
		}

		// Records this bridge's Crash choice under its JS handle, autoboxed to the Long that the
		// loop below expects.
		if (isEventTracked("Crash")) {
			trackingByHandle.put(getJSObject(), true);
		}
		else {
			trackingByHandle.put(getJSObject(), false);
		}

		boolean shouldTrack = false, mTrack = false;
		// The reporter stays installed while any bridge tracks Crash. For example, with bridge A
		// true and bridge B false it is installed, and once A turns false too it is uninstalled.
		for (Iterator iter = trackingByHandle.keySet().iterator(); iter.hasNext();) {
			Long jsObjHandle = (Long) iter.next();
			mTrack = ((Boolean) trackingByHandle.get(jsObjHandle)).booleanValue();
			shouldTrack = shouldTrack || mTrack;
		}

		if (shouldTrack) {
			KonyAPMCrashReporter.install();
		}
		else {
			KonyAPMCrashReporter.uninstall();
		}

		if (KonyMain.debugEnabled) {
			Log.d("KonyAPMMetricsService", "*****************setEventTracking***********************");
			Log.d("KonyAPMMetricsService", "Events   =" + trackedEvents);
			Log.d("KonyAPMMetricsService", "**************************************************");
		}
	}

	/*
	 * @param JSAPI call stack
	 */
	public final void setSessionId(Object[] array)
	{
		Object oPtr = null;
		if (state == 1) {
			if (array.length > 1) {
				oPtr = ValueConverter.convert(array[1], 2);
			}
			metricsService.setSessionId(oPtr != null ? (String) oPtr : null);

			// The session id also becomes the crash reporter's custom data, so a report written
			// after this carries it; a missing id clears it.
			KonyAPMCrashReporter.setCustomData(oPtr);
		}
	}

	/*
	 * KonyJS methods
	 */
	@Override
	public final void setJSObject(long HandlePtr) {
		// The old handle is read before the superclass replaces it, because clearing the handle to
		// 0 must drop the old handle's entry from trackingByHandle. A nonzero handle instead gets
		// a persistent reference stored for MetricsClientObject to dispose.
		long oldHandle = getJSObject();
		super.setJSObject(HandlePtr);
		if (HandlePtr != 0) {
			persistentHandle = KonyJSVM.createPersistent(HandlePtr);
		}
		else {
			trackingByHandle.remove(Long.valueOf(oldHandle));
		}
	}

}
