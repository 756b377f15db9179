// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: a Volley request
// whose answer a ResponseListener reads, with the headers, body or form parameters, user agent and
// retry policy set on it.
package com.di.mobilesdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SdkRequest<T> extends Request<T> {

    private final ResponseListener<T> listener;
    private final Priority priority;
    public Map<String, String> headers;
    public Map<String, String> params;
    public String body;
    public String contentType;
    public Object tag;
    public RetryPolicy retryPolicy;
    public boolean shouldCache;
    private String userAgent;

    public SdkRequest(RequestConfig config, final ResponseListener<T> listener) {
        super(config.getMethod(), config.getUrl(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.handleErrorResponse(error);
            }
        });
        this.listener = listener;
        this.priority = config.getPriority();
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> all = new HashMap<>();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    all.put(header.getKey(), header.getValue());
                }
            }
        }
        if (userAgent != null) {
            all.put("User-Agent", userAgent);
        }
        return all;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        return body != null ? body.getBytes(StandardCharsets.UTF_8) : super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return contentType != null ? contentType : super.getBodyContentType();
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy != null ? retryPolicy : super.getRetryPolicy();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return Response.success(listener.parseNetworkResponse(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        listener.handleSuccessResponse(response);
    }
}
