// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: where and how a
// network request goes.
package com.di.mobilesdk.network;

import com.android.volley.Request;

public class RequestConfig {

    private String url;
    private final HttpMethod method;
    private final Request.Priority priority;

    public RequestConfig(String url, HttpMethod method, Request.Priority priority) {
        this.url = url;
        this.method = method;
        this.priority = priority;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The Volley method number (Request.Method). */
    public int getMethod() {
        return method.volleyMethod;
    }

    public Request.Priority getPriority() {
        return priority;
    }
}
