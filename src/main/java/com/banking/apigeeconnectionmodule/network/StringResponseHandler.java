/*
 * Turns the outcome of a Volley string request into ResultCallback calls. The response body is
 * ignored, and success calls onSuccess with no data. Errors are mapped to an ErrorType from the
 * HTTP status.
 */
package com.banking.apigeeconnectionmodule.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.banking.apigeeconnectionmodule.client.ApigeeConnector.ErrorType;
import com.banking.apigeeconnectionmodule.client.ResultCallback;

/**
 * StringResponseHandler -> Response handler for String based Responses.
 */
public final class StringResponseHandler implements Response.ErrorListener, Response.Listener<String> {
    private ResultCallback callback;

    public StringResponseHandler(final ResultCallback resultCallback) {
        callback = resultCallback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (callback != null) {
            if(volleyError == null) { callback.onError(ErrorType.GENERIC_ERROR); }
            else if(volleyError.networkResponse == null) { callback.onError(ErrorType.TIMEOUT_ERROR); }
            else {
                // For example, 0 and 500 give DELAYED_RESPONSE, and an unlisted code such as 404
                // gives GENERIC_ERROR.
                switch (volleyError.networkResponse.statusCode) {
                    case 0:
                    case 500: callback.onError(ErrorType.DELAYED_RESPONSE); break;
                    case 401: case 403 : callback.onError(ErrorType.FORBIDDEN_ACCESS); break;
                    case 400 : callback.onError(ErrorType.SERVER_DOWN); break;
                    default : callback.onError(ErrorType.GENERIC_ERROR); break;
                }
            }
        }
    }


    @Override
    public void onResponse(String response) {
        // A failing success callback is reported as a generic error
        if(response != null) { try { callback.onSuccess(); return; } catch (Exception e) {} }
        // This line is reached when the response is null or onSuccess threw. The return above
        // keeps a normal success from also reporting an error.
        callback.onError(ErrorType.GENERIC_ERROR);
    }
}
