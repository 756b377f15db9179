// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: the parts of a
// network request before it is built, and the queue it goes on.
package com.di.mobilesdk.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import java.util.Map;

public class RequestBuilder {

    public final RequestConfig config;
    public final RequestQueue queue;
    public String userAgent;
    public Map<String, String> headers;
    public Map<String, String> params;
    public String body;
    public String contentType;
    public Object tag;
    public int timeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    public int maxRetries = DefaultRetryPolicy.DEFAULT_MAX_RETRIES;
    public float backoffMultiplier = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
    public boolean shouldCache;

    public RequestBuilder(RequestConfig config, RequestQueue queue) {
        this.config = config;
        this.queue = queue;
    }
}
