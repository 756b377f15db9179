package com.banking.apigee;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector;

/**
 * Hands out connectors to the quick-balance gateway; they share one Volley queue. The demo
 * user ("DEMO_MODE") is served by the gateway named in the resources like any other user, so
 * both modes get the same connector.
 */
public final class ApigeeServiceFactory {

    private static RequestQueue requestQueue;

    private ApigeeServiceFactory() {
    }

    public static synchronized ApigeeConnector create(String mode, Context context) {
        if (requestQueue == null && context != null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return new ApigeeConnector(requestQueue);
    }
}
