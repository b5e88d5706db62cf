/*
 * Builds each event as a Hashtable of its non-null fields plus a timestamp, appends it to the
 * shared MetricsUtility buffer and posts the buffer when the mode or count demands. flushEvents
 * moves the buffer into tempEvents, puts any events read back from storage ahead of it, and posts
 * them as the events array of a payload merged with clientParams; the answer either forgets the
 * batch and the stored events, or puts the batch back at the front of the buffer. All buffer
 * access holds this object's lock, and KonyClient must have been initialized so that the storage
 * manager exists.
 */
package com.wellato.sdk.client;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.metrics.MetricsService;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buffers events and posts them to the metrics server. The buffer is sent at the flush count, or at
 * once in Instant mode; past the max count the oldest event is dropped.
 */
final class MetricsServiceImpl extends BaseServiceImpl implements MetricsService, ApplicationStatus.Listener
{
	private final String url;

	Hashtable clientParams = null;

	/**
	 * Session-wide values copied into every later event; a null leaves the field out.
	 */
	private String userId = null, sessionId = null, flowTag = null;

	private EventConfigType reportMode = EventConfigType.CONF_TYPE_BUFFER;

	/**
	 * Defaults until setEventConfig: post at 15 buffered events, keep at most 1000.
	 */
	private int flushCount = 15, maxCount = 1000;

	MetricsServiceImpl(String url)
	{
		this.url = url;
	}

	private static void put(Hashtable event, String key, Object value)
	{
		// Hashtable rejects null values, so absent fields are skipped rather than stored.
		if (value != null) {
			event.put(key, value);
		}
	}

	private Hashtable event(EventType eventType, String subType, String formId, String widgetId, String tag,
	        String metaData)
	{
		Hashtable event = new Hashtable();
		put(event, "type", eventType != null ? eventType.name() : null);
		put(event, "subType", subType);
		put(event, "formId", formId);
		put(event, "widgetId", widgetId);
		// A per-event tag wins over the flow tag set with setFlowTag.
		put(event, "flowTag", tag != null ? tag : flowTag);
		put(event, "metaData", metaData);
		put(event, "userId", userId);
		put(event, "sessionId", sessionId);
		event.put("timestamp", Long.valueOf(System.currentTimeMillis()));
		return event;
	}

	private synchronized void queue(Hashtable event)
	{
		MetricsUtility.eventBuffer.add(event);
		MetricsUtility.eventsInStorage++;
		// Example with maxCount 3: a fourth add makes the size 4, index 0 goes and the count drops
		// back; only one entry is dropped per call.
		if (MetricsUtility.eventBuffer.size() > maxCount) {
			MetricsUtility.eventBuffer.remove(0);
			MetricsUtility.eventsInStorage--;
		}
		// Example with the defaults: the 15th buffered event triggers a post, while in Instant
		// mode every event does. flushEvents is synchronized on this object too, so the nested
		// call re-enters the held lock.
		if (reportMode == EventConfigType.CONF_TYPE_INSTANT || MetricsUtility.eventBuffer.size() >= flushCount) {
			flushEvents();
		}
	}

	@Override
	public void sendEvent(EventType eventType, String subType, String formId, String widgetId, String tag,
	        String metaData)
	{
		queue(event(eventType, subType, formId, widgetId, tag, metaData));
	}

	@Override
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	@Override
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	@Override
	public void setFlowTag(String flowTag) throws KonyException
	{
		this.flowTag = flowTag;
	}

	@Override
	public void clearFlowTag()
	{
		flowTag = null;
	}

	@Override
	public synchronized void setEventConfig(EventConfigType configType, int flushCount, int maxCount)
	        throws KonyException
	{
		// Example: flush count 0, or flush count 10 with max count 5, throws and leaves the old
		// settings in place.
		if (flushCount < 1 || maxCount < flushCount) {
			throw new KonyException("Invalid event config: flush count " + flushCount + ", max count " + maxCount);
		}
		this.reportMode = configType;
		this.flushCount = flushCount;
		this.maxCount = maxCount;
	}

