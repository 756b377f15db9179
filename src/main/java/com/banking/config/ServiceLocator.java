package com.banking.config;

import com.banking.utils.ConfigCache;

/**
 * Hands out the FI's pre-login configurations (FISpecificConfiguration, navigation, login
 * image, ...), read from the answer to the unsecured configuration request.
 */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    public static <T> T get(Class<T> type) {
        return ConfigCache.getConfiguration(type, false);
    }
}
