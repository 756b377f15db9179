package com.banking.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers that sign the user into the FI's partner web pages (single sign-on).
 */
public final class SsoHeaders {

    private SsoHeaders() {
    }

    /** The signed SSO headers of the session; none when they cannot be built. */
    public static Map<String, String> getHeaders() {
        try {
            return AppUtils.buildSsoHeaders();
        } catch (Exception e) {
            AppUtils.vibrateOnError();
            return new HashMap<>();
        }
    }
}
