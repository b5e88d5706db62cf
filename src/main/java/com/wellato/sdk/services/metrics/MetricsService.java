/*
 * Contract for sending app events: each carries a type and optional form, widget, flow tag and
 * metadata, and is buffered or sent at once according to the event config.
 */
package com.wellato.sdk.services.metrics;

import com.wellato.sdk.common.KonyException;

/**
 * Sends app events to the metrics server, buffered or at once.
 */
public interface MetricsService
{
	/**
	 * The implementation sends the constant's name as the event's type field, for example
	 * EVENT_TYPE_TOUCH.
	 */
	enum EventType
	{
		EVENT_TYPE_FORM_ENTRY, EVENT_TYPE_FORM_EXIT, EVENT_TYPE_GESTURE, EVENT_TYPE_CRASH, EVENT_TYPE_CUSTOM,
		EVENT_TYPE_ERROR, EVENT_TYPE_EXCEPTION, EVENT_TYPE_ORIENTATION, EVENT_TYPE_SERVICE_REQUEST,
		EVENT_TYPE_SERVICE_RESPONSE, EVENT_TYPE_TOUCH
	}

	enum EventConfigType
	{
		CONF_TYPE_BUFFER, CONF_TYPE_INSTANT
	}

	void sendEvent(EventType eventType, String subType, String formId, String widgetId, String flowTag,
	        String metaData);

	void setUserId(String userId);

	void setSessionId(String sessionId);

	void setFlowTag(String flowTag) throws KonyException;

	void clearFlowTag();

	/**
	 * The implementation rejects a flush count below 1, or a max count below the flush count.
	 */
	void setEventConfig(EventConfigType configType, int flushCount, int maxCount) throws KonyException;

	void flushEvents();

	void sendCustomMetrics(String groupId, Object data);

	void reportError(String errorCode, String errorType, String errorMessage, String errorDetails)
	        throws KonyException;

	void reportHandledException(String exceptionCode, String exceptionType, String exceptionMessage,
	        String exceptionDetails) throws KonyException;
}
