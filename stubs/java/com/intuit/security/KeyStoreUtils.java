// Stand-in for the Intuit security library (com.intuit.security), which no registry serves: the
// app's keys in the Android key store.
package com.intuit.security;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KeyStoreUtils {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private KeyStoreUtils() {
    }

    /**
     * Deletes every key whose alias starts with the prefix. A device without the Android key
     * store holds no such keys.
     */
    public static void deleteKeys(String prefix) {
        final KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        } catch (KeyStoreException e) {
            return;
        }
        try {
            keyStore.load(null);
            List<String> aliases = new ArrayList<>(Collections.list(keyStore.aliases()));
            for (String alias : aliases) {
                if (alias.startsWith(prefix)) {
                    keyStore.deleteEntry(alias);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot delete keys " + prefix + "*", e);
        }
    }
}
