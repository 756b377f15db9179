package com.banking.utils;

import com.banking.R;
import com.banking.exceptions.RequestException;

import java.util.Map;

/**
 * Addresses and signed headers of the requests to the bank's single-sign-on services (the alerts
 * service): the address is the service path on the bank's server, the headers those of
 * AppUtils.buildSsoHeaders.
 */
public final class SsoHeaders {
    private SsoHeaders() {
    }

    /** The headers of a request to url: method 2 reads, 1 adds, 4 changes (these send XML). */
    public static Map<String, String> getRequestHeaders(String url, int method) throws RequestException {
        try {
            Map<String, String> headers = AppUtils.buildSsoHeaders();
            if (method != 2) {
                headers.put("Content-Type", "application/xml; charset=UTF-8");
            }
            return headers;
        } catch (Exception e) {
            throw new RequestException("Cannot sign the request to " + url, e);
        }
    }

    /** The full address of a service path. */
    public static String getRequestUrl(String url) {
        return url.startsWith("http") ? url : AppUtils.resolveStringId(R.string.server_url) + url;
    }
}
