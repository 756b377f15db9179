package com.banking.biometrics;

import android.os.Build;
import android.os.Message;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.model.datacontainer.account.AlternateCredential;
import com.banking.model.request.beans.AlternateCredentialsInfoObj;
import com.banking.services.NetworkService;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.eyeprint.capture.EyeprintCapture;

/**
 * Eyeprint enrolment: captures the user's eyes with the eye capture SDK and registers the
 * device's EYEPRINT_ID alternate credential at the server (1058). The callback receives the
 * server's answer, or 2004 for request 1058 when the capture failed.
 */
public final class BiometricController {

    /** Receives the answer to the enrolment's request. */
    public interface EyeprintCallback extends MessageHandler {
    }

    private static BiometricController instance;
    public EyeprintCallback callback;
    private String eyeprintKey;

    private BiometricController() {
    }

    public static synchronized BiometricController getInstance() {
        if (instance == null) {
            instance = new BiometricController();
        }
        return instance;
    }

    /** Starts a new enrolment: the key of an earlier capture is dropped. */
    public void initialize() {
        eyeprintKey = null;
    }

    /** Forgets the enrolment in progress and its listener. */
    public void reset() {
        eyeprintKey = null;
        callback = null;
    }

    /** The key of the eyes last enrolled, which locks the eyeprint credentials; null before. */
    public String getEyeprintKey() {
        return eyeprintKey;
    }

    /** Captures the eyes; throws UnsatisfiedLinkError on a device that cannot capture them. */
    public void startCapture() {
        EyeprintCapture.capture(AppSession.getInstance().username, new EyeprintCapture.Listener() {
            @Override
            public void onEnrolled(String templateKey) {
                eyeprintKey = templateKey;
                AlternateCredentialsInfoObj request = new AlternateCredentialsInfoObj();
                request.setFIID(AppUtils.resolveStringId(R.string.fiid));
                request.setFICustomerId(AppSession.getInstance().customerId);
                AlternateCredential credential = new AlternateCredential("EYEPRINT_ID", "MOBILE_APP", Build.MODEL);
                credential.setConsumerKey(ConfigLoader.load(AppContext.getContext()).getValue("ConsumerKey"));
                request.setAlternateCredential(credential);
                NetworkService.send(request, callback);
            }

            @Override
            public void onFailed(String reason) {
                if (callback != null) {
                    Message msg = Message.obtain();
                    msg.arg1 = 2004;
                    msg.arg2 = 1058;
                    callback.onMessage(msg);
                }
            }
        });
    }
}
