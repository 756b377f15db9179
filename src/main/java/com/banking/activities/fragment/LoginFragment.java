/*
 * Builds the login form and starts one of two logins through startLoginServiceWith: a password
 * login from the typed fields, or a fingerprint login after a finger unlocks the enrolment cipher.
 * The fingerprint path runs through the shared FingerprintController and FingerprintHelper
 * instances, with this fragment as the controller's result listener, so onResultReady decides
 * whether the fingerprint login starts. Both logins set loginUser before the service starts. The
 * service's answer comes back through onDataReceived, which saves the remember-me choice and moves
 * on, or onDataError, which hands an out-of-band approval request to MFAPollStatusFragment. The
 * branding image is read from the image cache when the fragment starts and again on each local
 * broadcast while it is started.
 */
package com.banking.activities.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.banking.R;
import com.banking.components.EditTextMasking;
import com.banking.components.ImageCacheManager;
import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.FingerprintCredentials;
import com.banking.fingerprint.AccountViewModel;
import com.banking.fingerprint.FingerprintController;
import com.banking.fingerprint.FingerprintHelper;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.request.beans.AuthTokenInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.LoginSessionUtils;
import com.banking.utils.PrefsStore;
import com.banking.utils.QuickBalanceManager;
import com.di.mobilesdk.exception.MobileSdkException;

import javax.crypto.Cipher;

/**
 * The login form: the FI's branding image, user name (masked when it was saved with "remember
 * me"), password, "remember me" and the login button. The login runs in LoginService; a login that needs an out-of-band approval goes on in MFAPollStatusFragment.
 * On the device where the user enrolled a fingerprint, the form also offers fingerprint login: a
 * recognised finger decrypts the enrolment's token, and the device's fingerprint credential logs
 * the user in in place of the password.
 */
public class LoginFragment extends BaseAuthFragment implements FingerprintController.ResultListener {

    /**
     * Shows the saved user name masked; login reads getOriginalString, so the masking never
     * changes what is sent.
     */
    private EditTextMasking username;
    private EditText password;
    private CheckBox rememberMe;
    /**
     * User name of the latest login started from this form; onDataReceived saves it under
     * "username" when remember-me is checked. It stays null until a login starts.
     */
    private String loginUser;
    private ImageView brandingImage;
    private View fingerprintLogin;
    private TextView fingerprintMessage;

