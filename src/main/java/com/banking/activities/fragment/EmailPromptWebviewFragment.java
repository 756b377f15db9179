/*
 * Shows a web page where the user updates their email during a post-login condition. The remedy
 * URL from ProfileStatusUtil is loaded with SSO headers into a JavaScript-enabled WebView.
 * SsoWebViewClient intercepts two callback URL prefixes: on success it reports to the host
 * activity, and on any other answer it shows an error view. The back key, back press and logout
 * button all open a start-over dialog. Its confirmation arrives on the event bus, which this
 * fragment joins only between onResume and onPause, and it closes the screen.
 */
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
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.AnalyticsScreen;
import com.banking.activities.fragment.dialog.ConfirmationDialogFragment;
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

public class EmailPromptWebviewFragment extends BaseFragment{
	private WebView webView;
	private Button ssoLogoutButton;
	private LinearLayout errorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.trackState(AnalyticsScreen.TRACK_EMAIL_PROMPT);
		// The title is set only when the host is a DisclosureHost and arguments exist; the type
		// comes from "POST_LOGIN_CONDITION_TYPE".
		if(getActivity() instanceof DisclosureHost){
			Bundle args = getArguments();
			if (args != null) {
				DisclosureType type = (DisclosureType)args.getSerializable("POST_LOGIN_CONDITION_TYPE");
				((DisclosureHost) getActivity()).setScreenTitle(ProfileStatusUtil.getTitle(type));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.email_prompt_webview_fragment_layout, container,false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		webView = (WebView)findViewById(R.id.email_prompt_web_view);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);

		webView.setWebViewClient(new SsoWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());

		ssoLogoutButton = (Button)findViewById(R.id.sso_logout_button);

		ssoLogoutButton.setOnClickListener(logoutClickListener);

		errorView = (LinearLayout)findViewById(R.id.email_prompt_error_view);

		// Puts the URL and headers together to load the SSO webview.
		URL remedyUrl = ProfileStatusUtil.getRemedyUrl(ProfileStatus.ProfileStatusType.EMAIL,  ProfileStatus.Remedy.RemedyType.STANDALONE_SSO);

		// When the URL is not valid, nothing is loaded and the web view stays empty.
		if (AppUtils.isValidUrl(remedyUrl))
			webView.loadUrl(remedyUrl.toString(), SsoHeaders.getSsoHeaders());
	}

	@Override
	public void onResume() {
		// Registering here and unregistering in onPause means the @Subscribe handlers receive
		// dialog events only while the screen is resumed.
		AppUtils.getCacheInstance().register(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		AppUtils.getCacheInstance().unregister(this);
		super.onPause();
	}

	private void showErrorView() {
		hideProgress(); // End the loading progress spinner.
		webView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * The dialog posts a DialogConfirmationEvent or a DialogRejectionEvent, which reach
	 * onConfirmationEvent or onRejectionEvent through the event bus.
	 */
	public void showStartOverDialog() {
		ConfirmationDialogFragment fragment2 = ConfirmationDialogFragment.newInstance(AppUtils.resolveStringId(R.string.AlertTitle_Are_you),
				AppUtils.resolveStringId(R.string.mfa_start_over_msg),
				AppUtils.resolveStringId(R.string.mfa_start_over),
				new DialogConfirmationEvent(),
				AppUtils.resolveStringId(R.string.ActionSheetButton_Cancel), 
				new DialogRejectionEvent());
		fragment2.setCancelable(true);
		fragment2.show(getFragmentManager(),getClass().getName());
	}

	private final View.OnClickListener logoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showStartOverDialog();
		}
	};

	@Subscribe public void onConfirmationEvent(DialogConfirmationEvent event){
		dismissAndFinish();
	}

	/**
	 * Rejection does nothing, so the user stays on the page.
	 */
	@Subscribe public void onRejectionEvent(DialogRejectionEvent event){ }

	/**
	 * Returns true so that the back press is consumed and only the dialog appears.
	 */
	@Override
	protected boolean onBackPressed() {
		showStartOverDialog();
		return true;
	}

	@Override
	public boolean onKeyDown(int key_code, KeyEvent key_event) {
		boolean result = false;
		if ((key_code == KeyEvent.KEYCODE_BACK)){
			showStartOverDialog();
			result = true;
		}else{
			result = super.onKeyDown(key_code, key_event);
		}
		return result;
	}

	/**
	 * Used by both the start-over confirmation and the SSL alert to close the screen.
	 */
	private void dismissAndFinish(){
		// Clear the loading flag before leaving the screen.
		hideLoading();
		finishScreen();
	}

	private final class SsoWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean consumeResult = false;

			if (url.startsWith("cma://?")) {
				String[] parts = url.substring("cma://?".length()).split("=");

				// Every URL with this prefix is consumed, so the WebView never navigates to it.
				consumeResult = true;

				if ("response".equals(parts[0])) {
					String response = parts[1];

					if ("success".equals(response)) {

						Analytics.track(AnalyticsEvent.EMAIL_PROMPT_UPDATE_SUCCESS);

						if(getActivity() instanceof FragmentHost){
							((FragmentHost) getActivity()).onConditionResolved(DisclosureType.EMAIL, FragmentLaunchMode.COMPLETED);
						}
					}
					else if ("failure".equals(response) || "stop".equals(response) || "timeout".equals(response)) {
						Analytics.track(AnalyticsEvent.EMAIL_PROMPT_UPDATE_FAILURE);
						showErrorView();
					}
					else
						showErrorView();
				}
				else
					showErrorView();
			}
			else if (url.startsWith("https://cma/?")) {

				// Same handling as the first prefix, but the expected key is "reason".
				String[] parts = url.substring("https://cma/?".length()).split("=");

				consumeResult = true;

				if ("reason".equals(parts[0])) {

					String response = parts[1];

					if ("success".equals(response)) {

						Analytics.track(AnalyticsEvent.EMAIL_PROMPT_UPDATE_SUCCESS);
						// Respond to specialized responses.
						if(getActivity() instanceof FragmentHost){
							((FragmentHost) getActivity()).onConditionResolved(DisclosureType.EMAIL, FragmentLaunchMode.COMPLETED);
						}
					}
					else if ("failure".equals(response) || "stop".equals(response) || "timeout".equals(response)) {
						Analytics.track(AnalyticsEvent.EMAIL_PROMPT_UPDATE_FAILURE);
						showErrorView();
					}
					else
						showErrorView();
				}
				else
					showErrorView();
			}

			// URLs without either prefix return false and load normally.
			return consumeResult;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Dialog 102 is shown at each page start and dismissed when that page finishes.
			showDialog(102);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissDialog(102);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			// Pressing the alert's button dismisses it and closes the screen, so the page is not
			// shown after a certificate error.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dismiss the dialog
					dialog.dismiss();
					dismissAndFinish();

				}
			};

			AlertDialogUtil.showAlertWithListener(getActivity(), R.string.AlertMessage_SSOCertError, listener);
			Analytics.track(AnalyticsEvent.EMAIL_PROMPT_UPDATE_FAILURE);
		}
	}
}
