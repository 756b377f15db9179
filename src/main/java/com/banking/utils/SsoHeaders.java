package com.banking.utils;

import com.di.mobilesdk.exception.SdkException;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers that sign the user on to an SSO page (AppUtils.buildSsoHeaders); none when they
 * cannot be built, and the page then asks the user to sign on itself.
 */
public final class SsoHeaders {

    private SsoHeaders() {
    }

    public static Map<String, String> getSsoHeaders() {
        try {
            return AppUtils.buildSsoHeaders();
        } catch (SdkException e) {
            AppUtils.vibrateOnError();
            return new HashMap<>();
        }
    }
}