    /**
     * Registered in onStart and unregistered in onStop, so only broadcasts sent while the fragment
     * is started reach it.
     */
    private final BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBrandingImage(intent.getStringExtra("login_image_url"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        username = (EditTextMasking) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);
        rememberMe = (CheckBox) view.findViewById(R.id.remember_me);
        rememberMe.setChecked(AppPrefs.getBoolean("save"));
        // The saved name is shown only when remember-me was saved as on and a non-empty name
        // exists; the empty default keeps isEmpty from meeting null.
        if (rememberMe.isChecked() && !AppPrefs.getString("username", "").isEmpty()) {
            username.setMaskedText(AppPrefs.getString("username"));
        }
        brandingImage = (ImageView) view.findViewById(R.id.login_image);
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        fingerprintMessage = (TextView) view.findViewById(R.id.fingerprint_message);
        fingerprintLogin = view.findViewById(R.id.fingerprint_login);
        fingerprintLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenForFingerprint();
            }
        });
        // With quick balance on, the enabled accounts' balances show below the form.
        if (savedInstanceState == null && QuickBalanceManager.isQuickBalanceOn()) {
            getChildFragmentManager().beginTransaction().add(R.id.quick_balance_container, new QuickBalanceFragment()).commit();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All four checks must pass, and they run again on every resume, so a change made while
        // the screen was hidden takes effect when it returns. The message is cleared so an old
        // fingerprint message does not stay.
        boolean offered = "fingerprint_login".equals(AppPrefs.getString("login_to_display"))
                && FingerprintController.isSameDevice() && FingerprintController.isFingerprintEnabled()
                && FingerprintController.isHardwareSupported();
        fingerprintLogin.setVisibility(offered ? View.VISIBLE : View.GONE);
        fingerprintMessage.setText("");
    }

    /** Listens for a finger that decrypts the token saved when the fingerprint was enrolled. */
    private void listenForFingerprint() {
        // The controller and helper are single shared instances; their listener, flow type and
        // mode are set again on each tap so the result is delivered to this fragment.
        FingerprintController controller = FingerprintController.getInstance();
        controller.flowType = 1;
        controller.resultListener = this;
        FingerprintHelper helper = FingerprintHelper.getInstance();
        helper.listener = controller;
        helper.mode = Cipher.DECRYPT_MODE;
        // The IV saved at enrolment is stored in Base64 under "fp_iv". When initCipher returns
        // false, no prompt is shown and nothing is authenticated; otherwise the cipher goes into
        // the CryptoObject, so a recognised finger unlocks that cipher.
        if (helper.initCipher(Cipher.DECRYPT_MODE, Base64.decode(AppPrefs.getString("fp_iv"), Base64.DEFAULT))) {
            fingerprintMessage.setText(R.string.fingerprint_touch_sensor);
            helper.authenticate(new FingerprintManager.CryptoObject(helper.cipher));
        }
    }

    @Override
    public void onResultReady(AccountViewModel result) {
        // A recognised finger starts the fingerprint login, an unrecognised one shows a retry
        // message, help and error results show the message they carry, and any other result type
        // shows the unavailable message.
        switch (result.resultType) {
            case VERIFICATION_SUCCESS:
                loginWithFingerprint();
                break;
            case AUTHENTICATION_FAILED:
                fingerprintMessage.setText(R.string.fingerprint_not_recognized);
                break;
            case AUTHENTICATION_HELP:
            case AUTHENTICATION_ERROR:
                fingerprintMessage.setText(result.message);
                break;
            default:
                fingerprintMessage.setText(R.string.fingerprint_unavailable);
                break;
        }
    }

    /** Logs in with the fingerprint credential and consumer key that the enrolment stored. */
    private void loginWithFingerprint() {
        // The user name comes from a store keyed by the device id. If it is missing, or the
        // credential store will not open for that user and "fingerprint_uuid", the login does not
        // start.
        String user = new PrefsStore(AppContext.getDeviceId()).getString("FingerprintUser");
        FingerprintCredentials credentials = ConfigLoader.load(FingerprintCredentials.class);
        if (user == null || !credentials.openStore(user, AppPrefs.getString("fingerprint_uuid"))) {
            fingerprintMessage.setText(R.string.fingerprint_unavailable);
            return;
        }
        loginUser = user;
        AppSession session = AppSession.getInstance();
        session.setLoginStarted(true);
        session.username = user;
        // This login sends no password, so no password from an earlier login stays in the session.
        session.password = null;
        AuthTokenInfoObj request = new AuthTokenInfoObj();
        request.setUserName(AppPrefs.normalizeUserName(user));
        request.setAlternateCredential(credentials.getValue("AlternateCredential"));
        request.setConsumerKey(credentials.getValue("ConsumerKey"));
        // Records fingerprint as the last login mode used. It is written before the service runs,
        // so it is set even if the login then fails.
        AppPrefs.putString("preferred_login_mode", "fingerprint_login");
        Intent intent = new Intent();
        intent.putExtra("KEY_AUTH_TOKEN_INFO", request);
        intent.putExtra("KEY_GET_FI_CUSTOMER", true);
        showProgress();
        startLoginServiceWith(intent);
    }

    /** Sends the login of the form's user name and password; both must be filled in. */
    private void login() {
        // Only the user name is trimmed; spaces in the password are kept as typed. If either field
        // is empty, no login starts and nothing is stored.
        String user = username.getOriginalString().trim();
        String secret = password.getText().toString();
        if (user.isEmpty() || secret.isEmpty()) {
            onErrorMessage(AppUtils.resolveStringId(R.string.login_empty_fields), 0);
            return;
        }
        loginUser = user;
        AppSession.getInstance().setLoginStarted(true);
        AppPrefs.putString("preferred_login_mode", "username_login");
        AuthTokenInfoObj request;
        try {
            // When the request cannot be built, the user sees the server error message and the
            // service is not started.
            request = LoginSessionUtils.buildAuthTokenInfo(getAppContext(), user, secret);
        } catch (MobileSdkException e) {
            onErrorMessage(AppUtils.resolveStringId(R.string.AlertMessage_BackendServerError), 0);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("KEY_AUTH_TOKEN_INFO", request);
        intent.putExtra("KEY_GET_FI_CUSTOMER", true);
        showProgress();
        startLoginServiceWith(intent);
    }

    /** The login has ended with the user logged in; "remember me" keeps the user name for the next one. */
    @Override
    protected void onDataReceived(Message msg) {
        super.onDataReceived(msg);
        // Remember-me is stored only after a login succeeds. For example, unchecking the box and
        // then failing to log in leaves the saved "save" flag and user name as they were.
        if (AppSession.isLoggedIn()) {
            AppPrefs.putBoolean("save", rememberMe.isChecked());
            if (rememberMe.isChecked()) {
                AppPrefs.putString("username", loginUser);
            } else {
                AppPrefs.remove("username");
            }
            goToAccountDetails();
        }
    }

    /** A login waiting for its out-of-band approval goes on in the approval screen. */
    @Override
    public void onDataError(Message message) {
        // Only a message whose arg1 is 2008 carries an error, found in the session by arg2. Its
        // code is compared, ignoring case, with the configured out-of-band code.
        ErrorDataContainer error = message.arg1 == 2008 ? AppSession.getInstance().getError(message.arg2) : null;
        if (error != null && error.getErrorCode()
                .equalsIgnoreCase(AppUtils.resolveStringId(R.string.mfa_oob_required_error_code))) {
            // The progress is dismissed before the screen changes, and the early return keeps the
            // base class's error handling from also running.
            dismissProgress();
            hostActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new MFAPollStatusFragment()).commit();
            return;
        }
        // Any other error, or no error found for the message, goes to the base class handling.
        super.onDataError(message);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getAppContext())
                .registerReceiver(imageReceiver, new IntentFilter("login_image_receiver"));
        // Broadcasts sent while the fragment was stopped were missed, so the last saved URL is
        // shown on each start.
        showBrandingImage(AppPrefs.getString("current_url"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(imageReceiver);
        super.onStop();
    }

    private void showBrandingImage(String url) {
        // Only an image already in the cache is shown; a null or empty URL, or a cache miss,
        // leaves the view's current image unchanged.
        Bitmap image = url == null || url.isEmpty() ? null
                : ImageCacheManager.getInstance().imageLoader.imageCache.getCachedImage(url);
        if (image != null) {
            brandingImage.setImageBitmap(image);
        }
    }

    @Override
    public void showInvalidStateDialog() {
        showDialogById(113);
    }

    @Override
    public void resetLoginForm() {
        // Only the password is cleared; the user name stays for the next try.
        password.setText("");
    }

    @Override
    public void releaseResources() {
        brandingImage = null;
    }
}
