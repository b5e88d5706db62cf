/*
 * Outcome of a posted request: parsed JSON, or an error with its status code.
 */
package com.wellato.sdk.client;

import org.json.JSONObject;

interface ServiceCallback
{
	void onSuccess(JSONObject response);

	void onFailure(Object error, int statusCode);
}
