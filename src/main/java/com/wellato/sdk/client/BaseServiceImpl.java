/*
 * Builds one Apache HTTP request step by step, sends it asynchronously and returns the JSON result
 * or an error through a ServiceCallback. setRequest must be called first, because the header, body
 * and send methods all act on the request it creates. setContentType must come before
 * setBodyParameters to choose how the body is encoded. addHeaders only builds header arrays and
 * does not touch the request, so its result has to be passed to setHeaders.
 */
package com.wellato.sdk.client;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * This is the BaseService Implementation class
 */
abstract class BaseServiceImpl implements BaseService {
    private static String TAG = "BaseServiceImpl";
    private HttpRequestBase mRequest;
    /**
     * Decides the body encoding only; it is not sent as a header by itself.
     */
    private String mContentType = "application/json";

    @Override
    public void setRequest(String url, String method) {

        // Method names are matched exactly and case-sensitively; any other value leaves the
        // previous request, or null, in place.
        if ("POST".equals(method)) {
            mRequest = new HttpPost(url);

        } else if ("GET".equals(method)) {
            mRequest = new HttpGet(url);

        } else if ("DELETE".equals(method)) {
            mRequest = new HttpDelete(url);
        }
    }

    @Override
    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    @Override
    public void setHeaders(Header[] headers) {
        // Replaces every header already on the request with the given array.
        mRequest.setHeaders(headers);
    }

    @Override
    public void setHttpHeaders(Map headers) {
        if (headers != null && headers.size() > 0) {
            for (Object key : headers.keySet()) {
                // Keys and values must be strings; setHeader replaces an existing header with the
                // same name.
                mRequest.setHeader((String)key, (String) headers.get(key));
            }
        }

    }

    @Override
    public void setBodyParameters(Object jsonObject) {
        if (jsonObject != null) {
            try {
                if (KonyLogger.isLoggable("KonySdk", Log.DEBUG)) {
                    KonyLogger.d(TAG, "Request Parameters : " + jsonObject.toString());
                }

                // JSON mode sends the object's toString() as UTF-8 text, and form mode expects a
                // list of name-value pairs; for any other content type no body is set. The cast
                // requires a request that carries a body, as POST does.
                if ("application/json".equals(mContentType)) {
                    ((HttpEntityEnclosingRequestBase) mRequest).setEntity(new StringEntity(
                            jsonObject.toString(), "UTF-8"));
                } else if ("application/x-www-form-urlencoded".equals(mContentType)) {
                    ((HttpEntityEnclosingRequestBase) mRequest).setEntity(new UrlEncodedFormEntity((List) jsonObject, "UTF-8"));
                }

            } catch (UnsupportedEncodingException e) {
                KonyLogger.printStackTrace(e);
            }
        }
    }

    protected void postRequest(final ServiceCallback serviceCallBack) {

        new RequestAsyncTask(mRequest) {
            @Override
            protected void onPostExecute(ServiceResponse serviceResponse) {

                // Success needs both no error from the task and a non-null response; otherwise
                // onFailure gets the task's error and status code, so it receives a null error
                // when only the response is missing.
                if (mErrorResponse == null && serviceResponse != null) {
                    JSONObject response = serviceResponse.getContent();
                    serviceCallBack.onSuccess(response);
                } else {
                    if (KonyLogger.isLoggable("KonySdk", Log.ERROR)) {
                        KonyLogger.e(BaseServiceImpl.TAG, "Failure Response :" + mErrorResponse + "status code : " + statusCode);
                    }
                    serviceCallBack.onFailure(mErrorResponse, statusCode);
                }
            }
        }.execute();

    }

    /**
     * Get the Headers based on the flag type.
     *
     * @param flagType   is an integer flag selecting the set of headers (1, 2 or 3)
     * @param authToken  - is an String parameter for Authorization Header
     * @return headers - Returns headers based on the flag condition, or null for an unknown flag.
     */
    @Override
    public Header[] addHeaders(int flagType, String authToken) {
        Header[] headers = null;

        // Flag 1 gives four headers (app key, app secret, JSON content type, request id), and flag
        // 2 adds the Authorization token for five. Flag 3 gives three, sending the token under a
        // different header name with a form content type. Any other flag returns null, and each
        // call generates a fresh request id.
        switch (flagType) {
            case 1:
                headers = new Header[] {
                        new BasicHeader("X-Kony-App-Key",
                                KonySettings.appConfiguration.get("appkey")),
                        new BasicHeader("X-Kony-App-Secret",
                                KonySettings.appConfiguration.get("appsecret")),
                        new BasicHeader("Content-Type", "application/json"),
                        new BasicHeader("X-Kony-RequestId", KonyUtil.generateUUID())};

                break;
            case 2:
                headers = new Header[] {
                        new BasicHeader("X-Kony-App-Key",
                                KonySettings.appConfiguration.get("appkey")),
                        new BasicHeader("X-Kony-App-Secret",
                                KonySettings.appConfiguration.get("appsecret")),
                        new BasicHeader("Content-Type", "application/json"),
                        new BasicHeader("Authorization", authToken),
                        new BasicHeader("X-Kony-RequestId", KonyUtil.generateUUID())};
                break;
            case 3:
                headers = new Header[] { new BasicHeader("X-Kony-Authorization", authToken),
                        new BasicHeader("Content-Type", "application/x-www-form-urlencoded"),
                        new BasicHeader("X-Kony-RequestId", KonyUtil.generateUUID())};

                break;
            default:

        }
        return headers;
    }

}
