/*
 * Connects ListenerRegistry to one MetricsBridge: a tracked event type is wrapped in a
 * KonyAPMEvent on the caller's thread and handed to the dispatcher as message 15; untracked types
 * are ignored.
 */
package com.solvavo.apm;

import ny0k.ListenerRegistry;

/**
 * Sends the runtime's events that its bridge tracks, on the dispatcher's thread.
 */
final class KonyAPMListener implements ListenerRegistry.Listener
{
	private final MetricsBridge bridge;

	KonyAPMListener(MetricsBridge bridge)
	{
		this.bridge = bridge;
	}

	@Override
	public void onEvent(String type, String subType, String widgetId)
	{
		if (bridge.isEventTracked(type)) {
			KonyAPMDispatcher.dispatch(15, new Object[] { bridge, KonyAPMEvent.obtain(widgetId, type, subType) });
		}
	}
}
