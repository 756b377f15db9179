package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.banking.activities.fragment.BaseAuthFragment;
import com.banking.callbacks.MessageHandler;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.UsernameCredentials;
import com.banking.model.datacontainer.AuthTokenDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.request.beans.AccountDetailsInfoObj;
import com.banking.model.request.beans.AppSettingsInfoObj;
import com.banking.model.request.beans.AuthTokenInfoObj;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.model.request.beans.FICustomerInfoObj;
import com.banking.model.request.beans.UserConfigInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.ConfigCache;
import com.banking.utils.LoginSessionUtils;
import com.banking.utils.AppUtils;
import com.banking.utils.SessionTimer;
import com.di.mobilesdk.exception.MobileSdkException;

/**
 * Logs the user in. The login screens start it (BaseAuthFragment.startLoginServiceWith and
 * restartLogin) with the extras KEY_AUTH_TOKEN_INFO, the login request built from the form (without
 * it, as when a login restarts after an out-of-band approval, the request is built again from the
 * user name and password kept in AppSession), and KEY_GET_FI_CUSTOMER, whether the customer's FI
 * record is fetched too.
 * <p>
 * The requests go through NetworkService one after the other: the login, which opens the session
 * (its data goes into AppSession, the device's consumer key and secret into the user's credential
 * store), the FI customer, the user's configuration and the accounts. The screen registered in
 * AppSession under BaseAuthFragment.appStartTime then gets arg1 2002 with the login's request type,
 * the user being logged in, or the message of the request that failed.
 */
public class LoginService extends Service implements MessageHandler {

    private Intent loginIntent;
    private boolean getFiCustomer;
    private int loginRequestType;
    private BaseInfoObj pending;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loginIntent = intent != null ? intent : new Intent();
        getFiCustomer = loginIntent.getBooleanExtra("KEY_GET_FI_CUSTOMER", false);
        AuthTokenInfoObj login = loginIntent.getParcelableExtra("KEY_AUTH_TOKEN_INFO");
        if (login == null) {
            AppSession session = AppSession.getInstance();
            try {
                login = LoginSessionUtils.buildAuthTokenInfo(this, session.username, session.password);
            } catch (MobileSdkException e) {
                report(2008, 0);
                return START_NOT_STICKY;
            }
        }
        loginRequestType = login.getRequestType();
        send(login);
        return START_NOT_STICKY;
    }

    private void send(BaseInfoObj request) {
        pending = request;
        NetworkService.send(request, this);
    }

    @Override
    public void onMessage(Message msg) {
        AppSession session = AppSession.getInstance();
        session.removeCallback(pending.getRequestId());
        if (msg.arg1 != 2002) {
            report(msg.arg1, msg.arg2);
        } else if (pending instanceof AuthTokenInfoObj) {
            if (!openSession((AuthTokenDataContainer) session.getDataContainer(AuthTokenDataContainer.class.getName()))) {
                session.putError(loginRequestType, new ErrorDataContainer(200, "SYSTEM_ERROR"));
                report(2008, loginRequestType);
                return;
            }
            send(getFiCustomer ? new FICustomerInfoObj(session.customerId) : new UserConfigInfoObj());
        } else if (pending instanceof FICustomerInfoObj) {
            send(new UserConfigInfoObj());
        } else if (pending instanceof UserConfigInfoObj) {
            // Configurations read from an earlier user's configuration are read again from this one.
            ConfigCache.clear();
            // The menu now comes from the user's configuration.
            session.hasSharedId = true;
            send(new AppSettingsInfoObj());
        } else if (pending instanceof AppSettingsInfoObj) {
            send(new AccountDetailsInfoObj());
        } else {
            session.isLoggedIn = true;
            // The features the user's configuration turns on, for the messages list's new-feature cards.
            session.featureTrackingEnabled = true;
            AppUtils.updateFeatureList();
            SessionTimer.getInstance().reset();
            report(2002, loginRequestType);
        }
    }

    /**
     * Keeps the session's data in AppSession and, after a password login, the device's consumer
     * key and secret in the user's credential store, opened with the login's password.
     */
    private boolean openSession(AuthTokenDataContainer token) {
        AppSession session = AppSession.getInstance();
        session.sessionId = token.getSessionId();
        session.guid = token.getGuid();
        session.customerId = token.getCustomerId();
        session.oauthToken = token.getOauthToken();
        session.oauthTokenSecret = token.getOauthTokenSecret();
        if (session.password == null) {
            // A login with an alternate credential: the device's store of that credential holds
            // the consumer key and secret.
            return true;
        }
        try {
            if (!LoginSessionUtils.restoreSessionFromIntent(loginIntent, session.username, session.password)) {
                return false;
            }
        } catch (MobileSdkException e) {
            return false;
        }
        UsernameCredentials credentials = ConfigLoader.load(UsernameCredentials.class);
        credentials.putValue("ConsumerKey", token.getConsumerKey());
        credentials.putValue("ConsumerSecret", token.getConsumerSecret());
        return credentials.save();
    }

    /** Tells the login screen how the login ended, and stops. */
    private void report(int status, int requestType) {
        MessageHandler screen = AppSession.getInstance().getCallback(BaseAuthFragment.appStartTime);
        if (screen != null) {
            Message msg = Message.obtain();
            msg.arg1 = status;
            msg.arg2 = requestType;
            screen.onMessage(msg);
        }
        stopSelf();
    }
}
