/*
 * Executes the request on AsyncTask's background thread with a new DefaultHttpClient each time;
 * subclasses act on the result.
 */
package com.wellato.sdk.client;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Runs one request in the background. A 2xx JSON answer becomes the ServiceResponse; anything else
 * leaves the error body, or the failure, in mErrorResponse.
 */
abstract class RequestAsyncTask extends AsyncTask<Void, Void, ServiceResponse>
{
	protected String mErrorResponse = null;

	protected int statusCode = 0;

	private final HttpRequestBase mRequest;

	RequestAsyncTask(HttpRequestBase request)
	{
		mRequest = request;
	}

	@Override
	protected ServiceResponse doInBackground(Void... unused)
	{
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(mRequest);
			// statusCode stays 0 when execute throws, because it is set only once a response
			// arrives.
			statusCode = response.getStatusLine().getStatusCode();
			String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "";
			if (statusCode >= 200 && statusCode < 300) {
				// A 2xx body that is not JSON throws here and lands in the catch, leaving the 2xx
				// code in statusCode and null as the result.
				return new ServiceResponse(new JSONObject(body));
			}
			mErrorResponse = body;
		} catch (Exception e) {
			mErrorResponse = e.toString();
		} finally {
			// Runs on every path so the connections are released.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
