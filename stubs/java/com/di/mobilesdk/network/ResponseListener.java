// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: the caller's side of
// a network request: reads the raw answer (on the network thread), then gets the result or the
// error on the main thread.
package com.di.mobilesdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public interface ResponseListener<T> {

    T parseNetworkResponse(NetworkResponse response);

    void handleSuccessResponse(T result);

    void handleErrorResponse(VolleyError error);
}
