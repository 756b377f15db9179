/*
 * refresh derives the whole screen from FingerprintController.isSameDevice and runs on every
 * resume and after each change, showing either the enable or the reset button. Enabling sets up
 * the shared FingerprintController and FingerprintHelper singletons and starts an encrypting
 * authentication whose outcomes come back through onResultReady. A PrefsStore named by the device
 * id holds the enrolled user and the credential id, and the reset button sends that id in the
 * delete request.
 */
package com.banking.activities.fragment;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.controller.BaseFragment;
import com.banking.credentials.AppContext;
import com.banking.fingerprint.AccountViewModel;
import com.banking.fingerprint.FingerprintController;
import com.banking.fingerprint.FingerprintHelper;
import com.banking.model.datacontainer.AlternateCredentialsDataContainer;
import com.banking.model.datacontainer.account.AlternateCredential;
import com.banking.model.request.beans.AlternateCredentialsDeleteInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.PrefsStore;

import javax.crypto.Cipher;

/**
 * Turns fingerprint login on for this device (a recognised finger encrypts a new token, and the
 * server registers the device's fingerprint credential) or off (the credential is deleted at the
 * server, 1060, and the device forgets the enrolment).
 */
public class FingerprintSettingsFragment extends BaseFragment implements FingerprintController.ResultListener {

    /**
     * Shows enrolment progress and errors as well as the enabled or disabled state.
     */
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getThemedInflater(inflater).inflate(R.layout.fingerprint_settings, container, false);
        status = (TextView) findView(R.id.fingerprint_status);
        findView(R.id.fingerprint_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enroll();
            }
        });
        findView(R.id.fingerprint_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlternateCredentialsDeleteInfoObj request = new AlternateCredentialsDeleteInfoObj();
                request.setFIID(AppUtils.resolveStringId(R.string.fiid));
                request.setFICustomerId(AppSession.getInstance().customerId);
                // Reads the id saved on enrolment success; the reset button is visible only while
                // enrolled.
                request.setmAlternateCredentialId(deviceStore().getString("FingerprintCredentialID"));
                sendRequest(request, true);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        boolean enrolled = FingerprintController.isSameDevice();
        status.setText(enrolled ? R.string.fingerprint_enabled_status : R.string.fingerprint_disabled_status);
        findView(R.id.fingerprint_enable).setVisibility(enrolled ? View.GONE : View.VISIBLE);
        findView(R.id.fingerprint_reset).setVisibility(enrolled ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a fresh PrefsStore named by the device id on each call; no instance is kept on the
     * fragment.
     */
    private static PrefsStore deviceStore() {
        return new PrefsStore(AppContext.getDeviceId());
    }

    /** Makes the key and asks for a finger, which encrypts a new random token. */
    private void enroll() {
        FingerprintHelper helper = FingerprintHelper.getInstance();
        // Any missing piece, whether the feature is off, the sensor unsupported or no finger
        // enrolled, stops before a key is made and shows the unavailable text.
        if (!FingerprintController.isFingerprintEnabled() || !FingerprintController.isHardwareSupported()
                || !helper.hasEnrolledFingerprints()) {
            status.setText(R.string.fingerprint_unavailable);
            return;
        }
        FingerprintController controller = FingerprintController.getInstance();
        // The helper reports to the controller, and the controller reports back to this screen
        // through resultListener.
        controller.flowType = 1;
        controller.resultListener = this;
        controller.username = AppSession.getInstance().username;
        helper.listener = controller;
        helper.mode = Cipher.ENCRYPT_MODE;
        // In encrypt mode the recognised finger seals this freshly generated token rather than
        // reading an existing one.
        helper.plaintext = FingerprintController.generateRandomToken();
        // If the key or the cipher cannot be set up, the status stays as it was and no scan
        // starts.
        if (helper.createKey() && helper.initCipher(Cipher.ENCRYPT_MODE, null)) {
            status.setText(R.string.fingerprint_touch_sensor);
            helper.authenticate(new FingerprintManager.CryptoObject(helper.cipher));
        }
    }

    @Override
    public void onResultReady(AccountViewModel result) {
        switch (result.resultType) {
            // A partial success only reports saving; enrolment finishes with ENROLLMENT_SUCCESS.
            case AUTHENTICATION_PARTIAL_SUCCESS:
                status.setText(R.string.fingerprint_saving);
                break;
            case ENROLLMENT_SUCCESS:
                // The login screen logs this user in with the fingerprint credential, deleted by its id.
                deviceStore().putString("FingerprintUser", FingerprintController.getInstance().username);
                AlternateCredentialsDataContainer credentials = (AlternateCredentialsDataContainer) AppSession.getInstance()
                        .getDataContainer(AlternateCredentialsDataContainer.class.getName());
                // Scans every alternate credential in the session; if several are of type
                // ANDROID_FINGERPRINT, the last one's id is kept.
                for (AlternateCredential credential : credentials.getList()) {
                    if ("ANDROID_FINGERPRINT".equals(credential.getType())) {
                        deviceStore().putString("FingerprintCredentialID", credential.getId());
                    }
                }
                // Redraws after saving, so the screen switches to the reset button once
                // isSameDevice holds.
                refresh();
                break;
            case AUTHENTICATION_FAILED:
                status.setText(R.string.fingerprint_not_recognized);
                break;
            case AUTHENTICATION_HELP:
            case AUTHENTICATION_ERROR:
                status.setText(result.message);
                break;
            default:
                status.setText(R.string.fingerprint_enroll_error);
                break;
        }
    }

    /** The fingerprint credential is deleted at the server: the device forgets the enrolment. */
    @Override
    protected void onDataReceived(Message msg) {
        super.onDataReceived(msg);
        // Only the answer to request type 1060 counts; the controller's fingerprint prefs are
        // reset before the stored credential id is removed, and refresh then redraws from
        // isSameDevice.
        if (msg.arg2 == 1060) {
            FingerprintController.resetFingerprintPrefs();
            deviceStore().remove("FingerprintCredentialID");
            refresh();
        }
    }
}
