/*
 * Stands in for Google's cloud messaging client (play-services-gcm), which no registry serves:
 * registering gives this device a push token made on the device and kept in its preferences
 * until the app unregisters. Only the members the app calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {
    private static final String PREFS = "gcm_stand_in";
    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The device's token for these senders: the one it has, or a new one. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            byte[] random = new byte[24];
            new SecureRandom().nextBytes(random);
            token = senderIds[0] + ":" + Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    /** Drops the device's token; the next register makes a new one. */
    public synchronized void unregister() throws IOException {
        prefs.edit().remove("token").commit();
    }
}
