package com.banking.activities.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.banking.R;
import com.banking.activities.fragment.dialog.ConfirmationDialogFragment;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.callbacks.DisclosureHost;
import com.banking.callbacks.FragmentHost;
import com.banking.controller.BaseFragment;
import com.banking.events.DialogConfirmationEvent;
import com.banking.events.DialogRejectionEvent;
import com.banking.model.JSON.userConfiguration.ProfileStatus;
import com.banking.model.beans.DisplayItem.DisclosureType;
import com.banking.model.beans.postlogin.FragmentLaunchMode;
import com.banking.utils.AlertDialogUtil;
import com.banking.utils.AppUtils;
import com.banking.utils.ProfileStatusUtil;
import com.banking.utils.SsoHeaders;

import com.squareup.otto.Subscribe;

import java.net.URL;

/**
 * Shows the PIN update page in a web view. The page reports its outcome by loading a result URL,
 * which the web client intercepts.
 */
public final class PinPromptFragment extends BaseFragment {

    private WebView webView;
    private Button logoutButton;
    private LinearLayout errorView;

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // track analytic for the fragment
        Analytics.track(AnalyticsEvent2.TRACK_PIN_PROMPT);

        // The title is set only when the host is a DisclosureHost and arguments exist. The
        // condition type in the arguments chooses the title.
        if (getActivity() instanceof DisclosureHost) {
            Bundle args = getArguments();
            if (args != null) {
                DisclosureType condition = (DisclosureType) args.getSerializable("POST_LOGIN_CONDITION_TYPE");
                String title = ProfileStatusUtil.getTitle(condition);
                ((DisclosureHost)getActivity()).setScreenTitle(title);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // setup the new view and return it
        rootView = inflater.inflate(R.layout.pin_prompt_webview_fragment_layout, container, false);

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // setup the webview
        webView = (WebView) findView(R.id.pin_prompt_web_view);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);

        // This client intercepts the result URLs and drives the loading dialog and the error view.
        webView.setWebViewClient(new PinPromptWebViewClient());

        // add a client specifically for capturing and handling errors
        WebChromeClient chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);

        // setup the logout button
        logoutButton = (Button) findView(R.id.sso_logout_button);
        logoutButton.setOnClickListener(logoutClickListener);

        // setup the error layout
        errorView = (LinearLayout) findView(R.id.pin_prompt_error_view);

