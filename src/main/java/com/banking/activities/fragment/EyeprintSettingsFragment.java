/*
 * Lets a user turn eyeprint login on or off from settings: a button and a switch either start a
 * capture through BiometricController or lead to removing the enrollment, and modal dialogs picked
 * by numeric id confirm or explain each step. Results of credential requests arrive in
 * handleNotification, keyed by msg.arg1 and by the request type in msg.arg2. When an add
 * completes, consumer keys and the credential value go into a KeyVault opened with the eyeprint
 * key and a fresh random pin, and the device id is stored under "eyeprint_id". The AppPrefs
 * entries "isAlreadyEnabled" and "eyeprint_id" are the shared state that refreshEnrollmentState
 * reads to choose between the button and the switch.
 */
package com.banking.activities.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.LoginActivity;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.TrackingEvent;
import com.banking.biometrics.BiometricController;
import com.banking.components.ConditionalCheckedSwitch;
import com.banking.components.IFSButton;
import com.banking.config.ServiceLocator;
import com.banking.controller.BaseFragment;
import com.banking.model.JSON.fiConfiguration.FISpecificConfiguration;
import com.banking.model.datacontainer.AlternateCredentialsDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.account.AlternateCredential;
import com.banking.model.request.beans.AlternateCredentialsDeleteInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.PermissionUtils;
import com.banking.utils.PrefsStore;
import com.banking.utils.SessionTimer;
import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.ConfigStore;
import com.banking.credentials.FingerprintCredentials;
import com.banking.credentials.KeyVault;
import com.banking.credentials.UsernameCredentials;

/**
 * Implements BiometricController.EyeprintCallback so startEyeprintCapture can register this
 * fragment as the capture callback.
 */
public class EyeprintSettingsFragment extends BaseFragment implements BiometricController.EyeprintCallback {

