/*
 * Immutable holder for the parsed JSON body of a successful response.
 */
package com.wellato.sdk.client;

import org.json.JSONObject;

class ServiceResponse
{
	private final JSONObject content;

	ServiceResponse(JSONObject content)
	{
		this.content = content;
	}

	JSONObject getContent()
	{
		return content;
	}
}