        // load the URL now
        URL pinUrl = ProfileStatusUtil.getRemedyUrl(ProfileStatus.ProfileStatusType.HOST, ProfileStatus.Remedy.RemedyType.STANDALONE_SSO);
        // Nothing is loaded for an invalid remedy URL, so the web view stays blank.
        if (AppUtils.isValidUrl(pinUrl)) {
            webView.loadUrl(pinUrl.toString(), SsoHeaders.getSsoHeaders());
        }
    }

    @Override
    public final void onResume() {
        AppUtils.getCacheInstance().register(this);
        super.onResume();
    }

    @Override
    public final void onPause() {
        AppUtils.getCacheInstance().unregister(this);
        super.onPause();
    }

    /**
     * Dismisses whatever dialog is current, including the loading one, before the error layout
     * replaces the page.
     */
    private void showError() {
        // hide the loading indicator if necessary
        dismissCurrentDialog();

        // replace the webview with the error view
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /** Click listener for the logout button. */
    private final View.OnClickListener logoutClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            showStartOverDialog();
        }
    };

    /**
     * Shows the start over confirmation dialog.
     */
    public final void showStartOverDialog()
    {
        // Only the confirmation event resets the prompt. The rejection handler does nothing.
        ConfirmationDialogFragment startOverDialog = ConfirmationDialogFragment.newInstance(
                AppUtils.resolveStringId(R.string.AlertTitle_Are_you),
                AppUtils.resolveStringId(R.string.mfa_start_over_msg),
                AppUtils.resolveStringId(R.string.mfa_start_over),
                new DialogConfirmationEvent(),
                AppUtils.resolveStringId(R.string.ActionSheetButton_Cancel),
                new DialogRejectionEvent());
        startOverDialog.setCancelable(true);

        // display the dialog
        startOverDialog.show(getFragmentManager(), getClass().getName());
    }

    // ============================================================
    // Bus Event Handlers
    // ============================================================

    /** Handles the confirmation complete event.
     * @param event */
    @Subscribe
    public final void onConfirmationEvent(final DialogConfirmationEvent event) {
        // reset the component to the initial state
        resetPrompt();
    }

    /** Handles the rejection complete event.
     * @param event */
    @Subscribe
    public final void onRejectionEvent(final DialogRejectionEvent event) {
        // nothing to do, the dialog is simply dismissed
    }

    @Override
    protected final boolean onBackPressed() {
        showStartOverDialog();
        // Returning true consumes back. Leaving goes only through the start-over confirmation.
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back always becomes the start-over prompt. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showStartOverDialog();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void resetPrompt() {
        logout();
        finishScreen();
    }

    // ============================================================
    // PIN Prompt Web Client
    // ============================================================

    /** Extends the web client to add handling for the SSO parameter responses. */
    private final class PinPromptWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stays false for any other URL, so the web view loads it normally. Both result
            // schemes are always consumed, even when they report an error.
            boolean result = false;

            // check for the SSO url scheme
            if (url.startsWith("cma://?")) {
                // using the legacy URL scheme
                String params = url.substring(7);
                String[] vals = params.split("=");
                // The legacy scheme reports under the key "response". Any other key shows the
                // error view.
                if ("response".equals(vals[0])) {
                    switch (vals[1]) {
                        case "success":
                            Analytics.track(AnalyticsEvent.PIN_PROMPT_UPDATE_SUCCESS);
                            // callback to restart
                            if (getActivity() instanceof FragmentHost) {
                                FragmentHost fragmentHost = (FragmentHost) getActivity();
                                // Only a FragmentHost is told the PIN condition is resolved.
                                // Otherwise success has no further effect here.
                                fragmentHost.onConditionResolved(DisclosureType.PIN, FragmentLaunchMode.RESTART);
                            }
                            break;

                        // The following cases are grouped together because they all led to the same outcome
                        // 1. Another more specific error - stop
                        // 2. Request timed out - timeout
                        // 3. Response not usable - failure
                        case "failure":
                        case "stop":
                        case "timeout":
                        default:
                            Analytics.track(AnalyticsEvent.PIN_PROMPT_UPDATE_FAILURE);
                            // show the error as it does not look like a success
                            showError();
                            break;
                    }
                } else {
                    // something else is being communicated using the custom URL scheme,
                    // show the error as we should not have received something else
                    showError();
                }

                // successfully handled, return true to prevent a system default action
                result = true;
            } else if (url.startsWith("https://cma/?")) {
                // using the standard URL scheme
                String params = url.substring(13);
                String[] vals = params.split("=");
                // This scheme uses the key "reason" rather than "response".
                if ("reason".equals(vals[0])) {
                    switch (vals[1]) {
                        case "success":
                            Analytics.track(AnalyticsEvent.PIN_PROMPT_UPDATE_SUCCESS);
                            // callback to restart
                            if (getActivity() instanceof FragmentHost) {
                                FragmentHost fragmentHost = (FragmentHost) getActivity();
                                fragmentHost.onConditionResolved(DisclosureType.PIN, FragmentLaunchMode.RESTART);
                            }
                            break;

                        // The following cases are grouped together because they all led to the same outcome
                        // 1. Another more specific error - stop
                        // 2. Request timed out - timeout
                        // 3. Response not usable - failure

                        case "failure":
                        case "stop":
                        case "timeout":
                        default:
                            Analytics.track(AnalyticsEvent.PIN_PROMPT_UPDATE_FAILURE);
                            // show the error as it does not look like a success
                            showError();
                            break;
                    }
                } else {
                    // something else is being communicated using the custom URL scheme,
                    // show the error as we should not have received something else
                    showError();
                }

                // successfully handled, return true to prevent a system default action
                result = true;
            }

            // default action - return the result value
            return result;
        }

        /**
         * Every page start shows dialog 102, and every finish dismisses it. showError also
         * dismisses the current dialog.
         */
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // set loading indicator
            showDialog(102);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // hide the loading indicator if necessary
            dismissDialog(102);
        }

        /**
         * Any load error replaces the page with the error view and is tracked as a PIN update
         * failure.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String errorDescription = "onReceivedError => " + description + "\nErrorCode => " + errorCode;
            AppUtils.vibrateOnError();

            // track analytic for the failure
            Analytics.track(AnalyticsEvent.PIN_PROMPT_UPDATE_FAILURE);

            // show the error to the user
            showError();
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // catch the error and show a message
            AlertDialogUtil.showAlertWithListener(getActivity(), R.string.AlertMessage_SSOCertError, new DialogInterface.OnClickListener() {
                // Tapping the alert's button returns the prompt to its start.
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // reset the prompt
                    resetPrompt();
                }
            });

            // the result is an SSL error, so track analytic for the failure
            Analytics.track(AnalyticsEvent.PIN_PROMPT_UPDATE_FAILURE);
        }
    }

}
