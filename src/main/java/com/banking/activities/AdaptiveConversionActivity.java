package com.banking.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.banking.controller.IFSActivityController;
import com.banking.utils.AppUtils;

import java.net.URL;

/**
 * The conversion of a legacy user's online banking: the FI's adaptive conversion page, opened in
 * the app. Without a conversion address there is nothing to show, and the screen closes.
 */
public class AdaptiveConversionActivity extends IFSActivityController {

    private WebView page;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (page != null) {
            page.saveState(outState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        URL url = AppUtils.getAdaptiveConversionUrl();
        if (url == null) {
            finish();
            return;
        }
        page = new WebView(this);
        page.setWebViewClient(new WebViewClient());
        setContentView(page);
        if (savedInstanceState == null) {
            page.loadUrl(url.toString());
        } else if (page.restoreState(savedInstanceState) == null) {
            page.loadUrl(url.toString());
        }
    }
}
