// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: the HTTP methods of
// its network requests, as Volley numbers them.
package com.di.mobilesdk.network;

import com.android.volley.Request;

public enum HttpMethod {
    GET(Request.Method.GET), POST(Request.Method.POST), PUT(Request.Method.PUT), DELETE(Request.Method.DELETE);

    final int volleyMethod;

    HttpMethod(int volleyMethod) {
        this.volleyMethod = volleyMethod;
    }
}
