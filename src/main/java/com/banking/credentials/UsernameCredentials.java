package com.banking.credentials;

import android.text.TextUtils;

import java.security.GeneralSecurityException;

/**
 * The credential store of a user who logs in with user name and password. It is locked by the
 * login hash together with the user's login preference (a per-user random value kept on the
 * device). The consumer key is also kept under the login preference alone, so that it can be sent
 * with a login before the password has been checked.
 */
public final class UsernameCredentials extends ConfigStore {
    private static final String CONSUMER_KEY = ".ck";

    /** Secret of the unlocked session; null while the store is locked. */
    public String sessionToken;
    private String consumerPassword;

    @Override
    protected String prefixFor(String user) {
        return "SecureV2_" + AppContext.encodeName(user);
    }

    public boolean isInitialized() {
        return keyPrefix != null && hasData();
    }

    /** Creates the user's store and unlocks it. */
    public boolean initialize(String userName, String loginHash, String consumerPassword) {
        if (TextUtils.isEmpty(loginHash) || TextUtils.isEmpty(consumerPassword)
                || !createStore(userName, loginHash + ":" + consumerPassword)) {
            return false;
        }
        return unlock(loginHash, consumerPassword);
    }

    /** Unlocks the store of the current key prefix. */
    public boolean unlock(String loginHash, String consumerPassword) {
        sessionToken = null;
        if (keyPrefix == null || TextUtils.isEmpty(loginHash) || TextUtils.isEmpty(consumerPassword)) {
            return false;
        }
        String secret = loginHash + ":" + consumerPassword;
        if (!open(secret)) {
            return false;
        }
        sessionToken = secret;
        this.consumerPassword = consumerPassword;
        return true;
    }

    public boolean isUnlocked() {
        return sessionToken != null && isOpen();
    }

    @Override
    public boolean save() {
        if (!super.save()) {
            return false;
        }
        String consumerKey = getValue("ConsumerKey");
        if (consumerPassword == null || consumerKey == null) {
            return true;
        }
        try {
            return prefs().edit()
                    .putString(keyPrefix + CONSUMER_KEY, encryptWith(consumerPassword, consumerKey))
                    .commit();
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** The consumer key saved for the user, readable with the login preference alone; null when none. */
    public String fetchConsumerKey(String userName, String consumerPassword) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(consumerPassword)) {
            return null;
        }
        keyPrefix = prefixFor(userName);
        String sealed = prefs().getString(keyPrefix + CONSUMER_KEY, null);
        if (sealed == null) {
            return null;
        }
        try {
            return decryptWith(consumerPassword, sealed);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void clear() {
        super.clear();
        sessionToken = null;
        consumerPassword = null;
    }
}
