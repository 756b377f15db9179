package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.SSOBrowserFragment;
import com.banking.controller.IFSActivityController;

/**
 * Shows a partner web page signed on for the user (single sign-on), from the menu or a deep link;
 * extras KEY_SSO_REQUEST_URL, KEY_SSO_REQUEST_HEADER, KEY_SSO_WEBVIEW_TITLE, in SSOBrowserFragment.
 */
public class SSOBrowserActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("KEY_SSO_WEBVIEW_TITLE")) {
            setTitle(getIntent().getStringExtra("KEY_SSO_WEBVIEW_TITLE"));
        }
        setScreen(new SSOBrowserFragment());
    }
}
