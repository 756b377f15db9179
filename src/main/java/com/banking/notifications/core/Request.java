package com.banking.notifications.core;

import com.banking.notifications.listeners.RequestListener;

import java.util.Map;

/**
 * One request to the alerts service: its address, headers and XML body, and who hears the answer.
 * The id is given by whoever tracks the request.
 */
public abstract class Request {
    public int id;
    public final RequestType type;
    public final String url;
    public final Map<String, String> headers;
    public final RequestListener listener;

    protected Request(RequestType type, String url, Map<String, String> headers, RequestListener listener) {
        this.type = type;
        this.url = url;
        this.headers = headers;
        this.listener = listener;
    }

    /** The HTTP method: GET unless the request sends a body. */
    public String getMethod() {
        return "GET";
    }

    /** The XML sent, or null for none. */
    public String getBody() throws Exception {
        return null;
    }

    @Override
    public String toString() {
        return type + " #" + id + " " + getMethod() + " " + url;
    }
}
