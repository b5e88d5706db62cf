/*
 * Carries one APM event's fields to the metrics service and to registered IKonyAPMProvider
 * listeners, reusing instances through a shared thread-safe pool of up to 30. obtain takes a
 * pooled or new instance and stamps the current form id. recycle clears every field and returns
 * the instance to the pool, after which the caller must not touch it because the pool may hand it
 * out again.
 */
package com.solvavo.apm;

import android.support.v4.util.Pools;

import com.solvavo.android.KonyMain;

public class KonyAPMEvent
{
	public String eventType;

	public String subEventType;

	public String formId;

	public String widgetId;

	public String flowTag;

	public String metaData;

	public Object target;

	private static final Pools.SynchronizedPool eventPool = new Pools.SynchronizedPool(30);

	private KonyAPMEvent()
	{
	}

	public static KonyAPMEvent obtain()
	{
		KonyAPMEvent event = (KonyAPMEvent) eventPool.acquire();
		if (event == null) {
			event = new KonyAPMEvent();
		}
		/*
		 * NOTE : The current form is captured when the event is obtained
		 */
		event.formId = (KonyMain.getActivityContext() != null ? KonyMain.getCurrentFormId() : null);
		return event;
	}

	public static KonyAPMEvent obtain(String evtType, String subType)
	{
		KonyAPMEvent  event = KonyAPMEvent.obtain();
		event.eventType     = evtType;
		event.subEventType  = subType;
		return event;
	}

	public static KonyAPMEvent obtain(String widgetId, String evtType, String subType)
	{
		KonyAPMEvent  event = KonyAPMEvent.obtain();
		event.widgetId      = widgetId;
		event.eventType     = evtType;
		event.subEventType  = subType;
		return event;
	}

	public void recycle()
	{
		eventType    = null;
		subEventType = null;
		formId       = null;
		widgetId     = null;
		flowTag      = null;
		metaData     = null;
		target       = null;
		// When the pool already holds 30 events the released instance is not kept.
		eventPool.release(this);
	}
}
