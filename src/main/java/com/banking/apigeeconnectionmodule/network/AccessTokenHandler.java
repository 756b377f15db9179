/*
 * Receives the Volley result of an access token request and reports it to the AccessTokenCallback
 * given to the constructor. onResponse reads the access_token field from a JSON string body and
 * passes it to callbackResponse, which delivers a non-empty token or signals an error.
 * onErrorResponse hands Volley failures to callbackError, which picks an error type from the HTTP
 * status. Every error path ends in the same argument-less onAccessTokenError call.
 */
package com.banking.apigeeconnectionmodule.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.banking.apigeeconnectionmodule.client.AccessTokenCallback;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector;
import com.google.android.gms.wearable.DataMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccessToken handler
 */
public final class AccessTokenHandler implements Response.ErrorListener, Response.Listener{

    /**
     * Only checked for null; a null context sends both the success and the failure path into their
     * error branches.
     */
    private Context context = null;
    private AccessTokenCallback callback = null;
    private DataMap pendingResponse = null;

    /**
     * Constructor of the AccessToken handler
     * @param context for the AccessToken handler
     * @param callback for the AccessToken handler
     */
    public AccessTokenHandler(Context context,AccessTokenCallback callback){
        this.context = context;
        this.callback = callback;

    }

    /**
     * Volley must deliver the body as a String, because only JSONException is caught around the
     * cast. A null response produces no callback at all.
     */
    @Override
    public final void onResponse(final Object response) {
        new StringBuilder("onResponse..response:").append(response);
        String token = null;
        if(response != null) {
            new StringBuilder("onResponse..response1:").append(response);
            try {
                JSONObject jsonObject = new JSONObject((String) response);
                // getString throws JSONException when the key is absent, leaving token null.
                token = jsonObject.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a parse failure too, with token still null, so that case is reported
            // as an error.
            callbackResponse(token);
        }
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        new StringBuilder("onErrorResponse..volleyError:").append(error);
        callbackError(error);
    }

    /**
     * Callback the success response
     * @param token access token to be sent back to consumer
     */
    private void callbackResponse(String token) {
        // Success needs a context, a callback and a token of at least one character; an
        // access_token value of length 0 takes the error branch.
        if(context != null && callback != null && token != null && token.length() > 0){
            callback.onAccessTokenReceived(token);
        }else{
            // the error callback takes no error type
            ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.UNAUTHORIZED_ACCESS;
            callback.onAccessTokenError();
        }
    }

    /**
     * Callback the error response
     * @param error to be sent back to consumer
     */
    private void callbackError(VolleyError error) {
        // A null context or null error falls to the else branch below with GENERIC_ERROR. For
        // example, a 404 reply reaches the default case, while status 0 is treated like 500.
        if(context != null && callback != null && error != null){
             // A missing networkResponse is reported as a timeout. Otherwise its statusCode picks
             // the type: 400 SERVER_DOWN, 401 UNAUTHORIZED_ACCESS, 403 FORBIDDEN_ACCESS, 500 or 0
             // DELAYED_RESPONSE, anything else GENERIC_ERROR.
             if(error.networkResponse == null) {
                 ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.TIMEOUT_ERROR;
                 callback.onAccessTokenError();
             }else {
                switch (error.networkResponse.statusCode) {
                    case 400: {
                        ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.SERVER_DOWN;
                        callback.onAccessTokenError();
                        break;
                    }

                    case 401: {
                        ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.UNAUTHORIZED_ACCESS;
                        callback.onAccessTokenError();
                        break;
                    }

                    case 403: {
                        ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.FORBIDDEN_ACCESS;
                        callback.onAccessTokenError();
                        break;
                    }

                    case 500:
                    case 0: {
                        ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.DELAYED_RESPONSE;
                        callback.onAccessTokenError();
                        break;
                    }

                    default: {
                        ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.GENERIC_ERROR;
                        callback.onAccessTokenError();
                    }
                }
            }
        }else{
            ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.GENERIC_ERROR;
            callback.onAccessTokenError();
        }
    }
}
