/*
 * Drives fingerprint enrollment on top of FingerprintHelper and decides when to offer fingerprint
 * login. FingerprintHelper reports each fingerprint outcome to onAuthResult. That method either
 * hands the outcome to the enrollment callback or, for flow type 1 with encrypted output, keeps it
 * in lastResult and sends an alternate-credential request through NetworkService. The server reply
 * comes back to onMessage, which uses the saved lastResult to store credentials and preferences or
 * to mark an error, and then unregisters the request. The static helpers read and write the shared
 * AppPrefs keys that drive prompting and the device check.
 */
package com.banking.fingerprint;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.callbacks.MessageHandler;
import com.banking.session.AppSession;
import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.ConfigStore;
import com.banking.credentials.FingerprintCredentials;
import com.banking.credentials.KeyVault;
import com.banking.credentials.UsernameCredentials;
import com.banking.model.datacontainer.AlternateCredentialsDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.MFADataContainer;
import com.banking.model.datacontainer.account.AlternateCredential;
import com.banking.model.request.beans.AlternateCredentialsInfoObj;
import com.banking.services.NetworkService;
import com.banking.utils.AgentTypes;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.PrefsStore;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Calendar;

@TargetApi(23)
public final class FingerprintController
        implements FingerprintHelper.FingerprintListener, MessageHandler {
    /**
     * A single shared instance, created lazily under the class lock by getInstance.
     */
    private static FingerprintController instance;
    private final String credentialType = "ANDROID_FINGERPRINT";
    private final String appType = "MOBILE_APP";
    private final String promptDateKey = "FP_LOGIN_PROMPT_DATE";
    private final int promptIntervalDays = 30;
    /**
     * Callers must set these listeners before authentication starts, because onAuthResult and
     * onMessage call them directly.
     */
    public EnrollmentCallback enrollmentCallback;
    /**
     * Value 1 routes results through the network request and resultListener; any other value sends
     * them straight to enrollmentCallback.
     */
    public int flowType;
    public ResultListener resultListener;
    /**
     * Together with a fresh UUID, names the fingerprint credential store that onMessage creates
     * and opens.
     */
    public String username;
    private final String deviceModel = Build.MODEL;
    private AppSession session;
    /**
     * Id of the pending request; onMessage unregisters it after handling any message.
     */
    private long requestId;
    /**
     * Written by onAuthResult and read and updated by onMessage, so a server message only makes
     * sense after an authentication result has been stored here.
     */
    private AccountViewModel lastResult;

    public FingerprintController() {
        session = AppSession.getInstance();
    }

    public static synchronized FingerprintController getInstance() {
        if (instance == null) {
            instance = new FingerprintController();
        }
        return instance;
    }

    @Override
    public final void onAuthResult(AccountViewModel vm) {
        lastResult = vm;

        if (flowType == 1) {

            // A non-null cipher text means the helper encrypted the secret after a successful
            // touch. Results without one, such as failures or help messages, are passed on
            // unchanged.
            if (vm.cipherText != null) {
                // The caller hears about the partial result at once; the final outcome arrives
                // later through onMessage.
                resultListener.onResultReady(lastResult);
                session.registerCallback(AgentTypes.MAIN_AGENT, this);

                ConfigStore cfg =
                        ConfigLoader.load(AppContext.getStoreName());
                String key = cfg.getValue("ConsumerKey");

                // Without a consumer key in the current store, no request is sent and the caller
                // gets a SYSTEM_ERROR result instead.
                if (!TextUtils.isEmpty(key)) {
                    AlternateCredentialsInfoObj request =
                            new AlternateCredentialsInfoObj();
                    request.setFIID(AppUtils.resolveStringId(R.string.fiid));
                    request.setFICustomerId(AppSession.getInstance().customerId);

                    AlternateCredential credentials =
                            new AlternateCredential("ANDROID_FINGERPRINT", "MOBILE_APP", deviceModel);
                    credentials.setConsumerKey(key);
                    request.setAlternateCredential(credentials);

                    // The request is stored in the session under its id, and the same id goes into
                    // the service intent so NetworkService can find it. The callback is registered
                    // before the service starts, so it is in place when the reply is dispatched.
                    session.requestType = request.getRequestType();
                    session.storeRequest(request, request.getRequestId());
                    requestId = request.getRequestId();

                    session.registerCallback(requestId, this);
                    Intent i = new Intent(AppUtils.getContext(), NetworkService.class);
                    i.putExtra("requestId", request.getRequestId());
                    AppUtils.getContext().startService(i);
                } else {
                    resultListener.onResultReady(
                            new AccountViewModel(null, null, null,
                                    FingerprintResultType.SYSTEM_ERROR, null, -1));
                }
            } else {
                resultListener.onResultReady(lastResult);
            }
        } else {
            enrollmentCallback.onEnrollResult(lastResult);
        }
    }

    @Override
    public final void onMessage(Message msg) {
        FingerprintCredentials fingerprintCreds;
        // arg1 chooses the branch: 2002 takes the storing path, while 2004 and 2008 report errors.
        // arg2 names the request; only 1058 and 1060 are handled, and anything else falls through
        // to the final unregister.
        switch (msg.arg1) {
            case 2002: {
                if (msg.arg2 == 1058) {
                    AlternateCredentialsDataContainer container =
                            (AlternateCredentialsDataContainer)
                                    AppSession.getInstance().getDataContainer(AlternateCredentialsDataContainer.class.getName());
                    String altKey = "";

                    // When several fingerprint credentials are listed, the last match wins. With
                    // no list, altKey keeps its initial value.
                    if (container.getList() != null) {
                        for (AlternateCredential cred : container.getList()) {
                            if (cred.getType()
                                    .equals("ANDROID_FINGERPRINT")) {
                                altKey = cred.getValue();
                                cred.getId();
                            }
                        }
                    }

                    fingerprintCreds =
                            ConfigLoader
                                    .load(FingerprintCredentials.class);
                    ConfigStore cfg = null;

                    // The consumer key and secret are copied from the key vault when eyeprint
                    // login is preferred, and from the username credentials otherwise.
                    String mode = AppPrefs.getString("preferred_login_mode");
                    if (mode.equals("eyeprint_login")) {
                        cfg = ConfigLoader.load(KeyVault.class);
                    } else {
                        cfg = ConfigLoader.load(UsernameCredentials.class);
                    }

                    // A new UUID for each enrollment is saved in prefs and, together with
                    // username, names the store. Each enrollment therefore gets a fresh store
                    // after the old data is cleared.
                    String myUUID = AppUtils.generateUuid();
                    AppPrefs.putString("fingerprint_uuid", myUUID);

                    if (fingerprintCreds.hasData()) {
                        fingerprintCreds.clear();
                    }

                    // Copy the consumer key and secret of the current login mode into the fingerprint store
                    if (fingerprintCreds.createStore(username, myUUID)) {
                        String key = cfg.getValue("ConsumerKey");
                        String secret = cfg.getValue("ConsumerSecret");

                        // Values are written only if the store can be both created and opened;
                        // otherwise the store stays empty while the prefs below are still written.
                        if (fingerprintCreds.openStore(username, myUUID)) {
                            fingerprintCreds.putValue("ConsumerKey", key);
                            fingerprintCreds.putValue("ConsumerSecret", secret);
                            fingerprintCreds.putValue("AlternateCredential", altKey);
                            fingerprintCreds.save();
                        }
                    }

                    // fingerprint_id holds the device id checked by isSameDevice. fp_en and fp_iv
                    // keep the Base64 cipher text and IV that FingerprintHelper needs to decrypt
                    // at login.
                    PrefsStore prefs = new PrefsStore(AppContext.getDeviceId());
                    AppPrefs.putString("fingerprint_id", AppContext.getDeviceId());
                    AppPrefs.putString("fp_en", lastResult.cipherText);
                    AppPrefs.putString("fp_iv", lastResult.iv);
                    AppPrefs.putString("login_to_display", "fingerprint_login");
                    lastResult.resultType = FingerprintResultType.ENROLLMENT_SUCCESS;
                    resultListener.onResultReady(lastResult);
                    // Setting the prompt state to 2 stops shouldPromptLogin from offering its
                    // reminder again.
                    AppPrefs.putInt("FP_LOGIN_PROMPT", 2);
                    Analytics.track(AnalyticsEvent.FINGER_PRINT_ENABLE_SUCCESS);
                    MFADataContainer mfa = (MFADataContainer)
                            AppSession.getInstance().getDataContainer(MFADataContainer.class.getName());

                    // FINGERPRINT_OOB is true only when the session MFA type equals
                    // SECONDARY_AUTHENTICATION, ignoring case.
                    if (mfa != null && mfa.getMFAType().equalsIgnoreCase("SECONDARY_AUTHENTICATION")) {
                        prefs.putBoolean("FINGERPRINT_OOB", true);
                    } else {
                        prefs.putBoolean("FINGERPRINT_OOB", false);
                    }
                } else if (msg.arg2 == 1060) {
                    // For arg2 1060, a success on this branch removes the local fingerprint data
                    // instead of storing it.
                    resetFingerprintPrefs();
                }
            }
            break;

            case 2004: {
                if (msg.arg2 == 1058) {
                    lastResult.resultType = FingerprintResultType.ENROLLMENT_ERROR;
                    resultListener.onResultReady(lastResult);
                } else if (msg.arg2 == 1060) {
                    lastResult.resultType = FingerprintResultType.UNENROLLMENT_ERROR;
                    resultListener.onResultReady(lastResult);
                }
            }
            break;

            case 2008: {
                if (msg.arg2 == 1058) {
                    ErrorDataContainer edc =
                            AppSession.getInstance().getError(msg.arg2);

                    // A 401 status maps to TIMEOUT_ERROR. Only the listed error codes give
                    // ENROLLMENT_ERROR, and any other error leaves the listener uncalled.
                    if (edc != null && HttpURLConnection.HTTP_UNAUTHORIZED == edc.getHttpStatusCode()) {
                        lastResult.resultType = FingerprintResultType.TIMEOUT_ERROR;
                        resultListener.onResultReady(lastResult);
                    } else if (edc != null && (edc.getErrorCode()
                            .equals("25140")
                            || edc.getErrorCode().equals("26345")
                            || edc.getErrorCode().equals("25105"))) {
                        lastResult.resultType = FingerprintResultType.ENROLLMENT_ERROR;
                        resultListener.onResultReady(lastResult);
                    }
                }

                // The list for 1060 has 25141 in addition to the codes above, and it maps matches
                // to UNENROLLMENT_ERROR; a 401 again gives TIMEOUT_ERROR.
                if (msg.arg2 == 1060) {
                    ErrorDataContainer edc =
                            AppSession.getInstance().getError(msg.arg2);

                    if (edc != null && HttpURLConnection.HTTP_UNAUTHORIZED == edc.getHttpStatusCode()) {
                        lastResult.resultType = FingerprintResultType.TIMEOUT_ERROR;
                        resultListener.onResultReady(lastResult);
                    } else if (edc != null && (edc.getErrorCode()
                            .equals("25141")
                            || edc.getErrorCode().equals("26345")
                            || edc.getErrorCode().equals("25140")
                            || edc.getErrorCode().equals("25105"))) {
                        lastResult.resultType = FingerprintResultType.UNENROLLMENT_ERROR;
                        resultListener.onResultReady(lastResult);
                    }
                }
            }
            break;

            default:
                break;
        }

        // Runs for every message, including unhandled ones, so after the first message this
        // controller no longer receives replies for the request.
        session.removeCallback(requestId);
    }

    /**
     * Clears the stored fingerprint credentials and the device binding. If fingerprint login was
     * the preferred mode, the displayed login switches to username login.
     */
    public static void resetFingerprintPrefs() {
        FingerprintCredentials fingerprintCreds = ConfigLoader
                .load(FingerprintCredentials.class);
        fingerprintCreds.clear();
        AppPrefs.remove("fingerprint_id");
        String mode = null;

        if (AppPrefs.contains("preferred_login_mode")) {
            mode = AppPrefs.getString("preferred_login_mode");
        } else {
            mode = "";
        }

        if (!TextUtils.isEmpty(mode) && mode.equals("fingerprint_login")) {
            AppPrefs.putString("login_to_display", "username_login");
        }
    }

    /**
     * Returns 64 SecureRandom bytes encoded by AppContext.encode, or null if anything in that
     * throws.
     */
    public static String generateRandomToken() {
        String token = null;
        try {

            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[64];
            random.nextBytes(bytes);
            token = AppContext.encode(bytes);

        } catch (Exception e) {
            e.getMessage();
            AppUtils.vibrateOnError();
        }

        return token;
    }

    /**
     * Reads the fingerprint_enabled resource flag; any Throwable, such as a missing resource,
     * yields false.
     */
    public static boolean isFingerprintEnabled() {
        boolean enabled = false;
        try {
            enabled = AppUtils.getBoolean2(R.bool.fingerprint_enabled);
        } catch (Throwable e) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * True only on API 23 or later when the helper reports fingerprint hardware.
     */
    public static boolean isHardwareSupported() {
        boolean b = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            b = true;
        }
        boolean support = false;

        if (b && FingerprintHelper.getInstance()
                .hasHardware()) {
            support = true;
        }

        return b ? support : false;
    }

    /**
     * False when no fingerprint_id is stored; otherwise true only if the stored value equals the
     * current device id.
     */
    public static boolean isSameDevice() {
        return !AppPrefs.contains("fingerprint_id")
                ? false
                : AppContext.getDeviceId().equals(AppPrefs.getString("fingerprint_id"));
    }

    // Prompts once after a new install or relaunch, then once more after more than 30 days
    public static boolean shouldPromptLogin(PromptListener l) {
        // Returns true only when l.onPromptRequested was called during this call. Disabled
        // fingerprint login or missing hardware returns false without touching prefs.
        boolean b = true;
        boolean isFingerprintEnabled = isFingerprintEnabled();
        if (isFingerprintEnabled && isHardwareSupported()) {
            boolean isNewInstall =
                    isNewInstallOrRelaunch()
                            && !AppPrefs.contains(
                            "FP_LOGIN_PROMPT");

            // First prompt: state 1 and the current time are recorded so the reminder can be timed
            // later.
            if (isNewInstall) {
                AppPrefs.putInt("FP_LOGIN_PROMPT", 1);
                AppPrefs.putLong("FP_LOGIN_PROMPT_DATE",
                        Calendar.getInstance().getTimeInMillis());
                l.onPromptRequested();
            } else {
                boolean isReminderDue = false;

                // Worked example: 31 days after the first prompt gives 2678400000 / 86400000 = 31,
                // which exceeds 30, so the user is prompted. After exactly 30 days the quotient is
                // 30 and nothing happens. Math.abs stops a clock set backwards from producing a
                // negative count.
                if (isNewInstallOrRelaunch()) {
                    // Only state 1 qualifies. State 2, set by the reminder or by a successful
                    // enrollment, never prompts again.
                    if (AppPrefs.getInt("FP_LOGIN_PROMPT") == 1) {
                        long now = Calendar.getInstance()
                                .getTimeInMillis();
                        long then = AppPrefs.getLong(
                                "FP_LOGIN_PROMPT_DATE");
                        int elapsedDays =
                                (int) (Math.abs(now - then) / 86400000L);
                        isReminderDue =
                                elapsedDays > 30;
                    } else {
                        isReminderDue = false;
                    }
                }

                if (isReminderDue) {
                    AppPrefs.putInt("FP_LOGIN_PROMPT", 2);
                    l.onPromptRequested();
                } else {
                    b = false;
                }
            }
        } else {
            b = false;
        }
        return b;
    }

    /**
     * && binds tighter than ||, so this is true when app_state exists and equals either
     * new_install or app_relaunch.
     */
    private static boolean isNewInstallOrRelaunch() {
        return AppPrefs.contains("app_state")
                && AppPrefs
                .getString("app_state")
                .equals("new_install")
                || AppPrefs
                .contains("app_state")
                && AppPrefs
                .getString("app_state")
                .equals("app_relaunch");
    }

    /**
     * Receives each result of the flow-type-1 path, including the partial result sent before the
     * server reply.
     */
    public interface ResultListener {

        void onResultReady(AccountViewModel vm);
    }

    /**
     * Receives results directly when flowType is not 1.
     */
    public interface EnrollmentCallback {

        public abstract void onEnrollResult(AccountViewModel vm);
    }

    /**
     * Called synchronously from shouldPromptLogin when a prompt is due.
     */
    public interface PromptListener {

        void onPromptRequested();
    }


}
