/*
 * Request-building steps a service runs before posting: URL and method, content type, headers and
 * body.
 */
package com.wellato.sdk.client;

import java.util.Map;

import org.apache.http.Header;

interface BaseService
{
	void setRequest(String url, String method);

	void setContentType(String contentType);

	void setHeaders(Header[] headers);

	void setHttpHeaders(Map headers);

	void setBodyParameters(Object jsonObject);

	Header[] addHeaders(int flagType, String authToken);
}
