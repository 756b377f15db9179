/*
 * Registers itself as the config agent's callback before it starts UnSecuredConfigService, so the
 * service's answer arrives at onMessage. An arg1 of 2002 moves on to login and finishes; every
 * other value goes to onConfigFailed, whose only way out is closing the screen. The callback is
 * removed in onDestroy, so the session keeps no reference to a finished activity.
 */
package com.banking.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.banking.R;
import com.banking.callbacks.ConfigListener;
import com.banking.controller.IFSActivityController;
import com.banking.services.UnSecuredConfigService;
import com.banking.session.AppSession;
import com.banking.utils.AgentTypes;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;

/**
 * The launcher: records the launch as the app's first since install or a later one ("app_state"),
 * loads the pre-login configuration, then opens the login screen.
 */
public class SplashActivity extends IFSActivityController implements ConfigListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Only the key's presence decides: the first launch writes new_install, and every later
        // launch overwrites it with app_relaunch.
        AppPrefs.putString("app_state", AppPrefs.contains("app_state") ? "app_relaunch" : "new_install");
        AppSession.getInstance().registerCallback(AgentTypes.CONFIG_AGENT, this);
        startService(new Intent(this, UnSecuredConfigService.class));
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.arg1 == 2002) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            onConfigFailed(msg);
        }
    }

    @Override
    public void onConfigFailed(Message msg) {
        // An arg1 of 2008 picks the backend server message and anything else the network one; the
        // dialog cannot be cancelled, so OK, which finishes the activity, is the only exit.
        new AlertDialog.Builder(this)
                .setTitle(R.string.AlertTitle_Sorry)
                .setMessage(AppUtils.resolveStringId(msg.arg1 == 2008
                        ? R.string.AlertMessage_BackendServerError : R.string.AlertMessage_NetworkError))
                .setCancelable(false)
                .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        AppSession.getInstance().removeCallback(AgentTypes.CONFIG_AGENT);
        super.onDestroy();
    }
}