	/**
	 * Sends the stored events and the buffer in one request. The buffer's events wait in tempEvents
	 * until the answer, and go back to the front of the buffer when the request fails.
	 */
	@Override
	public synchronized void flushEvents()
	{
		// Events saved under customevents are sent again with every flush until a request
		// succeeds.
		Vector stored = (Vector) KonyClient.getStorageManager().getItem("customevents");
		final Vector<Hashtable> batch = new Vector<Hashtable>(MetricsUtility.eventBuffer);
		MetricsUtility.eventBuffer.clear();
		// Held aside rather than dropped, so a failed request can return them.
		MetricsUtility.tempEvents.addAll(batch);
		JSONArray events = new JSONArray();
		if (stored != null) {
			for (Object event : stored) {
				events.put(new JSONObject((Hashtable) event));
			}
		}
		for (Hashtable event : batch) {
			events.put(new JSONObject(event));
		}
		// With nothing stored and nothing buffered, no request is made.
		if (events.length() == 0) {
			return;
		}
		try {
			// clientParams become top-level fields of the payload next to events.
			JSONObject payload = clientParams != null ? new JSONObject(clientParams) : new JSONObject();
			payload.put("events", events);
			setRequest(url, "POST");
			setHeaders(addHeaders(1, null));
			setBodyParameters(payload);
		} catch (JSONException e) {
			KonyLogger.printStackTrace(e);
			return;
		}
		postRequest(new ServiceCallback() {
			@Override
			public void onSuccess(JSONObject response)
			{
				synchronized (MetricsServiceImpl.this) {
					// Only this batch is removed; events queued meanwhile stay in the buffer.
					MetricsUtility.tempEvents.removeAll(batch);
					KonyClient.getStorageManager().removeItem("customevents");
					KonyClient.getStorageManager().removeItem("customeventscount");
					MetricsUtility.eventsInStorage = 0;
				}
			}

			@Override
			public void onFailure(Object error, int statusCode)
			{
				synchronized (MetricsServiceImpl.this) {
					// Puts the batch back ahead of newer events so their order is kept; when none
					// of it was still in tempEvents, nothing is restored.
					if (MetricsUtility.tempEvents.removeAll(batch)) {
						MetricsUtility.eventBuffer.addAll(0, batch);
					}
				}
			}
		});
	}

	@Override
	public void sendCustomMetrics(String groupId, Object data)
	{
		Hashtable event = event(EventType.EVENT_TYPE_CUSTOM, null, null, null, null,
		        data != null ? data.toString() : null);
		put(event, "groupId", groupId);
		queue(event);
	}

	private void report(EventType eventType, String code, String type, String message, String details)
	        throws KonyException
	{
		try {
			// The four values go into one JSON string that is sent as the event's metaData.
			JSONObject metaData = new JSONObject();
			metaData.put("code", code);
			metaData.put("type", type);
			metaData.put("message", message);
			metaData.put("details", details);
			sendEvent(eventType, null, null, null, null, metaData.toString());
		} catch (JSONException e) {
			throw new KonyException(e.getMessage());
		}
	}

	@Override
	public void reportError(String errorCode, String errorType, String errorMessage, String errorDetails)
	        throws KonyException
	{
		report(EventType.EVENT_TYPE_ERROR, errorCode, errorType, errorMessage, errorDetails);
	}

	@Override
	public void reportHandledException(String exceptionCode, String exceptionType, String exceptionMessage,
	        String exceptionDetails) throws KonyException
	{
		report(EventType.EVENT_TYPE_EXCEPTION, exceptionCode, exceptionType, exceptionMessage, exceptionDetails);
	}

	@Override
	public void onBecameBackground()
	{
		// Both app state changes post whatever is pending.
		flushEvents();
	}

	@Override
	public void onBecameForeground()
	{
		flushEvents();
	}
}
