package com.banking.activities.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.banking.R;
import com.banking.activities.BillPayActivity;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.config.ConfigProvider;
import com.banking.controller.BaseFragment;
import com.banking.model.JSON.userConfiguration.BillPayConfiguration;
import com.banking.model.datacontainer.ScheduledBillDataContainer;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.PermissionUtils;
import com.banking.utils.SsoHeaders;

import java.util.Locale;
import java.util.Map;

public class BillPayRegistrationFragment extends BaseFragment {

    /**
     * Holds the number from a tel: link between the permission request and
     * onRequestPermissionsResult.
     */
    private String pendingPhoneNumber;
    /**
     * Sent as both the newUser and the deferred query parameter.
     */
    private String newUser = "true";
    private WebView webView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        rootView = getThemedInflater(inflater).inflate(R.layout.billpay_registration_fragment_layout, null);

        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Tracked each time the activity is created, recreation included.
        Analytics.track(AnalyticsEvent2.TRACK_BILLPAY_WEBVIEW_REGISTRATION_BEGIN);
        super.onActivityCreated(savedInstanceState);
        setToolbarVisibility(0);
        webView = (WebView) findView(R.id.billpay_registration_view);

        // misc settings
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        // The SSO headers go only with the initial loadUrl; pages reached through links load
        // without them.
        final Map<String, String> headers = SsoHeaders.getSsoHeaders();
        // set up the settings of the webView 
        final WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        // The fiid string is normalized before it becomes a path segment.
        final String fiid = AppUtils.normalizeDiPrefix(AppUtils.resolveStringId(R.string.fiid));
        webView.setWebViewClient(new BillPayRegistrationWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        final String registrationUrl = ConfigProvider.get(BillPayConfiguration.class).getRegistration().getUrl();
        // With no configured URL nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(registrationUrl)) {
            // The URL has the form
            // <base>/<fiid>/register?source=ANDROID&newUser=true&productName=billpay&deferred=true&locale=<language>.
            final Uri.Builder uri = Uri.parse(registrationUrl + "/" + fiid + "/register").buildUpon();
            uri.appendQueryParameter("source", "ANDROID");
            uri.appendQueryParameter("newUser",newUser);
            uri.appendQueryParameter("productName", "billpay");
            uri.appendQueryParameter("deferred", newUser);
            Locale locale = AppUtils.getSupportedLocale();
            // Only the language part of the locale is sent, e.g. "en" for English (US).
            uri.appendQueryParameter("locale", locale.getLanguage());
            uri.toString();
            AppUtils.isDebugEnabled();

            final String url = uri.toString();

            webView.loadUrl(url, headers);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy so the WebView is fully torn down with the
        // fragment.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public final boolean onKeyDown(final int keyCode,
            final KeyEvent event) {
        // Back moves through the WebView's history first and only reaches the default handling on
        // the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 5 matches the one used when the tel: link asked for CALL_PHONE.
        if (requestCode == 5) {
            PermissionUtils.resetRequestState();
            if (PermissionUtils.isGranted(grantResults)) {
                // Dials the number saved before the permission prompt.
                AppUtils.dialPhone(pendingPhoneNumber);
            } else {
                PermissionUtils.showPermissionDeniedDialog(getActivity(), R.string.phonecall_permission_explanation_title, R.string.error_phonecall_permission_denied);
            }
        }
    }

    private final class BillPayRegistrationWebViewClient extends WebViewClient {

        private BillPayRegistrationWebViewClient() {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            AppUtils.isDebugEnabled();
            // tel: links always return true, even on devices that cannot make calls, so the
            // WebView never tries to load them.
            if (url.startsWith("tel:")) {
                if (ContextUtils.canMakePhoneCalls()) {
                    // The "tel:" prefix is stripped before the number is stored.
                    pendingPhoneNumber = Uri.parse(url.replace("tel:", "")).toString();
                    // Before Marshmallow the permission is granted at install time, so the number
                    // is dialed directly.
                    if (!PermissionUtils.isPreMarshmallow() && PermissionUtils.needsPermission(getContext(),
                            Manifest.permission.CALL_PHONE)) {
                        PermissionUtils.requestPermission(BillPayRegistrationFragment.this, Manifest.permission.CALL_PHONE,
                                5);
                    } else {
                        AppUtils.dialPhone(pendingPhoneNumber);
                    }
                }
                return true;
            } else if (url.startsWith("cma://BPReg-")) {
                // the registration page reports its result as cma://BPReg-<result>
                final String value = url.substring(12);
                AppUtils.isDebugEnabled();
                if (value.equalsIgnoreCase("Fail")) {
                    Analytics.track(AnalyticsEvent2.TRACK_BILLPAY_WEBVIEW_REGISTRATION_FAILURE);
                    AppUtils.isDebugEnabled();
                } else if (value.equalsIgnoreCase("Success")) {
                    Analytics.track(AnalyticsEvent2.TRACK_BILLPAY_WEBVIEW_REGISTRATION_SUCCESS);
                    AppUtils.isDebugEnabled();
                    onRegistrationSuccess();
                } else if (value.equalsIgnoreCase("Cancel")) {
                    Analytics.track(AnalyticsEvent2.TRACK_BILLPAY_WEBVIEW_REGISTRATION_CANCEL);
                    AppUtils.isDebugEnabled();
                    // Cancel keeps the registration page open and shows a dialog rather than
                    // closing the screen.
                    showDialog(1002);
                }
                return true;
            }
            // Every other URL loads inside the WebView.
            return false;
        }

        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            AppUtils.isDebugEnabled();
            // A progress dialog is shown for every page load and dismissed in onPageFinished.
            showDialog(102);
            final String cookieString = CookieManager.getInstance().getCookie(url);
            new StringBuilder("Cookie: ").append(cookieString);
            AppUtils.isDebugEnabled();
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            // Syncing after each page persists the cookies the registration pages set.
            CookieSyncManager.getInstance().sync();
            AppUtils.isDebugEnabled();
            dismissActiveDialog();
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode,
                final String description, final String failingUrl) {
        }
    }

    /**
     * Removes the cached scheduled bill data from the session, opens BillPayActivity with
     * "bill_pay_registration_success" set to true, then closes this screen.
     */
    public final void onRegistrationSuccess() {
        AppSession.getInstance().remove(ScheduledBillDataContainer.class.getName());
        Intent intent = new Intent(getHostContext(), BillPayActivity.class);
        intent.putExtra("bill_pay_registration_success", true);
        startActivity(intent);
        finishScreen();
    }
}
