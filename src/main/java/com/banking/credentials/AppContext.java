package com.banking.credentials;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.banking.session.AppSession;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.PrefsStore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

/**
 * Who and where the app is: the device id, the current user's preferences and the credential
 * store of the current login, plus the encodings used for user names and login hashes.
 */
public final class AppContext {
    private AppContext() {
    }

    /**
     * The kind of credential store the current login mode keeps the consumer key and secret in,
     * for ConfigLoader.load.
     */
    public static Class<? extends ConfigStore> getContext() {
        return "fingerprint_login".equals(AppPrefs.getString("preferred_login_mode"))
                ? FingerprintCredentials.class : getStoreName();
    }

    /**
     * The store the login that enrols a fingerprint took the consumer key from: KeyVault in
     * eyeprint mode, else UsernameCredentials, as the fingerprint store may be the one enrolment replaces.
     */
    public static Class<? extends ConfigStore> getStoreName() {
        return "eyeprint_login".equals(AppPrefs.getString("preferred_login_mode")) ? KeyVault.class : UsernameCredentials.class;
    }

    /** Name of the current user's preferences store (the user name), or null when nobody logged in. */
    public static String getPrefsName() {
        String user = AppSession.getInstance().username;
        return TextUtils.isEmpty(user) ? null : user;
    }

    /** This device's id: the Android id, or a random id kept in the app preferences. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = AppPrefs.getString("device_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                AppPrefs.putString("device_id", id);
            }
        }
        return id;
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** A file-name safe digest of the user name, the same for any case or surrounding blanks. */
    public static String encodeName(String name) {
        return Base64.encodeToString(sha256(name.trim().toLowerCase(Locale.US)),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The salt of the user's login hash, made and kept in the user's preferences on first use. */
    public static String getSalt(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        PrefsStore store = new PrefsStore(userName);
        String salt = store.getString("salt_for_hash");
        if (TextUtils.isEmpty(salt)) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = encode(bytes);
            store.putString("salt_for_hash", salt);
        }
        return salt;
    }

    /** The login hash of the password with the salt. */
    public static String hash(String password, String salt) {
        try {
            return encode(ConfigStore.deriveKey(password, salt.getBytes(StandardCharsets.UTF_8)).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
