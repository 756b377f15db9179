/*
 * Restores or sets up a user's stored credentials and builds the auth token info used at login.
 * buildAuthTokenInfo records the user in AppSession, tries restoreSession, and otherwise fetches a
 * consumer key using the per-user login preference. restoreSessionFromIntent unlocks or
 * initializes the credentials, then saves the login preference and salt to the user's PrefsStore
 * so later calls reuse them. Both restore paths derive the login hash from AppContext's salt and
 * give up early when no salt exists. calculateInSampleSize is a separate bitmap-downsampling
 * helper.
 */
package com.banking.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.UsernameCredentials;
import com.banking.model.request.beans.AuthTokenInfoObj;
import com.banking.session.AppSession;
import com.di.mobilesdk.exception.MobileSdkException;
import com.intuit.security.KeyStoreUtils;

/**
 * Static helpers to build auth token info and to restore a user's stored credentials.
 */
public final class LoginSessionUtils {

    /*
     * @param userName
     * @param password
     * @return AuthTokenInfoObj
     */
    public static AuthTokenInfoObj buildAuthTokenInfo(Context context, String userName, String password) throws MobileSdkException {
        // The token carries the normalized user name, while AppSession below keeps the raw one.
        AuthTokenInfoObj authTokenInfo = new AuthTokenInfoObj();

        authTokenInfo.setUserName(AppPrefs.normalizeUserName(userName));
        authTokenInfo.setPassword(password);

        // ConfigLoader is initialized with the context before any ConfigLoader.load call in this
        // method.
        ConfigLoader.init(context);
        AppSession.getInstance().username = userName;
        AppSession.getInstance().password = password;
        // A new uuid is generated on every call, replacing any earlier value in the session.
        AppSession.getInstance().uuid = AppUtils.generateUuid();

        // The early return happens only when restore succeeds and the session reports a login; its
        // consumer key is read from the unlocked credentials.
        if (LoginSessionUtils.restoreSession(userName, password)) {
            AppSession.getInstance();
            if (AppSession.isLoggedIn()) {
                authTokenInfo.setConsumerKey(ConfigLoader.load(UsernameCredentials.class).getValue("ConsumerKey"));
                return authTokenInfo;
            }
        }

        // Fallback path: the login preference passed here may be a freshly generated UUID when
        // none is stored for the user.
        String consumerKey = ConfigLoader.load(UsernameCredentials.class)
                .fetchConsumerKey(userName, getLoginPreference(userName));
        // An empty result leaves the token without a consumer key rather than setting an empty
        // one.
        if (!TextUtils.isEmpty(consumerKey)) {
            authTokenInfo.setConsumerKey(consumerKey);
        }

        return authTokenInfo;
    }

    /*
     * This will return true if the session has been restored
     */
    public static boolean restoreSession(String userName, String password) throws MobileSdkException {
        AppUtils.vibrateOnError();

        String consumerPassword = getLoginPreference(userName);

        // Without a salt nothing can be hashed, so the method returns false and deletes no keys.
        String salt = AppContext.getSalt(userName);
        if (TextUtils.isEmpty(salt)) {
            return false;
        }

        String loginHash = AppContext.hash(password, salt);
        UsernameCredentials credentials = ConfigLoader.load(UsernameCredentials.class);
        String username = AppPrefs.normalizeUserName(userName);
        if (username != null) {
            // The key prefix is set before the initialization check; when normalization yields
            // null, the prefix stays as loaded.
            credentials.keyPrefix = "SecureV2_" + AppContext.encodeName(username);
        }

        // Credentials that were never initialized return false without any teardown.
        if (credentials.isInitialized()) {
            credentials.unlock(loginHash, consumerPassword);
            if (credentials.isUnlocked()) {
                String consumerSecret = credentials.getValue("ConsumerSecret");
                String consumerKey = credentials.getValue("ConsumerKey");
                // Both the consumer key and the consumer secret must be non-empty for the session
                // to count as restored.
                if (!TextUtils.isEmpty(consumerKey) && !TextUtils.isEmpty(consumerSecret)) {
                    return true;
                }
            }

            // Reached when unlocking fails or a value is missing: the session token is dropped and
            // the stored keys under the prefix are deleted.
            credentials.sessionToken = null;
            if (!TextUtils.isEmpty(credentials.keyPrefix)) {
                KeyStoreUtils.deleteKeys(credentials.keyPrefix);
            }
        }

        return false;
    }

