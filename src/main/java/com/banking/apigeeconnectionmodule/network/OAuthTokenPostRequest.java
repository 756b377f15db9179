package com.banking.apigeeconnectionmodule.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.banking.apigeeconnectionmodule.client.AccessTokenCallback;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector.ErrorType;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * OAuthTokenPostRequest is responsible for acquiring a new OAUTH TOKEN
 * by posting the credentials to the given URL.
 */
public final class OAuthTokenPostRequest extends StringRequest {
    private String authToken, basicCredentials, transactionId, customerId, fiId, oauthScope, offeringId, extraValue;
    private AccessTokenCallback errorCallback;
    private final String userAgent;
    private Context context;

    public OAuthTokenPostRequest(final Context appContext, final String authCreds, final String authorToken, final String scope,
                                 final String url, final String fiIdentifier, final String txnId, final String offerId,
                                 final String custId, final String userAgent, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                 final AccessTokenCallback errorCb) {
        // Method code 1 is Volley's POST. The reply reaches the listener only if its di_tid echoes
        // txnId.
        super(1, url, listener, errorListener);
        this.context = appContext; this.authToken = null; this.basicCredentials = null; this.transactionId = null; this.customerId = null; this.fiId = null; this.oauthScope = null; this.offeringId = null; this.extraValue = null;
        this.authToken = authorToken; this.fiId =fiIdentifier; this.transactionId = txnId; this.customerId = custId; this.basicCredentials = authCreds; this.oauthScope = scope; this.errorCallback = errorCb; this.offeringId = offerId; this.userAgent = userAgent;
    }

    /**
     * Contains the Headers which need to be sent during the POST Operation
     * @return The Updated Headers data.
     * @throws AuthFailureError
     */

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // The Basic credentials are sent exactly as passed in, with no encoding applied here.
        params.put("Authorization", "Basic " + basicCredentials);
        params.put("originatingIp", "127.0.0.1");
        // Unlike the other requests, this date uses slashes and the IP header is named
        // originatingIp.
        params.put("date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        params.put("di_fiid", fiId);
        // The grant type and scope are sent as headers, not in the body.
        params.put("grant_type", "password");
        params.put("offering_id", offeringId);
        params.put("OAuth-Scope", oauthScope);
        params.put("di_tid", transactionId);
        params.put("di_ficustomer", customerId);
        params.put("User-Agent", userAgent);
        new StringBuilder("params:").append(params.toString());
        return params;
    }

    /**
     * Preparing the Body data in Byte Array format to be sent along with
     * POST Operation.
     * @return The Body Data converted to Array of Bytes.
     */

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            // A null token is stored back into the field as empty text. Because UTF-8 is always
            // supported, the catch is not reached and the body is never null.
            if(authToken == null) authToken = "";
            new StringBuilder("mAuth1Token:").append(authToken);
            body = authToken.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {}
        return body;
    }

    /**
     * Parsing Network Response to figure out if it was Successful or not
     * @return Response data along with its status either SUCCESS / ERROR.
     */

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> headerMapping = response.headers;
        new StringBuilder("parseNetworkResponse..headers:").append(headerMapping);
        String resTxnID = null;
        for (Map.Entry<String, String> entry : headerMapping.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue();
            // Header names are compared without regard to case, and the first di_tid header ends the
            // scan.
            if (key != null && key.equalsIgnoreCase("di_tid")) { resTxnID = value; break; }
            else { new StringBuilder("key, ").append(key).append(" value ").append(value); }
        }
        // A missing or different di_tid becomes an error whose status code is the ordinal of
        // GENERIC_ERROR, not an HTTP status. Reordering ErrorType changes the number the error
        // listener sees.
        return (resTxnID != null && resTxnID.equals(transactionId)) ? super.parseNetworkResponse(response) : Response.error(new VolleyError(new NetworkResponse(ErrorType.GENERIC_ERROR.ordinal(), null, null, false)));
    }
}
