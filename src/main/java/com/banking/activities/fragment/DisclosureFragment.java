/*
 * Shows one disclosure (secondary terms, e-sign or TCPA consent) in a WebView and sends the user's
 * accept or decline choice to the back end. onCreate reads the disclosure type from the arguments
 * and resolves the content URL. onActivityCreated wires the buttons of the chosen layout and loads
 * or restores the page, and onClick routes each button into a submit method that calls
 * sendRequest. The response arrives in onMessageReceived, which either tells the host activity the
 * condition is resolved or logs out and finishes. The disclosureAccepted field links these steps:
 * it is set before a submit, read when the response arrives and kept across recreation.
 */
package com.banking.activities.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.ImageView;

import com.banking.R;
import com.banking.activities.fragment.dialog.ConfirmationDialogFragment;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.TrackingState;
import com.banking.callbacks.DisclosureHost;
import com.banking.callbacks.FragmentHost;
import com.banking.config.ServiceLocator;
import com.banking.controller.BaseFragment;
import com.banking.controller.IFSApplication;
import com.banking.events.DialogConfirmationEvent;
import com.banking.events.DialogRejectionEvent;
import com.banking.model.JSON.fiConfiguration.FISpecificConfiguration;
import com.banking.model.JSON.userConfiguration.ProfileStatus;
import com.banking.model.JSON.userConfiguration.ProfileStatus.ProfileStatusType;
import com.banking.model.JSON.userConfiguration.ProfileStatus.Remedy.RemedyType;
import com.banking.model.beans.DisplayItem.DisclosureType;
import com.banking.model.beans.postlogin.FragmentLaunchMode;
import com.banking.model.datacontainer.FICustomerDataContainer;
import com.banking.model.datacontainer.config.Disclosure;
import com.banking.model.request.beans.DisclosureStatusInfoObj;
import com.banking.model.request.beans.FiCustomerDisclosureInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AlertDialogUtil;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.ProfileStatusUtil;

