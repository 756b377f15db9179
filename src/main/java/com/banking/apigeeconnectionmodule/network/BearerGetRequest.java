package com.banking.apigeeconnectionmodule.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.banking.apigeeconnectionmodule.client.ApigeeConnector.ErrorType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * BearerGetRequest performs the GET operation to retrieve data from the given URL
 * along with a set of parameter values, and verifies that the response carries
 * the same Transaction ID.
 */

public final class BearerGetRequest extends StringRequest {
    private String transactionId, customerId, sessionId, accessToken, offeringId, fiId;
    private final String userAgent; private Context context;

    public BearerGetRequest(final Context context, final String sessionId, final String transactionId, final String offeringId,
                            final String accessToken, final String url, final String customerId,
                            final String fiId, final String userAgent, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Method code 0 is Volley's GET. The body reaches the listener only when the response
        // echoes this transaction ID.
        super(0, url, listener, errorListener);
        this.context = context;
        this.sessionId = sessionId; this.transactionId = transactionId; this.offeringId = offeringId; this.accessToken = accessToken;
        this.customerId = customerId; this.fiId = fiId; this.userAgent = userAgent;

    }

    /**
     * Contains the Headers which need to be sent during the GET Operation
     * @return The Updated Headers data.
     * @throws AuthFailureError
     */

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Authorization", "Bearer " + accessToken);
        params.put("di_ficustomer", customerId);
        params.put("di_tid", transactionId);
        // The originating IP is always the loopback address, not the device's own address.
        params.put("originating_ip", "127.0.0.1");
        // The date uses the device's default time zone and locale, and it is taken fresh on each
        // getHeaders call.
        params.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("di_fiid", fiId);
        params.put("offering_id", offeringId);
        params.put("User-Agent", userAgent);
        new StringBuilder("Params:").append(params.toString());
        return params;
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
        // GENERIC_ERROR, not an HTTP status, so reordering ErrorType changes it.
        return (resTxnID != null && resTxnID.equals(transactionId)) ? super.parseNetworkResponse(response) : Response.error(new VolleyError(new NetworkResponse(ErrorType.GENERIC_ERROR.ordinal(), null, null, false)));
    }
}
