package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Shows a partner web page signed on for the user (single sign-on), from the menu or a deep link;
 * extras KEY_SSO_REQUEST_URL, KEY_SSO_REQUEST_HEADER, KEY_SSO_WEBVIEW_TITLE. Its screen,
 * SSOBrowserFragment, joins the build in a later issue.
 */
public class SSOBrowserActivity extends IFSActivityController {
}
