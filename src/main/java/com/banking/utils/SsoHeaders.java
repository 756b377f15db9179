package com.banking.utils;

import com.banking.R;
import com.banking.exceptions.RequestException;
import com.di.mobilesdk.exception.SdkException;

import java.util.HashMap;
import java.util.Map;

/**
 * Signed headers of the single-sign-on requests: the SSO pages (AppUtils.buildSsoHeaders) and the
 * bank's SSO services (the alerts service), whose address is the service path on the bank's server.
 */
public final class SsoHeaders {
    private SsoHeaders() {
    }

    /** The headers that sign the user on to an SSO page; none when they cannot be built, and the page then asks the user to sign on itself. */
    public static Map<String, String> getSsoHeaders() {
        try {
            return AppUtils.buildSsoHeaders();
        } catch (SdkException e) {
            AppUtils.vibrateOnError();
            return new HashMap<>();
        }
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
