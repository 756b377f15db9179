package com.banking.activities.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.callbacks.PollStatusListener;
import com.banking.services.PollStatusService;
import com.banking.session.AppSession;

/**
 * The wait for the out-of-band approval of a login: the user approves it on their registered
 * phone while PollStatusService asks the server for its status. Once it is approved the login
 * restarts, and ends on the accounts.
 */
public class MFAPollStatusFragment extends BaseAuthFragment implements PollStatusListener {

    /** The key under which PollStatusService finds this screen in AppSession. */
    public static final long FRAGMENT_TAG = -3L;

    private TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSession.getInstance().registerCallback(FRAGMENT_TAG, this);
        if (savedInstanceState == null) {
            startServiceIntent(new Intent(getAppContext(), PollStatusService.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mfa_poll_status, container, false);
        statusText = (TextView) rootView.findViewById(R.id.mfa_status_text);
        return rootView;
    }

    @Override
    public void onRequestStarted(int requestType) {
        // Each poll runs in the background; the screen keeps showing the last status.
    }

    @Override
    public void setStatus(String status) {
        if ("ACCEPTED".equalsIgnoreCase(status)) {
            statusText.setText(R.string.mfa_oob_accepted);
            showProgress();
            // The login screen this one replaced may have dropped the login callback on leaving.
            AppSession.getInstance().registerCallback(appStartTime, this);
            restartLogin();
        } else if ("INVALID".equalsIgnoreCase(status)) {
            statusText.setText(R.string.mfa_oob_invalid);
        } else {
            statusText.setText(R.string.mfa_oob_refused);
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
    }

    /** The restarted login has ended with the user logged in. */
    @Override
    protected void onDataReceived(Message msg) {
        super.onDataReceived(msg);
        if (AppSession.isLoggedIn()) {
            goToAccountDetails();
        }
    }

    @Override
    public void showInvalidStateDialog() {
        statusText.setText(R.string.mfa_oob_refused);
    }

    @Override
    public void resetLoginForm() {
    }

    @Override
    public void releaseResources() {
        AppSession.getInstance().removeCallback(FRAGMENT_TAG);
        getAppContext().stopService(new Intent(getAppContext(), PollStatusService.class));
    }
}
