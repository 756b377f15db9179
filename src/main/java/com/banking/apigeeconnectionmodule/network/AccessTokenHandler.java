package com.banking.apigeeconnectionmodule.network;

import android.content.Context;

import com.android.volley.n;
import com.android.volley.s;

import com.banking.apigeeconnectionmodule.connector.AccessTokenCallback;
import com.banking.apigeeconnectionmodule.connector.ApigeeConnector;
import com.google.android.gms.wearable.g;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccessToken handler
 */
public final class AccessTokenHandler implements n.a_2, n.b_2{

    /**
     * context is only checked for null; a null context sends every result, including a valid
     * token, to onAccessTokenError.
     */
    private Context context = null;
    private AccessTokenCallback callback = null;
    private g pendingResponse = null;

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
     * Success path. A null response produces no callback at all.
     */
    @Override
    public final void a(final Object response) {
        new StringBuilder("onResponse..response:").append(response);
        String token = null;
        if(response != null) {
            new StringBuilder("onResponse..response1:").append(response);
            try {
                // The response must be a String. Only JSONException is caught, which covers
                // malformed JSON and a missing "access_token" key; either leaves token null, so
                // the call below ends in onAccessTokenError.
                JSONObject jsonObject = new JSONObject((String) response);
                token = jsonObject.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackResponse(token);
        }
    }

    @Override
    public final void a(final s error) {
        new StringBuilder("onErrorResponse..volleyError:").append(error);
        callbackError(error);
    }

    /**
     * Callback the success response
     * @param token access token to be sent back to consumer
     */
    private void callbackResponse(String token) {
        // An empty token is treated as a failure, the same as a null one.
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
    private void callbackError(s error) {
        if(context != null && callback != null && error != null){
             // A missing error.a is reported as a timeout. Otherwise error.a.a picks the type: 400
             // SERVER_DOWN, 401 UNAUTHORIZED_ACCESS, 403 FORBIDDEN_ACCESS, 500 or 0
             // DELAYED_RESPONSE, anything else GENERIC_ERROR.
             if(error.a == null) {
                 ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.TIMEOUT_ERROR;
                 callback.onAccessTokenError();
             }else {
                switch (error.a.a) {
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
            // A null error or a null context lands here as GENERIC_ERROR.
            ApigeeConnector.ErrorType errorType = ApigeeConnector.ErrorType.GENERIC_ERROR;
            callback.onAccessTokenError();
        }
    }
}
