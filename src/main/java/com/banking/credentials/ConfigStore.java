package com.banking.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secure key/value store of one user's credentials (consumer key and secret, alternate
 * credential). Each kind of store has its own preferences file, in which every owner's entries
 * sit under the owner's key prefix. Values are kept AES-GCM encrypted under a key derived from
 * the secret given when the store is created, and can be read only after the store is opened with
 * that secret. An opened store stays readable for the rest of the process, so the store the user
 * logged in with serves the signed requests of the session.
 */
public abstract class ConfigStore {
    private static final String SALT = ".salt";
    private static final String CHECK = ".check";
    private static final String VALUE = ".v.";
    private static final String CHECK_TEXT = "open";

    /** Prefix of the owner's entries; null until an owner is chosen. */
    public String keyPrefix;
    /** Encryption key while the store is open, else null. */
    private SecretKeySpec key;
    /** Decrypted values of the open store, including those not saved yet. */
    private final Map<String, String> values = new HashMap<>();

    /** Key prefix of the given owner in this kind of store. */
    protected String prefixFor(String user) {
        return getClass().getSimpleName() + "_" + AppContext.encodeName(user);
    }

    /**
     * Creates an empty store for the user, protected by the secret, replacing whatever the user
     * had in it. The store is left closed.
     */
    public boolean createStore(String user, String secret) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(secret)) {
            return false;
        }
        close();
        clearOwner(prefixFor(user));
        keyPrefix = prefixFor(user);
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            SecretKeySpec newKey = deriveKey(secret, salt);
            return prefs().edit()
                    .putString(keyPrefix + SALT, Base64.encodeToString(salt, Base64.NO_WRAP))
                    .putString(keyPrefix + CHECK, encrypt(newKey, CHECK_TEXT))
                    .commit();
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** Opens the user's store with the secret it was created with. */
    public boolean openStore(String user, String secret) {
        if (TextUtils.isEmpty(user)) {
            return false;
        }
        keyPrefix = prefixFor(user);
        return open(secret);
    }

    /** Opens the store of the current key prefix; false when it does not exist or the secret is wrong. */
    protected boolean open(String secret) {
        close();
        SharedPreferences prefs = prefs();
        String salt = prefs.getString(keyPrefix + SALT, null);
        String check = prefs.getString(keyPrefix + CHECK, null);
        if (TextUtils.isEmpty(secret) || salt == null || check == null) {
            return false;
        }
        try {
            SecretKeySpec openKey = deriveKey(secret, Base64.decode(salt, Base64.NO_WRAP));
            if (!CHECK_TEXT.equals(decrypt(openKey, check))) {
                return false;
            }
            String valuePrefix = keyPrefix + VALUE;
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getKey().startsWith(valuePrefix)) {
                    values.put(entry.getKey().substring(valuePrefix.length()),
                            decrypt(openKey, (String) entry.getValue()));
                }
            }
            key = openKey;
            return true;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A wrong secret fails the GCM tag check.
            values.clear();
            return false;
        }
    }

    public boolean isOpen() {
        return key != null;
    }

    /** Forgets the key and the decrypted values; the stored data stays. */
    protected void close() {
        key = null;
        values.clear();
    }

    /** The value stored under the name, or null when the store is closed or has no such value. */
    public String getValue(String name) {
        return values.get(name);
    }

    /** Sets a value of the open store; save() writes it. Ignored while the store is closed. */
    public void putValue(String name, String value) {
        if (isOpen()) {
            values.put(name, value);
        }
    }

    /** Writes the values of the open store, encrypted. */
    public boolean save() {
        if (!isOpen()) {
            return false;
        }
        try {
            SharedPreferences.Editor editor = prefs().edit();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (entry.getValue() == null) {
                    editor.remove(keyPrefix + VALUE + entry.getKey());
                } else {
                    editor.putString(keyPrefix + VALUE + entry.getKey(), encrypt(key, entry.getValue()));
                }
            }
            return editor.commit();
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** True when the owner of the current prefix has a store, or, with no owner chosen, when anyone has. */
    public boolean hasData() {
        SharedPreferences prefs = prefs();
        return keyPrefix != null ? prefs.contains(keyPrefix + CHECK) : !prefs.getAll().isEmpty();
    }

    /** Deletes the owner's store, or every owner's when no owner is chosen, and closes it. */
    public void clear() {
        clearOwner(keyPrefix);
        close();
    }

    private void clearOwner(String prefix) {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : prefs.getAll().keySet()) {
            if (prefix == null || name.startsWith(prefix + ".")) {
                editor.remove(name);
            }
        }
        editor.commit();
    }

    protected final SharedPreferences prefs() {
        return ConfigLoader.context().getSharedPreferences(
                "secure_" + getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /** Encrypts the text under a key derived from the secret and the owner's salt. */
    protected final String encryptWith(String secret, String text) throws GeneralSecurityException {
        return encrypt(deriveKey(secret, Base64.decode(prefs().getString(keyPrefix + SALT, ""), Base64.NO_WRAP)), text);
    }

    /** Decrypts text written by encryptWith; throws when the secret is wrong. */
    protected final String decryptWith(String secret, String text) throws GeneralSecurityException {
        return decrypt(deriveKey(secret, Base64.decode(prefs().getString(keyPrefix + SALT, ""), Base64.NO_WRAP)), text);
    }

    static SecretKeySpec deriveKey(String secret, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), salt, 2000, 256);
        byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(bytes, "AES");
    }

    private static String encrypt(SecretKeySpec key, String text) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(SecretKeySpec key, String text) throws GeneralSecurityException {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        if (in.length < 12) {
            throw new GeneralSecurityException("Truncated value");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }
}
