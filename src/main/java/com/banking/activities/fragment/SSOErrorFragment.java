/*
 * Error screen for a single sign-on failure, with an optional logout button and an optional Back
 * that closes the screen. Both are driven by boolean extras in the launch intent, and each is
 * treated as false when the extra or the intent is missing.
 */
package com.banking.activities.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.banking.R;
import com.banking.controller.BaseFragment;

public class SSOErrorFragment extends BaseFragment {

    private Button logoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getThemedInflater(inflater).inflate(R.layout.sso_error_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarVisibility(View.VISIBLE);

        logoutButton = (Button) findView(R.id.sso_logout_button);

        logoutButton.setOnClickListener(new LogoutClickListener());

        // The button is hidden first, so it appears only when KEY_SSO_LOGOUT_VISIBILITY is present
        // and true.
        logoutButton.setVisibility(View.GONE);

        final Intent launchIntent = getLaunchIntent();
        if (launchIntent != null && launchIntent.hasExtra("KEY_SSO_LOGOUT_VISIBILITY")) {
            final boolean logoutVisibility = launchIntent.getBooleanExtra("KEY_SSO_LOGOUT_VISIBILITY", false);

            if (logoutVisibility) logoutButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final Intent launchIntent = getLaunchIntent();
        final boolean mustFinishActivity = launchIntent != null && launchIntent.getBooleanExtra("KEY_SSO_FINISH_ACTIVITY", false);
		// Back closes the screen and consumes the key only when KEY_SSO_FINISH_ACTIVITY is true;
		// otherwise the base class decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && mustFinishActivity) {
			finishScreen();
			return true;
        } else {
			return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends a tap on the logout button to the base class's logout.
     */
    private final class LogoutClickListener implements View.OnClickListener {

        private LogoutClickListener() {

        }

        @Override
        public final void onClick(final View v) {
            logout();
        }
    }
}
