package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.SSOErrorFragment;
import com.banking.controller.IFSActivityController;

/**
 * The page of an SSO link could not be loaded (extras KEY_SSO_WEBVIEW_TITLE and
 * KEY_SSO_LOGOUT_VISIBILITY), in SSOErrorFragment.
 */
public class SSOErrorActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("KEY_SSO_WEBVIEW_TITLE")) {
            setTitle(getIntent().getStringExtra("KEY_SSO_WEBVIEW_TITLE"));
        }
        setScreen(new SSOErrorFragment());
    }
}