import com.squareup.otto.Subscribe;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DisclosureFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set from the fragment arguments in onCreate; with no arguments it stays null, no URL is
     * resolved and none of the type-specific branches below run.
     */
    private DisclosureType disclosureType;
    private ImageView refreshButton;
    /**
     * Holds the choice being submitted: true for accept, false for a confirmed decline. The
     * response handlers read it to choose between completing the condition and logging out, and
     * clear it again after a successful accept.
     */
    boolean disclosureAccepted;
    private WebView webView;
    /**
     * Resolved once in onCreate, and only when the host activity implements DisclosureHost;
     * otherwise it stays null and the validity check in onActivityCreated fails.
     */
    private URL contentUrl;

    /**
     * Shows progress dialog 102 while a page loads and turns load failures into the type-specific
     * error dialog, whose OK button ends the session.
     */
    private final class DisclosureWebClient extends WebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            AppUtils.vibrateOnError();
            // Returning false lets this WebView load the navigated URL itself instead of handing
            // it to another app.
            return false;
        }

        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            new StringBuilder("onPageStarted ").append(url).append("    view.getTitle():").append(view.getTitle());
            AppUtils.vibrateOnError();
            // Paired with the dismissal in onPageFinished, so the progress dialog brackets each
            // page load, including reloads from the refresh button.
            DisclosureFragment.this.showDialog(102);
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            DisclosureFragment.this.dismissDialog(102);
            new StringBuilder("onPageFinished ").append(url).append("    view.getTitle():").append(view.getTitle());
            AppUtils.vibrateOnError();
            // A page that loads but has "404" in its title counts as a failure; for example a TCPA
            // page titled "404 Not Found" shows the TCPA empty-URL dialog. Types other than the
            // three checked here get no dialog.
            if (view.getTitle() != null && view.getTitle().contains("404")) {
                AppUtils.vibrateOnError();
                if (DisclosureType.SECONDARY_DISCLOSURE == disclosureType) {
                    final Dialog alertDialog = createErrorDialog(R.string.terms_and_conditions_empty_url_msg);
                    alertDialog.show();
                } else if (DisclosureType.E_SIGN == disclosureType) {
                    final Dialog alertDialog = createErrorDialog(R.string.esign_empty_url_msg);
                    alertDialog.show();
                } else if (DisclosureType.TCPA == disclosureType) {
                    final Dialog alertDialog = createErrorDialog(R.string.tcpa_empty_url_msg);
                    alertDialog.show();
                }
            }
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            new StringBuilder("onReceivedError => ").append(description).append(errorCode).append(failingUrl);
            AppUtils.vibrateOnError();
            if (DisclosureType.SECONDARY_DISCLOSURE == disclosureType) {
                final Dialog alertDialog = createErrorDialog(R.string.terms_and_conditions_empty_url_msg);
                alertDialog.show();
            } else if (DisclosureType.E_SIGN == disclosureType) {
                final Dialog alertDialog = createErrorDialog(R.string.esign_empty_url_msg);
                alertDialog.show();
            } else if (DisclosureType.TCPA == disclosureType) {
                final Dialog alertDialog = createErrorDialog(R.string.tcpa_empty_url_msg);
                alertDialog.show();
            }
        }


        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppUtils.vibrateOnError();
            // The alert's button dismisses it and runs resetDisclosure, so a certificate error
            // ends the session rather than showing the page.
            final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    resetDisclosure();
                }
            };
            AlertDialogUtil.showAlertWithListener(getActivity(), R.string.AlertMessage_SSOCertError, clickListener);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments key must match the one the launching code uses; if the key is absent,
        // disclosureType is null.
        final Bundle args = getArguments();
        if (args != null) {
            disclosureType = (DisclosureType) args.getSerializable("POST_LOGIN_CONDITION_TYPE");
        }

        final Activity activity = getActivity();
        // The title and content URL are resolved only when the host implements DisclosureHost.
        if (activity instanceof DisclosureHost) {
            String title = ProfileStatusUtil.getTitle(disclosureType);
            ((DisclosureHost) activity).setScreenTitle(title);

            if (DisclosureType.SECONDARY_DISCLOSURE == disclosureType) {
                final FISpecificConfiguration fiConfiguration = ServiceLocator.get(FISpecificConfiguration.class);
                // The secondary disclosure object is used without a null check, so the FI
                // configuration must already be registered in ServiceLocator with a secondary
                // disclosure set.
                final FISpecificConfiguration.SecondaryDisclosure disclosure = fiConfiguration.getSecondaryDisclosure();
                contentUrl = disclosure.getUrl();
            } else if (DisclosureType.E_SIGN == disclosureType) {
                // E-sign and TCPA content URLs come from the CONTENT_URL remedy of the matching
                // profile status.
                contentUrl = ProfileStatusUtil.getRemedyUrl(ProfileStatusType.ESIGN, RemedyType.CONTENT_URL);
            } else if (DisclosureType.TCPA == disclosureType) {
                contentUrl = ProfileStatusUtil.getRemedyUrl(ProfileStatusType.TCPA, RemedyType.CONTENT_URL);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The secondary terms layout has its own button ids and a refresh icon; onActivityCreated
        // must look up ids that match the layout chosen here.
        if (DisclosureType.SECONDARY_DISCLOSURE == disclosureType) {
            rootView = getThemedInflater(inflater).inflate(R.layout.terms_conditions_layout, container, false);
        } else {
            rootView = getThemedInflater(inflater).inflate(R.layout.standard_disclosure_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event bus registration lasts only while the fragment is resumed, so the start-over
        // dialog's events reach onConfirmationEvent only in that window.
        AppUtils.getCacheInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.getCacheInstance().unregister(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restoring the flag keeps a pending accept meaningful when the response arrives after
        // recreation.
        if (savedInstanceState != null) {
            disclosureAccepted = savedInstanceState.getBoolean("disclosure_status");
        }

        webView = (WebView) findView(R.id.sso_browser);
        final Button declineButton;
        final Button acceptButton;

        // These ids must match the layout chosen in onCreateView, or findView returns views of the
        // wrong layout.
        if (DisclosureType.SECONDARY_DISCLOSURE == disclosureType) {
            declineButton = (Button) findView(R.id.terms_decline);
            acceptButton = (Button) findView(R.id.terms_accept);
            refreshButton = (ImageView) findView(R.id.sso_browser_refresh);
            refreshButton.setOnClickListener(this);
            // The refresh icon variant follows whether the brand assets are light.
            if (((IFSApplication) appContext).brandAssets.assetIsLight()) {
                refreshButton.setImageResource(R.drawable.sso_navigation_light_refresh);
            } else {
                refreshButton.setImageResource(R.drawable.sso_navigation_dark_refresh);
            }
        } else {
            declineButton = (Button) findView(R.id.disclosure_decline);
            acceptButton = (Button) findView(R.id.disclosure_accept);
        }
        declineButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        final WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        final DisclosureWebClient webClient = new DisclosureWebClient();
        webView.setWebViewClient(webClient);
        final WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        // Stays hidden until a valid URL is loaded or a saved page is restored below.
        webView.setVisibility(View.GONE); // hide on start

        // On recreation the saved page state is restored instead of reloading; if restoreState
        // returns null, the view stays hidden.
        if (savedInstanceState != null) {
            if (webView.restoreState(savedInstanceState) != null) {
                webView.setVisibility(View.VISIBLE);
            }
        } else {
            // On a fresh start the URL is checked before loading; an invalid or null URL leads to
            // the non-cancelable error dialog instead.
            webView.setWebViewClient(new DisclosureWebClient());
            webView.setWebChromeClient(new WebChromeClient());
            boolean isValid = AppUtils.isValidUrl(contentUrl);
            if (isValid) {
                webView.loadUrl(contentUrl.toString());
                webView.setVisibility(View.VISIBLE);

                // Only E_SIGN and TCPA record a page-view state; the secondary terms are not
                // tracked.
                if (DisclosureType.E_SIGN == disclosureType) {
                    Analytics.trackState(TrackingState.TRACK_ESIGN_DISCLOSURE);
                } else if (DisclosureType.TCPA == disclosureType) {
                    Analytics.trackState(TrackingState.TRACK_TCPA_DISCLOSURE);
                }
            } else {
                if (DisclosureType.SECONDARY_DISCLOSURE == disclosureType) {
                    final Dialog alertDialog = createErrorDialog(R.string.terms_and_conditions_empty_url_msg);
                    alertDialog.show();
                } else if (DisclosureType.E_SIGN == disclosureType) {
                    final Dialog alertDialog = createErrorDialog(R.string.esign_empty_url_msg);
                    alertDialog.show();
                } else if (DisclosureType.TCPA == disclosureType) {
                    final Dialog alertDialog = createErrorDialog(R.string.tcpa_empty_url_msg);
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the WebView history is what lets restoreState bring the page back in
        // onActivityCreated.
        webView.saveState(outState);
        outState.putBoolean("disclosure_status", disclosureAccepted);
        // The same flag is also stored under a second key.
        outState.putBoolean("DISCLOSURES_LOADING_STATUS", disclosureAccepted);
    }


    @Override
    public final boolean onKeyDown(int keyCode, final KeyEvent event) {
        boolean handled;
        // Back always opens the start-over confirmation and is reported as handled; other keys go
        // to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showStartOverDialog();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.sso_browser_refresh:
                // webView is assigned only in onActivityCreated, hence the null check.
                if (webView != null) webView.reload();
                break;
            // A standard-layout decline only opens a confirmation; the rejection is sent only if
            // the user confirms it there.
            case R.id.disclosure_decline:
                if (DisclosureType.E_SIGN == disclosureType) {
                    final Dialog alertDialog = createDecisionDialog(R.string.esign_reject_msg, AnalyticsEvent.ESIGN_DISCLOSURE_DECLINED);
                    alertDialog.show();
                } else if (DisclosureType.TCPA == disclosureType) {
                    final Dialog alertDialog = createDecisionDialog(R.string.tcpa_reject_msg, AnalyticsEvent.TCPA_DISCLOSURE_DECLINED);
                    alertDialog.show();
                }
                break;
            case R.id.disclosure_accept:
                // The flag is set before submitting so the response handler treats the reply as an
                // accepted disclosure.
                disclosureAccepted = true;
                if (DisclosureType.E_SIGN == disclosureType) {
                    submitProfileDisclosure(ProfileStatusType.ESIGN);
                } else if (DisclosureType.TCPA == disclosureType) {
                    submitProfileDisclosure(ProfileStatusType.TCPA);
                }
                break;
            // Declining the secondary terms sends nothing: Yes logs out and finishes straight
            // away, and No only hides loading.
            case R.id.terms_decline:
                final AlertDialog.Builder builder = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()));
                builder.setMessage(AppUtils.resolveStringId(R.string.terms_and_conditions_reject_msg))
                        .setTitle(AppUtils.resolveStringId(R.string.AlertTitle_Confirmation))
                        .setPositiveButton(R.string.AlertButton_Yes, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                resetDisclosure();
                            }
                        })
                        .setNegativeButton(R.string.AlertButton_No, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                hideLoading();
                            }
                        });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.terms_accept:
                disclosureAccepted = true;
                // Secondary acceptance goes through submitDisclosure, and its response is handled
                // in the 1050 branches of onMessageReceived and handleStatusMessage.
                submitDisclosure(FiCustomerDisclosureInfoObj.ACCEPT_DISCLOSURE);
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * Builds, without showing, the decline confirmation for a standard disclosure. The positive
     * button clears the flag, records the given analytics event and submits the rejection, whose
     * response later logs out. The negative button only hides loading.
     */
    private Dialog createDecisionDialog(final int resourceId, final AnalyticsEvent event) {
        final String message = AppUtils.resolveStringId(resourceId);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()));
        builder.setMessage(message)
                .setTitle(AppUtils.resolveStringId(R.string.AlertTitle_Confirmation))
                .setPositiveButton(R.string.Btn_decline_text, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        disclosureAccepted = false;
                        Analytics.track(event);
                        if (DisclosureType.E_SIGN == disclosureType) {
                            submitProfileDisclosure(ProfileStatusType.ESIGN);
                        } else if (DisclosureType.TCPA == disclosureType) {
                            submitProfileDisclosure(ProfileStatusType.TCPA);
                        }
                    }
                })
                .setNegativeButton(R.string.Btn_dismiss_text, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        hideLoading();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Cannot be cancelled by back or by a touch outside, so OK is the only way out, and it always
     * logs out and finishes the screen.
     */
    protected final Dialog createErrorDialog(final int resourceId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()));
        builder.setMessage(AppUtils.resolveStringId(resourceId))
                .setTitle(AppUtils.resolveStringId(R.string.AlertTitle_Sorry))
                .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        logout();
                        finishScreen();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Submit disclosures information to the back end
     */
    private void submitDisclosure(final String disclosure) {
        // The request carries the FI id resource and the session customer id; if the customer id
        // is null nothing is sent and no response arrives.
        String fiCustId = AppSession.getInstance().customerId;
        FiCustomerDisclosureInfoObj disclosureInfoObj = new FiCustomerDisclosureInfoObj();
        disclosureInfoObj.setFIID(AppUtils.resolveStringId(R.string.fiid));
        disclosureInfoObj.setFICustomerId(fiCustId);
        disclosureInfoObj.setDisclosure(disclosure);

        final boolean keysAreNotNull = fiCustId != null;
        if (keysAreNotNull) {
            AppUtils.vibrateOnError();
            sendRequest(disclosureInfoObj, true);
        }
    }

    /**
     * Maps the profile status reason to a disclosure type code and sends it with the current
     * disclosureAccepted flag. For example, reason "NEW_TCPA_REQUIRED" gives
     * "NEW_TCPA_ACCEPTANCE"; the first session disclosure of that type, compared
     * case-insensitively, is reused, otherwise a new one is built from the normalized FI id and
     * the customer id. Nothing is sent when the customer id is null, no status is found or the
     * reason matches none of the four.
     */
    private void submitProfileDisclosure(final ProfileStatusType type) {
        final String fiCustId = AppSession.getInstance().customerId;
        Disclosure disclosureInfoObj = null;
        final boolean keysAreNotNull = fiCustId != null;

        if (keysAreNotNull) {
            final ProfileStatus status = ProfileStatusUtil.findStatus(type);
            // The empty string marks that no reason matched, which skips the lookup and the
            // request.
            String acticeType = "";
            if (status != null) {
                final String reason = status.getStatus().getReason();
                if ("ESIGN_REQUIRED".equalsIgnoreCase(reason)) {
                    acticeType = "ESIGNACT";
                } else if ("NEW_ESIGN_REQUIRED".equalsIgnoreCase(reason)) {
                    acticeType = "NEW_ESIGNACT";
                } else if ("TCPA_REQUIRED".equalsIgnoreCase(reason)) {
                    acticeType = "TCPA_ACCEPTANCE";
                } else if ("NEW_TCPA_REQUIRED".equalsIgnoreCase(reason)) {
                    acticeType = "NEW_TCPA_ACCEPTANCE";
                }
            }
            if (!TextUtils.isEmpty(acticeType)) {
                final FICustomerDataContainer data = (FICustomerDataContainer) AppSession.getInstance()
                        .getDataContainer(FICustomerDataContainer.class.getName());
                // A missing customer data container is treated as an empty list, so a new
                // Disclosure is always built in that case.
                List<Disclosure> disclosures = null != data ? data.getDisclosures() : new ArrayList<Disclosure>();
                for (Disclosure disclosure : disclosures) {
                    if (acticeType.equalsIgnoreCase(disclosure.getType())) {
                        disclosureInfoObj = disclosure;
                        break;
                    }
                }
                if (null == disclosureInfoObj) {
                    disclosureInfoObj = new Disclosure(acticeType,
                            AppUtils.normalizeDiPrefix(AppUtils.resolveStringId(R.string.fiid)),
                            fiCustId);
                }
            }
        }
        if (null != disclosureInfoObj) {
            final DisclosureStatusInfoObj disclosureStatusInfoObj = new DisclosureStatusInfoObj(disclosureInfoObj, disclosureAccepted);
            sendRequest(disclosureStatusInfoObj, true);
        }
    }

    @Override
    protected final void onMessageReceived(final Message msg) {
        // Responses under arg1 2002 are split by arg2: 1050 continues the secondary terms flow and
        // 1092 the profile disclosure flow, each completing when the flag is true and logging out
        // when it is false. Any other message hides loading.
        switch (msg.arg1) {
            case 2002:
                switch (msg.arg2) {
                    case 1050:
                        hideLoading();
                        if (disclosureAccepted) {
                            openSecondaryDisclosure();
                        } else {
                            resetDisclosure();
                        }
                        break;
                    case 1092:
                        hideLoading();
                        if (disclosureAccepted) {
                            final DisclosureType disclosureType = this.disclosureType;
                            // The flag is cleared before the host is notified, so a later response
                            // is not mistaken for another accept.
                            disclosureAccepted = false;

                            // The new e-sign and TCPA variants are counted under the same success
                            // events as the base types.
                            if (DisclosureType.E_SIGN == disclosureType || DisclosureType.E_SIGN_NEW == disclosureType) {
                                Analytics.track(AnalyticsEvent.ESIGN_DISCLOSURE_SUCCESS);
                            } else if (DisclosureType.TCPA == disclosureType || DisclosureType.TCPA_NEW == disclosureType) {
                                Analytics.track(AnalyticsEvent.TCPA_DISCLOSURE_ACCEPT);
                            }

                            Activity activity = getActivity();

                            if (activity instanceof FragmentHost) {
                                ((FragmentHost) activity).onConditionResolved(disclosureType, FragmentLaunchMode.COMPLETED);
                            }

                            return;
                        } else {
                            // A reply to a confirmed decline lands here; for example a declined
                            // e-sign sends the rejection with the flag false, and this reply logs
                            // out and finishes.
                            resetDisclosure();
                        }
                        break;
                    default:
                        hideLoading();
                }
                break;
            default:
                hideLoading();
                super.onMessageReceived(msg);
        }
    }

    @Override
    protected final void handleStatusMessage(final Message msg) {
        // Unlike onMessageReceived, a status message with arg2 1050 and the flag false does
        // nothing here instead of logging out.
        switch (msg.arg2) {
            case 1050:
                if (disclosureAccepted)
                    openSecondaryDisclosure();
                break;
            default:
                super.handleStatusMessage(msg);
        }
    }

    private void openSecondaryDisclosure() {
        // Cleared first so a repeated response does not report the terms as resolved twice.
        disclosureAccepted = false;
        Activity activity = getActivity();

        if (activity instanceof FragmentHost) {
            ((FragmentHost) activity).onConditionResolved(DisclosureType.SECONDARY_DISCLOSURE, FragmentLaunchMode.COMPLETED);
        }
    }

    @Override
    protected final boolean onBackPressed() {
        showStartOverDialog();
        return true;
    }

    /**
     * Confirming posts a DialogConfirmationEvent that the bus delivers to onConfirmationEvent,
     * which logs out; cancelling posts a DialogRejectionEvent, which onRejectionEvent ignores.
     */
    private void showStartOverDialog() {
        ConfirmationDialogFragment startOverDialog = ConfirmationDialogFragment.newInstance(AppUtils.resolveStringId(R.string.AlertTitle_Are_you), AppUtils
                .resolveStringId(R.string.mfa_start_over_msg), AppUtils.resolveStringId(R.string.mfa_start_over), new DialogConfirmationEvent(),
                AppUtils.resolveStringId(R.string.ActionSheetButton_Cancel), new DialogRejectionEvent());
        startOverDialog.setCancelable(true);
        startOverDialog.show(getFragmentManager(), getClass().getName());
    }

    @Subscribe
    public void onConfirmationEvent(final DialogConfirmationEvent event) {
        resetDisclosure();
    }

    /**
     * A rejection leaves the screen as it is.
     */
    @Subscribe
    public void onRejectionEvent(final DialogRejectionEvent event) {
    }

    private void resetDisclosure() {
        // Logs out before finishing the screen.
        logout();
        finishScreen();
    }
}
