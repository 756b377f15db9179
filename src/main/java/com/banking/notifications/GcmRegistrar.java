/*
 * Keeps this device's push token in the app preferences under four keys: the current token, the
 * app version name it was registered under, the token last marked synced, and the token before the
 * current one. GcmTask runs one GoogleCloudMessaging operation in the background, updates that
 * state and the token field, and passes a Response or ErrorResponse to the callback on the main
 * thread. A sync records whatever the token field holds, so it means something only after a token
 * has been stored.
 */
package com.banking.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.banking.notifications.core.RequestCallback;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.exceptions.GcmException;
import com.banking.notifications.responses.ErrorResponse;
import com.banking.notifications.responses.Response;
import com.banking.notifications.responses.gcm.RegisterGcmResponse;
import com.banking.notifications.responses.gcm.UpdateGcmResponse;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This device's push token: registered with the push service for the app's version, then synced
 * (recorded as the token that the alerts destination carries). The token and its state are kept
 * in the app preferences.
 */
public class GcmRegistrar {
    private static final String KEY_TOKEN = "gcm_token";
    private static final String KEY_APP_VERSION = "gcm_app_version";
    private static final String KEY_SYNCED_TOKEN = "gcm_synced_token";
    private static final String KEY_PREVIOUS_TOKEN = "gcm_previous_token";

    /**
     * It is loaded from preferences at construction. storeToken replaces it and unregister clears
     * it.
     */
    public String token;
    public final Context context;
    public final RequestCallback callback;

    public GcmRegistrar(Context context, RequestCallback callback) {
        this.context = context;
        this.callback = callback;
        this.token = AppPrefs.getString(KEY_TOKEN);
    }

    /**
     * Any stored non-empty token counts, even one registered under an older app version;
     * isTokenCurrent adds that check.
     */
    public static boolean isRegistered(Context context) throws GcmException {
        return !TextUtils.isEmpty(readPrefs(KEY_TOKEN));
    }

    /** Whether the token was registered by this version of the app. */
    public static boolean isTokenCurrent(Context context) throws GcmException {
        // The version name is compared as text. After an app update the stored token no longer
        // counts as current until it is registered again.
        return isRegistered(context) && TextUtils.equals(readPrefs(KEY_APP_VERSION), String.valueOf(AppUtils.getAppVersionName()));
    }

    public static boolean isTokenSynced(Context context) throws GcmException {
        return isRegistered(context) && TextUtils.equals(readPrefs(KEY_SYNCED_TOKEN), readPrefs(KEY_TOKEN));
    }

    /** The token this device had before its current one, or null. */
    public static String getPreviousToken() {
        return AppPrefs.getString(KEY_PREVIOUS_TOKEN);
    }

    public static void markTokenSynced(String token) {
        AppPrefs.putString(KEY_SYNCED_TOKEN, token);
    }

    public boolean isTokenValid() throws GcmException {
        // All three must hold: this instance's token is non-empty, it still equals the stored
        // token, and it was registered under the running app version.
        return !TextUtils.isEmpty(token) && TextUtils.equals(token, readPrefs(KEY_TOKEN)) && isTokenCurrent(context);
    }

    private static String readPrefs(String key) throws GcmException {
        try {
            // Runtime failures of the preferences are rethrown as the checked GcmException that
            // the static checks declare.
            return AppPrefs.getString(key);
        } catch (RuntimeException e) {
            throw new GcmException("Cannot read the push registration.", e);
        }
    }

    private void storeToken(String newToken) {
        String oldToken = AppPrefs.getString(KEY_TOKEN);
        // The previous token is overwritten only when a non-empty stored token is replaced by a
        // different one. Storing the same token again leaves it as it was.
        if (!TextUtils.isEmpty(oldToken) && !oldToken.equals(newToken)) {
            AppPrefs.putString(KEY_PREVIOUS_TOKEN, oldToken);
        }
        AppPrefs.putString(KEY_TOKEN, newToken);
        AppPrefs.putString(KEY_APP_VERSION, String.valueOf(AppUtils.getAppVersionName()));
        token = newToken;
    }

    /**
     * One step of the registration, by the operation given to execute: 0 register, 1 unregister,
     * 2 replace the token, 3 sync the token. The answer goes to the callback.
     */
    public class GcmTask extends AsyncTask<Integer, Void, Object> {
        private final int requestId;
        /**
         * senderIds is used by register and replace; oldToken only decides whether replace
         * unregisters first.
         */
        private final String[] senderIds;
        private final String oldToken;

        public GcmTask(int requestId) {
            this(requestId, null, null);
        }

        public GcmTask(int requestId, String[] senderIds) {
            this(requestId, senderIds, null);
        }

        public GcmTask(int requestId, String[] senderIds, String oldToken) {
            this.requestId = requestId;
            this.senderIds = senderIds;
            this.oldToken = oldToken;
        }

        @Override
        protected Object doInBackground(Integer... operation) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            try {
                switch (operation[0]) {
                    case 0:
                        storeToken(gcm.register(senderIds));
                        return new RegisterGcmResponse(requestId, token);
                    case 1:
                        gcm.unregister();
                        // Only the current and synced tokens are cleared. The previous token and
                        // the app version stay, and isRegistered becomes false.
                        AppPrefs.remove(KEY_TOKEN);
                        AppPrefs.remove(KEY_SYNCED_TOKEN);
                        token = null;
                        return new Response(requestId, RequestType.UNREGISTER_GCM);
                    case 2:
                        // Unregister runs only when an old token was given. storeToken then keeps
                        // the stored token as the previous one if the new token differs.
                        if (!TextUtils.isEmpty(oldToken)) {
                            gcm.unregister();
                        }
                        storeToken(gcm.register(senderIds));
                        return new UpdateGcmResponse(requestId, token);
                    default:
                        // Any operation other than 0 to 2 is a sync. It records this instance's
                        // token as synced locally, with no call to the push service.
                        markTokenSynced(token);
                        return new Response(requestId, RequestType.TOKEN_SYNC_GCM);
                }
            } catch (Exception e) {
                // Maps the operation to its request type, with the same fall-through to sync as
                // the switch.
                RequestType type = operation[0] == 0 ? RequestType.REGISTER_GCM : operation[0] == 1
                        ? RequestType.UNREGISTER_GCM : operation[0] == 2 ? RequestType.UPDATE_GCM : RequestType.TOKEN_SYNC_GCM;
                return new ErrorResponse(requestId, type, null, e.getMessage(), e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof ErrorResponse) {
                callback.onError((ErrorResponse) result);
            } else {
                callback.onEvent((Response) result);
            }
        }
    }
}
