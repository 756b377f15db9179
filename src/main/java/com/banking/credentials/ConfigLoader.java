package com.banking.credentials;

import android.content.Context;

import com.banking.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the credential stores, one instance of each kind per process, so a store opened at
 * login stays open for the rest of the session.
 */
public final class ConfigLoader {
    private static final Map<Class<?>, ConfigStore> stores = new HashMap<>();
    private static Context appContext;

    private ConfigLoader() {
    }

    /** Remembers the application context the stores keep their files in. */
    public static synchronized void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    static synchronized Context context() {
        return appContext != null ? appContext : AppUtils.getContext();
    }

    /** The store of the given kind; see AppContext.getContext() for the one of the current login. */
    public static synchronized <T extends ConfigStore> T load(Class<T> type) {
        ConfigStore store = stores.get(type);
        if (store == null) {
            try {
                store = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Not a credential store: " + type, e);
            }
            stores.put(type, store);
        }
        return type.cast(store);
    }
}
