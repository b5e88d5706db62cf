package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in (see GoogleAnalytics): builds the fields of an event or screen view hit.
 */
public class HitBuilders
{
	public static class EventBuilder
	{
		private final Map<String, String> fields = new HashMap<String, String>();

		public EventBuilder()
		{
			// Plain key names here; the real builder uses protocol parameter keys such as &t and
			// &ec.
			fields.put("hitType", "event");
		}

		public EventBuilder setCategory(String category)
		{
			fields.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			fields.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label)
		{
			fields.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value)
		{
			fields.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(fields);
		}
	}

	public static class ScreenViewBuilder
	{
		public Map<String, String> build()
		{
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("hitType", "screenview");
			return fields;
		}
	}
}
