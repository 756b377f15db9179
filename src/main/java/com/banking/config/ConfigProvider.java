package com.banking.config;

import com.banking.utils.ConfigCache;

/**
 * Hands out the signed-in user's feature configurations (bill pay, transfers, navigation, ...),
 * read from the user's configuration answer; before it comes, each has its defaults.
 */
public final class ConfigProvider {

    private ConfigProvider() {
    }

    public static <T> T get(Class<T> type) {
        return ConfigCache.getConfiguration(type, true);
    }
}
