package com.banking.apigeeconnectionmodule.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.banking.apigeeconnectionmodule.client.ApigeeConnector.ErrorType;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * PutJsonRequest is responsible for PUT Operation (Updating Records)
 to the given URL along with a set of parameter values.
 *
 */
public final class PutJsonRequest extends StringRequest {
    /**
     * These values are kept as given and read again on every getHeaders and getBody call.
     */
    private final String transactionId, offeringId, accessToken, customerId, fiId, userAgent , body ;

    public PutJsonRequest(String transactionId, String offeringId, String accessToken, String url, String customerId,
                          String fiId, String userAgent, Response.Listener<String> listener, Response.ErrorListener errorListener, final String body) {
        // Method code 2 is Volley's PUT. The listener gets the body only when the response echoes
        // this request's transaction ID.
        super(2, url, listener, errorListener);
        this.transactionId = transactionId;
        this.offeringId = offeringId;
        this.accessToken = accessToken;
        this.customerId = customerId;
        this.fiId = fiId;
        this.userAgent = userAgent;
        this.body = body;
    }

    /**
     * Contains the Headers which need to be passed during the PUT Operation
     * @return The Updated Headers data.
     * @throws AuthFailureError
     */

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Authorization", "Bearer " + accessToken);
        params.put("di_ficustomer", customerId);
        params.put("di_tid", transactionId);
        params.put("originating_ip", "127.0.0.1");
        // This uses the device's default time zone and locale, and each call to getHeaders stamps
        // the current time.
        params.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("di_fiid", fiId);
        params.put("offering_id", offeringId);
        params.put("User-Agent", userAgent);
        return params;
    }

    /**
     * Preparing the Body data in Byte Array format to be sent along with
     * PUT Operation.
     * @return The Body Data converted to Array of Bytes.
     * @throws AuthFailureError
     */

    @Override
    public byte[] getBody() throws AuthFailureError { try { return body.getBytes("UTF-8"); } catch (UnsupportedEncodingException uee) { throw new AuthFailureError("Invalid character set", uee); } }

    /**
     * Overriding the default Content-Type for our PUT request.
     * @return "application/json".
     */

    @Override
    public String getBodyContentType() { return "application/json"; }

    /**
     * Parsing Network Response to figure out if it was Successful or not
     * @return Response data along with its status either SUCCESS / ERROR.
     */

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String resTxnID = null; Map<String, String> headerMapping = response.headers;
        for (Map.Entry<String, String> entry : headerMapping.entrySet()) {
            String key = entry.getKey(); String value = entry.getValue();
            // Header names are compared without regard to case, and the first di_tid header ends the
            // scan.
            if (key != null && key.equalsIgnoreCase("di_tid")) { resTxnID = value; break; }
        }
        // A missing or different di_tid turns the reply into an error. The error's status code is
        // the ordinal of GENERIC_ERROR, not an HTTP status, so reordering ErrorType changes the
        // number the error listener switches on.
        return (resTxnID != null && resTxnID.equals(transactionId)) ? super.parseNetworkResponse(response) : Response.error(new VolleyError(new NetworkResponse(ErrorType.GENERIC_ERROR.ordinal(), null, null, false)));
    }
}