    /**
     * @param intent
     * @param userName
     * @param password
     * @return true = successfully restored session from intent, false otherwise
     * @throws MobileSdkException
     */
    public static boolean restoreSessionFromIntent(Intent intent, String userName, String password) throws MobileSdkException {
        String consumerPassword = getLoginPreference(userName);

        // Restore user variables
        String salt = AppContext.getSalt(userName);
        if (TextUtils.isEmpty(salt)) {
            return false;
        }

        UsernameCredentials credentials = ConfigLoader.load(UsernameCredentials.class);
        String loginHash = AppContext.hash(password, salt);
        // Locked credentials get one unlock attempt; if it fails they are cleared so the block
        // below initializes them again.
        if (credentials.isInitialized() && !credentials.isUnlocked()) {
            if (!credentials.unlock(loginHash, consumerPassword)) {
                // credentials aren't unlockable. Tear them down.
                credentials.clear();
            }
        }

        if (!credentials.isInitialized()) {
            // If initialization fails, the user's extras and prefs are wiped and one retry is
            // made.
            if (!credentials.initialize(userName, loginHash, consumerPassword)) {
                // Initialization failed: clear the user's stored data and retry with a fresh login preference
                clearSessionExtras(intent, userName);

                // The prefs were just cleared, so this returns a new UUID instead of the old
                // stored preference.
                consumerPassword = getLoginPreference(userName);
                if (!credentials.initialize(userName, loginHash, consumerPassword)) {
                    clearSessionExtras(intent, userName);
                    return false;
                }
            }
        }

        if (!credentials.isUnlocked() && !credentials.unlock(loginHash, consumerPassword)) {
            // Credentials can't be unlocked; drop the user id extra.
            intent.removeExtra(buildUserIdKey(userName));
            return false;
        }

        // Persisting the preference lets later getLoginPreference calls return this same value
        // instead of a new UUID.
        PrefsStore store = new PrefsStore(userName);
        store.putString("userLoginPreference", consumerPassword);
        store.putString("salt_for_hash", salt);
        return true;
    }

    /*
     * @param userName
     * @return String
     */
    private static String getLoginPreference(String userName) throws MobileSdkException {
        // A null user name yields null; a non-null name yields the stored value or, if empty, an
        // unsaved new UUID.
        String consumerPassword = null;
        if (userName != null) {
            if (PrefsStore.prefsExist(userName)) {
                consumerPassword = new PrefsStore(userName).getString("userLoginPreference");
            }

            if (TextUtils.isEmpty(consumerPassword)) {
                consumerPassword = AppUtils.generateUuid();
            }
        }

        AppUtils.vibrateOnError();
        return consumerPassword;
    }

    /*
     * @param userName
     * @return String
     */
    private static String buildUserIdKey(String userName) {
        // The extra key combines a fixed prefix with the encoded name, so each user has a distinct
        // key.
        return "KEY_USER_ID" + AppContext.encodeName(userName);
    }

    /*
     * @param intent
     * @param userName
     */
    private static void clearSessionExtras(Intent intent, String userName) throws MobileSdkException {
        // Removes the user-id extra and clears the user's whole PrefsStore, including the stored
        // login preference and salt.
        intent.removeExtra(buildUserIdKey(userName));
        new PrefsStore(userName).clear();
    }

    /**
     * Immutable pair of strings.
     */
    public static final class StringPair {
        public final String first;
        public final String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Returns a power-of-two sample size for decoding within 960x720; example: 4000x3000 gives
     * halves 2000/1500, and the loop goes 1→2→4, stopping at 4 since 1500/8=187 is not above 720.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        int maxheight = 720;
        int maxwidth = 960;

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // half height and half width larger than the maximum height and width.

        if (height > maxheight || width > maxwidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubling requires both halves to stay above the limits, so an 800x100 image enters
            // the branch but returns 1.
            while ((halfHeight / inSampleSize) > maxheight && (halfWidth / inSampleSize) > maxwidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