    /**
     * Shown until the first enrollment; refreshEnrollmentState hides it once "isAlreadyEnabled" is
     * set.
     */
    private IFSButton enableButton;
    /**
     * Its checked state reflects whether "eyeprint_id" is stored, and the click listener reads it
     * to choose between enabling and removing eyeprint.
     */
    ConditionalCheckedSwitch eyeprintSwitch;
    private TextView whatIsAnswerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not applied
        // against a container.
        rootView = getThemedInflater(inflater).inflate(R.layout.eyeprint_settings_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderMode(0);

        // Views are bound here, before onResume, so refreshEnrollmentState finds these fields set.
        enableButton = (IFSButton) findView(R.id.Btn_Eyeprint_Enable);
        enableButton.setOnClickListener(enableClickListener);

        eyeprintSwitch = (ConditionalCheckedSwitch) findView(R.id.eyeprint_switch);
        eyeprintSwitch.setOnClickListener(switchClickListener);
        // The switch gets both listeners: the touch listener filters gestures and the click
        // listener carries the logic.
        eyeprintSwitch.setOnTouchListener(switchTouchListener);

        whatIsAnswerView = (TextView) findView(R.id.textViewwhatisanswer);

        FISpecificConfiguration fiConfigObj = ServiceLocator.get(FISpecificConfiguration.class);
        String eyeprintLabel = fiConfigObj.getEyeprintId().getLabel().getString();
        // TextUtils.isEmpty is true for null and "", so the layout's default text stays unless the
        // configuration supplies a real label.
        if (!TextUtils.isEmpty(eyeprintLabel))
            whatIsAnswerView.setText(eyeprintLabel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so changes made while the fragment was in the background, such
        // as a finished capture, show up.
        refreshEnrollmentState();
    }


    @Override
    protected final Dialog createDialog(final int id) {
        AlertDialog dialog = null;

        switch (id) {
            // login required to enable eyeprint
            case 7003:
                dialog = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                        .setTitle(R.string.keyword_sorry)
                        .setMessage(AppUtils.resolveStringId(R.string.eyeprint_login_to_enable_message))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Analytics.track(AnalyticsEvent.EYE_PRINT_DIALOG_LOGIN_TO_ENABLE_CLICKOK);
                                prepareRestart();
                            }
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            // remember-device prompt before enrollment
            case 7002:
                dialog = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                        .setMessage(AppUtils.resolveStringId(R.string.eyeprint_remember_device_enable_message))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Analytics.track(AnalyticsEvent.EYE_PRINT_DIALOG_ENABLE_CLICKOK, TrackingEvent.EYE_PRINT_DIALOG_ENABLE);
                                // Confirming the prompt starts capture at once.
                                startEyeprintCapture();
                            }
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            // eyeprint is the preferred login, disabling it logs out
            case 7006:
                dialog = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                        .setTitle(R.string.terminal_success_screen_title)
                        .setMessage(AppUtils.resolveStringId(R.string.eyeprint_logout))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Analytics.track(AnalyticsEvent.EYE_PRINT_LOGOUT);
                                // resetSession below clears the login flag and restarts the app.
                                resetSession();
                            }
                        })
                        .setNegativeButton(R.string.ActionSheetButton_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Analytics.track(AnalyticsEvent.EYE_PRINT_LOGOUT_CANCEL, TrackingEvent.EYE_PRINT_LOGOUT_CANCEL);
                            }
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            // enrollment error
            case 7004:
                dialog = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                        .setTitle(R.string.keyword_sorry)
                        .setMessage(AppUtils.resolveStringId(R.string.eyeprint_enrollment_error))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            // The empty handler means OK only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            // unenrollment error
            case 7005:
                dialog = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                        .setTitle(R.string.keyword_sorry)
                        .setMessage(AppUtils.resolveStringId(R.string.eyeprint_unenrollment_error))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            // device not supported
            case 7007:
                dialog = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                        .setMessage(AppUtils.resolveStringId(R.string.eyeprint_device_unsupported))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Analytics.track(AnalyticsEvent.EYE_PRINT_DEVICE_UNSUPPORTED_CLICKOK, TrackingEvent.EYE_PRINT_DEVICE_UNSUPPORTED_CLICKOK);

                            }
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            // disable eyeprint on all devices
            case 7008:
                dialog = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                        .setMessage(AppUtils.resolveStringId(R.string.eyeprint_disableall_message))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Analytics.track(AnalyticsEvent.EYE_PRINT_DISABLEALL_CLICKOK, TrackingEvent.EYE_PRINT_DISABLEALL_CLICKOK);
                                // removeEnrollment only clears local state; no request is sent
                                // from this path.
                                removeEnrollment();
                            }
                        })
                        .setNegativeButton(R.string.ActionSheetButton_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Analytics.track(AnalyticsEvent.EYE_PRINT_DISABLEALL_CLICKCANCEL, TrackingEvent.EYE_PRINT_DISABLEALL_CLICKCANCEL);
                                // Cancel keeps the switch checked because the enrollment stays in
                                // place.
                                eyeprintSwitch.setCheckedReal(true);
                            }
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            default:
                return super.createDialog(id);
        }
    }

    /**
     * The switch is hidden first and only revealed when "isAlreadyEnabled" is true; it is checked
     * whenever an "eyeprint_id" key exists, whatever its value. For example, after
     * removeEnrollment deletes that key while the flag stays true, the switch shows unchecked.
     * When the flag is false the button keeps its current visibility.
     */
    private void refreshEnrollmentState() {
        eyeprintSwitch.setVisibility(View.GONE);
        if (AppPrefs.getBoolean("isAlreadyEnabled")) {
            enableButton.setVisibility(View.GONE);
            eyeprintSwitch.setVisibility(View.VISIBLE);
            if (AppPrefs.contains("eyeprint_id")) {
                eyeprintSwitch.setCheckedReal(true);
            } else {
                eyeprintSwitch.setCheckedReal(false);
            }
        }
    }

    /**
     * Logged-out users get dialog 7003. Otherwise the controller is initialized and, on a
     * remembered device, capture starts or the camera permission is requested with code 4, which
     * onRequestPermissionsResult handles; on a device that is not remembered, dialog 7002 asks
     * first and its OK starts capture.
     */
    private final View.OnClickListener enableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppSession.getInstance().isLoggedIn) {
                showDialogById(7003);
            } else {
                Analytics.track(AnalyticsEvent.EYE_PRINT_ENABLE_CLICK);
                BiometricController mModel = BiometricController.getInstance();
                mModel.initialize();
                AppSession.getInstance();
                if (AppSession.isDeviceRemembered()) {
                    // Before Marshmallow there are no runtime permissions, so capture can start
                    // directly.
                    if (PermissionUtils.isPreMarshmallow() || !PermissionUtils.needsPermission(getContext(), Manifest.permission.CAMERA)) {
                        startEyeprintCapture();
                    } else {
                        PermissionUtils.requestPermission(EyeprintSettingsFragment.this, Manifest.permission.CAMERA, 4);
                    }
                } else {
                    showDialogById(7002);
                }
            }
        }
    };

    /**
     * Branches on login state and whether the switch is checked. Logged out: checked leads to 7008
     * and unchecked to 7003. Logged in and unchecked runs the same enabling flow as the enable
     * button. Logged in and checked is a removal path, chosen below.
     */
    private final View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppSession.getInstance().isLoggedIn) {
                if (eyeprintSwitch.isChecked()) {
                    AppUtils.vibrateOnError();
                    showDialogById(7008);
                } else {
                    showDialogById(7003);
                }
            } else if (eyeprintSwitch.isChecked()) {
                String preferredLoginFormat = AppPrefs.getString("preferred_login_mode");
                // Example: "eyeprint_id" equals this device's id and the preferred mode is
                // "fingerprint_login", so a delete request is sent; with "eyeprint_login" dialog
                // 7006 warns about the logout; with no "eyeprint_id" or a different stored id,
                // dialog 7008 asks to disable on all devices.
                if (AppPrefs.contains("eyeprint_id")
                        && AppContext.getDeviceId().equals(AppPrefs.getString("eyeprint_id"))
                        && !"eyeprint_login".equals(preferredLoginFormat)) {
                    if (AppSession.getInstance().isLoggedIn) {
                        AppUtils.vibrateOnError();
                        // The request carries the FI id resource, the session's customer id and
                        // the credential id that the add handler saved in the per-device
                        // PrefsStore.
                        AlternateCredentialsDeleteInfoObj deleteEyeprintObj = new AlternateCredentialsDeleteInfoObj();
                        deleteEyeprintObj.setFIID(AppUtils.resolveStringId(R.string.fiid));
                        deleteEyeprintObj.setFICustomerId(AppSession.getInstance().customerId);
                        deleteEyeprintObj.setmAlternateCredentialId(new PrefsStore(AppContext.getDeviceId()).getString("AlternateCredentialID"));
                        AppUtils.vibrateOnError();
                        // The outcome comes back through handleNotification's 1060 branches, where
                        // the 2002 case calls removeEnrollment.
                        deleteAlternateCredential(deleteEyeprintObj);
                    }
                } else if (AppPrefs.contains("eyeprint_id")
                        && AppContext.getDeviceId().equals(AppPrefs.getString("eyeprint_id"))
                        && "eyeprint_login".equals(preferredLoginFormat)) {
                    showDialogById(7006);
                } else {
                    showDialogById(7008);
                }
            } else {
                Analytics.track(AnalyticsEvent.EYE_PRINT_ENABLE_CLICK);
                BiometricController mModel = BiometricController.getInstance();
                mModel.initialize();
                AppSession.getInstance();
                if (AppSession.isDeviceRemembered()) {
                    if (PermissionUtils.isPreMarshmallow() || !PermissionUtils.needsPermission(getContext(), Manifest.permission.CAMERA)) {
                        startEyeprintCapture();
                    } else {
                        PermissionUtils.requestPermission(EyeprintSettingsFragment.this, Manifest.permission.CAMERA, 4);
                    }
                } else {
                    showDialogById(7002);
                }
            }
        }
    };

    // Swallows drag gestures so the switch only reacts to clicks
    private final View.OnTouchListener switchTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false for down and up events lets normal click handling run, so a tap
            // still reaches the click listener.
            return event.getActionMasked() == MotionEvent.ACTION_MOVE;
        }
    };
    /**
     * Set from the controller in the add handler and used as the vault key for both createStore
     * and openStore.
     */
    private String eyeprintKey;


    /**
     * The callback is registered before startCapture so capture results reach this fragment, and
     * the session timer restarts from zero. An UnsatisfiedLinkError means a native library could
     * not be loaded on this device, which leads to dialog 7007.
     */
    private void startEyeprintCapture() {
        try {
            BiometricController.getInstance().callback = this;
            BiometricController.getInstance().startCapture();
            SessionTimer.getInstance().reset();
            SessionTimer.getInstance().start();
        } catch (UnsatisfiedLinkError e) {
            Analytics.track(TrackingEvent.TRACK_EYE_PRINT_UNSUPPORTED_DEVICE);
            showDialogById(7007);
        }
    }

    @Override
    public final void onErrorMessage(final Message msg) {
        super.onErrorMessage(msg);
        new StringBuilder("onErrorResponse").append(msg.arg1).append("      ").append(msg.arg2).append("    ")
                .append(msg.toString());
        AppUtils.vibrateOnError();
        ErrorDataContainer errorDataContainer = AppSession.getInstance().getError(msg.arg2);
        if (errorDataContainer != null) {
            new StringBuilder("ErrorDataContainer").append(errorDataContainer.getErrorCode()).append("      ")
                    .append(errorDataContainer.getErrorMessage()).append("    ").append(errorDataContainer.getStatusMessage())
                    .append("     ").append(errorDataContainer.getErrorType());
            AppUtils.vibrateOnError();
            if (isSessionError(errorDataContainer)) {
                forceLogout(2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4: {
                PermissionUtils.resetRequestState();
                if (PermissionUtils.isGranted(grantResults)) {
                    startEyeprintCapture();
                } else {
                    PermissionUtils.showPermissionDeniedDialog(getActivity(), R.string.eyeprint_permission_explanation_title, R.string.error_eyeprint_permission_denied);
                }
            }
        }
    }

    @Override
    public final void handleNotification(final Message msg) {
        new StringBuilder("sendNotification").append(msg.arg1).append("      ").append(msg.arg2).append("    ")
                .append(msg.toString()).append("         mReqType=").append(msg.arg2);
        AppUtils.vibrateOnError();
        ErrorDataContainer errorDataContainer;
        // arg2: 1058 adds the alternate credential, 1060 deletes it
        switch (msg.arg1) {
            case 2002:
                hideProgress();
                if (msg.arg2 == 1058) {
                    // The cast relies on the container being registered under this class's name.
                    AlternateCredentialsDataContainer alternateCredentialsData = (AlternateCredentialsDataContainer) AppSession.getInstance().getDataContainer(AlternateCredentialsDataContainer.class.getName());
                    String credentialValue = "";
                    String credentialId = "";
                    if (alternateCredentialsData.getList() != null) {

                        // Every entry is scanned, so if several have type "EYEPRINT_ID" the last
                        // one wins; if none match, both values stay "".
                        for (AlternateCredential credential : alternateCredentialsData.getList()) {
                            if (credential.getType().equals("EYEPRINT_ID")) {
                                credentialValue = credential.getValue();
                                credentialId = credential.getId();
                            }
                        }
                    }
                    // Set before the vault work, so the switch appears even if creating the vault
                    // fails.
                    AppPrefs.putBoolean("isAlreadyEnabled", true);

                    KeyVault keyVault = ConfigLoader.load(KeyVault.class);
                    eyeprintKey = BiometricController.getInstance().getEyeprintKey();

                    ConfigStore creds;
                    // Consumer credentials come from the fingerprint store when that is the
                    // preferred login, and from the username store otherwise.
                    if (AppPrefs.getString("preferred_login_mode").equals("fingerprint_login")) {
                        creds = ConfigLoader.load(FingerprintCredentials.class);
                    } else {
                        creds = ConfigLoader.load(UsernameCredentials.class);
                    }

                    // A new UUID pin is made for each enrollment and also kept in AppPrefs under
                    // "eyeprint_uuid".
                    String pin = AppUtils.generateUuid();
                    AppPrefs.putString("eyeprint_uuid", pin);
                    String consumerKey;
                    String consumerSecret;
                    if (keyVault.hasData()) {
                        AppUtils.vibrateOnError();
                        // Any earlier vault contents are cleared so createStore starts from an
                        // empty vault.
                        keyVault.clear();
                        AppUtils.vibrateOnError();
                    }
                    // Values are copied only when both createStore and openStore succeed; on
                    // failure the vault stays empty, but the preference updates below still run.
                    if (keyVault.createStore(eyeprintKey, pin)) {
                        new StringBuilder("Eyeprintkey used for creating the vault - ").append(eyeprintKey);
                        AppUtils.vibrateOnError();
                        consumerKey = creds.getValue("ConsumerKey");
                        consumerSecret = creds.getValue("ConsumerSecret");

                        if (keyVault.openStore(eyeprintKey, pin)) {
                            keyVault.putValue("ConsumerKey", consumerKey);
                            keyVault.putValue("ConsumerSecret", consumerSecret);
                            keyVault.putValue("AlternateCredential", credentialValue);
                            // save persists the three values written into the opened vault.
                            keyVault.save();
                        }
                    } else {
                        AppUtils.vibrateOnError();
                    }
                    // The credential id is kept in a PrefsStore named by the device id; the
                    // switch's delete path reads it there and removeEnrollment removes it.
                    PrefsStore store = new PrefsStore(AppContext.getDeviceId());
                    store.putString("AlternateCredentialID", credentialId);

                    // Storing the device id as "eyeprint_id" marks this device as enrolled, so the
                    // refresh below shows the switch checked.
                    AppPrefs.putString("eyeprint_id", AppContext.getDeviceId());
                    AppPrefs.putString("login_to_display", "eyeprint_login");
                    Analytics.track(AnalyticsEvent.EYE_PRINT_ENROLLMENT_SUCCESS);
                    refreshEnrollmentState();
                } else if (msg.arg2 == 1060) {
                    // A delete result in this branch clears the local enrollment state.
                    removeEnrollment();
                }

                break;
            case 2004:
                // Both request types hide progress and refresh the views before showing their
                // error dialog.
                if (msg.arg2 == 1058) {
                    hideProgress();
                    refreshEnrollmentState();
                    showDialogById(7004);
                } else if (msg.arg2 == 1060) {
                    hideProgress();
                    refreshEnrollmentState();
                    showDialogById(7005);
                }
                break;
            case 2008:
                if (msg.arg2 == 1058) {
                    hideProgress();
                    refreshEnrollmentState();
                    errorDataContainer = AppSession.getInstance().getError(msg.arg2);
                    // Session errors reset the controller and force logout; among other errors,
                    // only the three listed codes show dialog 7004, and any other code shows
                    // nothing.
                    if (isSessionError(errorDataContainer)) {
                        BiometricController.getInstance().reset();
                        forceLogout(2);
                    } else if (errorDataContainer != null) {
                        if (errorDataContainer.getErrorCode().equals("25140")
                                || errorDataContainer.getErrorCode().equals("26345")
                                || errorDataContainer.getErrorCode().equals("25105")) {
                            showDialogById(7004);
                        }
                    }
                } else if (msg.arg2 == 1060) {
                    hideProgress();
                    refreshEnrollmentState();
                    errorDataContainer = AppSession.getInstance().getError(msg.arg2);
                    if (isSessionError(errorDataContainer)) {
                        BiometricController.getInstance().reset();
                        forceLogout(2);
                    } else if (errorDataContainer != null) {
                        // The delete side accepts four codes for dialog 7005; unlisted codes show
                        // nothing.
                        if (errorDataContainer.getErrorCode().equals("25141")
                                || errorDataContainer.getErrorCode().equals("26345")
                                || errorDataContainer.getErrorCode().equals("25140")
                                || errorDataContainer.getErrorCode().equals("25105")) {
                            showDialogById(7005);
                        }
                    }
                }
                break;

            default:
                super.handleNotification(msg);
                break;
        }
    }

    @Override
    public final boolean handleForcedLogout() {
        if (AppSession.getInstance().isLoggedIn || loginState.isPreLogin() ||
                AppPrefs.getBoolean("FORCE_LOGOUT")) {
            restartIntent = new Intent(hostActivity, LoginActivity.class);
            restartIntent.putExtra("timeout", true);
            restartIntent.putExtra("keyRestartGroup", true);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (AppSession.getInstance().isLoggedIn) {
                endSession(true, true);
            }
            resetSession();
        }
        return true;
    }

    @Override
    protected final void resetSession() {
        prepareRestart();
        AppSession.getInstance().isLoggedIn = false;
        restartApp();
    }

    /**
     * Whether to log out is decided before any preference changes: only when logged in with
     * "eyeprint_login" as the preferred mode. The vault, stored credential id, "eyeprint_id" and
     * controller state are then cleared; "isAlreadyEnabled" is left true, so the refresh shows the
     * switch unchecked.
     */
    final void removeEnrollment() {
        String preferredLoginFormat = AppPrefs.getString("preferred_login_mode");
        boolean logout = false;
        if (AppSession.getInstance().isLoggedIn) {
            if ("eyeprint_login".equals(preferredLoginFormat)) {
                logout = true;
            }
        }
        KeyVault keyVault = ConfigLoader.load(KeyVault.class);
        keyVault.clear();
        // The store must be opened with "eyeprint_id" before that key is removed two lines below;
        // in the other order its name would be lost.
        PrefsStore store = new PrefsStore(AppPrefs.getString("eyeprint_id"));
        store.remove("AlternateCredentialID");
        AppPrefs.remove("eyeprint_id");
        BiometricController mModel = BiometricController.getInstance();
        mModel.reset();
        String spreferredLoginFormat=AppPrefs.contains("preferred_login_mode")?AppPrefs.getString("preferred_login_mode"):"";
        // With eyeprint as the preferred mode, the login shown next falls back to
        // "username_login"; an absent preference reads as "" and skips this.
        if (!TextUtils.isEmpty(spreferredLoginFormat) && spreferredLoginFormat.equals("eyeprint_login")) {
                AppPrefs.putString("login_to_display", "username_login");
        }
        // logout(false) runs only if the user was logged in at the start, is still logged in now,
        // and eyeprint was the preferred mode.
        if (AppSession.getInstance().isLoggedIn && logout) {
            logout(false);
        }
        refreshEnrollmentState();
    }

    @Override
    public final boolean handleKeyEvent(final KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                goBack();
                return true;
            default:
                return false;
        }
    }
}
