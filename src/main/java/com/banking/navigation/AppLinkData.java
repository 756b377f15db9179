package com.banking.navigation;

import android.net.Uri;

/**
 * Where a configured link leads: a web or tel/mailto address (SSO and public links) or the package
 * name of another app (app links).
 */
public class AppLinkData {
    public String appId;
    public Uri uri;
}
