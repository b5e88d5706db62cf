/*
 * Receives every APM event and user id change; an event object can be reused after sendEvent
 * returns.
 */
package com.solvavo.apm;

/**
 * An app's own APM provider, registered with KonyAPM.registerListener. It must not keep the event
 * past sendEvent.
 */
public interface IKonyAPMProvider
{
	void sendEvent(KonyAPMEvent event);

	void setUserId(String userId);
}
