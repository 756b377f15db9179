/*
 * Runs a single-sign-on web session in a WebView, with back, forward and reload buttons in an
 * action bar that hides while the keyboard is up. onActivityCreated wires the views and clients.
 * It then either restores saved WebView state or loads the request URL, read from the fragment
 * arguments in the external-broker flow and from the launch intent otherwise. The nested clients
 * route tel, mailto and geo links to other apps, send load errors to SSOErrorActivity and serve
 * page file pickers. Downloads go through a Volley queue and are saved to a cache directory, then
 * opened. launchScreen decides where the back key and the certificate dialog lead.
 */
package com.banking.activities.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.banking.R;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.MoreOptionsActivity;
import com.banking.activities.SSOErrorActivity;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.components.TouchInterceptorRelativeLayout;
import com.banking.controller.BaseFragment;
import com.banking.controller.IFSApplication;
import com.banking.utils.AlertDialogUtil;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.KeyboardVisibilityHelper;
import com.banking.utils.PermissionUtils;
import com.di.mobilesdk.exception.SdkException;
import com.di.mobilesdk.network.HttpMethod;
import com.di.mobilesdk.network.RequestBuilder;
import com.di.mobilesdk.network.RequestConfig;
import com.di.mobilesdk.network.ResponseListener;
import com.di.mobilesdk.network.SdkRequest;
import com.di.mobilesdk.network.UrlBuilder;
import com.di.mobilesdk.util.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * SSO Browser flow.
 */
public class SSOBrowserFragment extends BaseFragment
		implements TouchInterceptorRelativeLayout.TouchListener {

	/**
	 * Directory downloaded files are written to.
	 */
    private static File getDownloadDirectory() {
		// Prefers the external cache when storage is both mounted and writable, else the internal
		// cache. onDestroy empties whichever directory this returns, so the writer and the cleaner
		// resolve the same place when storage state is unchanged.
		if (StorageUtils.isExternalStorageAvailable() && StorageUtils.isExternalStorageWritable()) {
            return AppUtils.getContext().getExternalCacheDir();
        } else {
            return AppUtils.getContext().getCacheDir();
        }
    }

	/**
	 * Its history sets the enabled state of the back and forward buttons through
	 * updateNavigationButtons.
	 */
	private WebView webView;
	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView refreshButton;
	/**
	 * A file: URI string for the last photo file prepared for the camera. onActivityResult returns
	 * it when the camera result carries no data intent.
	 */
	private String cameraPhotoPath;
	/**
	 * Starts empty rather than null because onKeyDown and the certificate dialog call equals on
	 * it. The value more_screen sends both to MoreOptionsActivity.
	 */
	private String launchScreen = "";
	/**
	 * Kept across the permission request so onRequestPermissionsResult can still dial the number
	 * from the tel link that asked for it.
	 */
	private String telephoneNumber;
	/**
	 * Set from the IS_EXTERNAL_BROKER_URL argument. When true, the launch screen and request URL
	 * come from the fragment arguments instead of the launch intent.
	 */
	private boolean isExternalBrokerUrl = false;
	private RelativeLayout actionBar;
	/**
	 * The pending WebView file-chooser callback. It is answered with null when a new chooser
	 * replaces it, and cleared once onActivityResult has delivered the choice.
	 */
	private ValueCallback<Uri[]> filePathCallback;
	/**
	 * Created on the first download and stopped and cleared in onDestroy.
	 */
	private RequestQueue downloadQueue;
	/**
	 * Holds the install-Chrome snackbar while it is shown. Its dismiss callback nulls this field,
	 * and detachListenersAndDismissSnackbar dismisses it if still showing.
	 */
	Snackbar snackbar;

	/**
	 * Keyboard visibility listener.
	 */
	private final KeyboardVisibilityHelper.VisibilityListener visibilityListener = new KeyboardVisibilityHelper.VisibilityListener() {
		@Override
		public void onKeyboardShown() {
			// The navigation bar is hidden while the soft keyboard is up and shown again when it
			// closes.
			actionBar.setVisibility(View.GONE);
		}

		@Override
		public void onKeyboardHidden() {
			actionBar.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The CookieSyncManager instance is created here because onPause, onResume and
		// onPageFinished all reach it through getInstance.
		CookieSyncManager.createInstance(getActivity());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		this.rootView = this.getThemedInflater(inflater).inflate(R.layout.sso_browser_layout, container, false);

		// Only a true boolean argument switches to the external broker flow. Missing arguments or
		// a missing key keep the intent-based flow.
		if ((this.getArguments() != null) && this.getArguments().getBoolean("IS_EXTERNAL_BROKER_URL", false)) {
			this.isExternalBrokerUrl = true;
		}

		return this.rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cookie syncing runs only between onResume and onPause. onPageFinished also forces a sync
		// after each page.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setActionBarMode(0);

		((TouchInterceptorRelativeLayout) rootView).setListener(this);

		final IFSApplication iFSApplication = (IFSApplication) appContext;
		this.actionBar = (RelativeLayout) findView(R.id.sso_browser_action_bar);
		if ((this.actionBar != null) && (iFSApplication != null)) {
			AppUtils.setBackground(this.actionBar, iFSApplication.getResources().getDrawable(R.drawable.action_bar_gradient_background));
		}

		final Intent intent = this.getLaunchIntent();
		// The Chrome prompt is shown once per launch intent: the extra is removed, so a later
		// onActivityCreated on the same intent skips it. It appears only when Chrome is not
		// installed.
		if ((intent != null) && intent.getBooleanExtra("KEY_SSO_SHOW_CHROME_ALERT", false)) {
			intent.removeExtra("KEY_SSO_SHOW_CHROME_ALERT");
			if (!ContextUtils.isChromeInstalled()) {
				final View view = this.getView();
				if (view != null) {
					final Snackbar chromeSnackbar = Snackbar.make(view, R.string.alert_install_chrome, Snackbar.LENGTH_INDEFINITE);
					final View.OnClickListener installChromeListener = new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							// Tries the market URL first and falls back to the web store link when
							// no activity can handle it.
							try {
								// Opens in Google Play
								SSOBrowserFragment.this.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(AppUtils.getString2(R.string.google_market_place_url, "com.android.chrome"))));
							} catch (final ActivityNotFoundException anfe) {
								// Opens in another browser
								SSOBrowserFragment.this.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(AppUtils.getString2(R.string.google_play_store_external_app_link, "com.android.chrome"))));
							}
						}
					};

					// Set up the snackbar action button
					chromeSnackbar.setAction(R.string.action_install_chrome, installChromeListener);
					this.snackbar = chromeSnackbar;

					// A callback clearing the reference on dismissal
					final BaseTransientBottomBar.BaseCallback<Snackbar> dismissCallback = new BaseTransientBottomBar.BaseCallback<Snackbar>() {
						@Override
						public void onDismissed(final Snackbar transientBottomBar, final int event) {
							SSOBrowserFragment.this.snackbar = null;
						}
					};
					this.snackbar.addCallback(dismissCallback);
					this.snackbar.show();
				}
			}
		}

		final View parentView = this.findView(R.id.sso_parent);
		this.webView = (WebView) this.findView(R.id.sso_browser);

		this.backButton = (ImageView) this.findView(R.id.sso_browser_back);
		this.forwardButton = (ImageView) this.findView(R.id.sso_browser_forward);
		this.refreshButton = (ImageView) this.findView(R.id.sso_browser_refresh);

		this.backButton.setOnClickListener(new BackClickListener());
		this.forwardButton.setOnClickListener(new ForwardClickListener());
		this.refreshButton.setOnClickListener(new ReloadClickListener());

		this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.webView.setScrollbarFadingEnabled(true);

		final WebSettings mWebSettings = this.webView.getSettings();
		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setJavaScriptEnabled(true);

		//Disabled Save Password function in webView
		mWebSettings.setSavePassword(false);

		// The link, error, file-chooser and download handling all live in these three nested
		// handlers.
		this.webView.setWebViewClient(new SSOWebViewClient());
		this.webView.setWebChromeClient(new SSOWebChromeClient());
		this.webView.setDownloadListener(new SSODownloadListener());

		// Chooses the light or dark icon set for the three buttons from the brand asset setting.
		if (((IFSApplication) appContext).brandAssets.assetIsLight()) {
			this.backButton.setImageResource(R.drawable.sso_navigation_light_back);
			this.forwardButton.setImageResource(R.drawable.sso_navigation_light_forward);
			this.refreshButton.setImageResource(R.drawable.sso_navigation_light_refresh);
		} else {
			this.backButton.setImageResource(R.drawable.sso_navigation_dark_back);
			this.forwardButton.setImageResource(R.drawable.sso_navigation_dark_forward);
			this.refreshButton.setImageResource(R.drawable.sso_navigation_dark_refresh);
		}

		// Nothing has loaded yet at this point, so both buttons start disabled. They are refreshed
		// after each finished page.
		this.updateNavigationButtons();

		if (parentView != null) {
			new KeyboardVisibilityHelper(parentView).setVisibilityListener(this.visibilityListener);
		}

		final Intent home = this.getLaunchIntent();
		if ((home != null) && home.hasExtra("key_launch_screen")) {
			this.launchScreen = home.getStringExtra("key_launch_screen");
		}
		// In the external broker flow, the argument value replaces any value read from the launch
		// intent.
		if (this.isExternalBrokerUrl) {
			this.launchScreen = this.getArguments().getString("key_launch_screen");
		}
		// On recreation the WebView restores its saved history instead of issuing the request
		// again, so the SSO request is sent only when there is no saved state.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			if (this.isExternalBrokerUrl) {
				final String requestUrl = this.getArguments().getString("KEY_SSO_REQUEST_URL");
				CookieManager.getInstance().setAcceptCookie(true);

				try {
					// SSO headers are built for this one load. If building them throws
					// SdkException, nothing is loaded and only AppUtils.vibrateOnError runs.
					final HashMap<String, String> header = AppUtils.buildSsoHeaders();
					webView.loadUrl(requestUrl, header);
				} catch (final SdkException e) {
					AppUtils.vibrateOnError();
				}
			} else {
				final Intent intent2 = getLaunchIntent();
				if ((intent2 != null) && intent2.hasExtra("KEY_SSO_REQUEST_URL")) {
					CookieManager.getInstance().setAcceptCookie(true);

					// The headers come from a serializable map extra and are passed to loadUrl
					// together with the URL extra.
					final Map headers = (Map) intent2.getSerializableExtra("KEY_SSO_REQUEST_HEADER");
					webView.loadUrl(intent2.getStringExtra("KEY_SSO_REQUEST_URL"), headers);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-reads the bar height from the dimension resource on each orientation change, so an
		// orientation-qualified value takes effect without recreating the view.
		if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.actionBar.getLayoutParams();
			layoutParams.height = (int) this.getActivity().getResources().getDimension(R.dimen.sso_browser_action_bar_height);
			this.actionBar.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onActivityCreated to keep the page history across recreation.
		webView.saveState(outState);
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean returnValue = false;
		// Back pressed in a session opened from the more screen starts MoreOptionsActivity and
		// consumes the key. Any other key, or back from another launch screen, goes to the base
		// handler.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && this.launchScreen.equals("more_screen")) {
			this.startActivity(new Intent(this.hostContext, MoreOptionsActivity.class));
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so queued downloads no longer run after the
		// fragment is destroyed.
		if (this.downloadQueue != null) {
			this.downloadQueue.stop();
			this.downloadQueue = null;
		}
		// Deletes every file in the download directory, so saved downloads last only as long as
		// this fragment.
		for (final File file : getDownloadDirectory().listFiles()) {
			file.delete();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Request code 1 matches the chooser started in onShowFileChooser. Other results, or a
		// result with no pending callback, go to the base fragment.
		if ((requestCode == 1) && (this.filePathCallback != null)) {

			Uri[] selected = null;
			if (resultCode == Activity.RESULT_OK) {
				// A camera capture writes to the EXTRA_OUTPUT file and may return no data intent,
				// so the prepared photo path is used instead. A picked file comes back as the data
				// string. A cancelled or empty result leaves selected null, which tells the page
				// nothing was chosen.
				if (data == null) {
					// If there is not data, then we may have taken a photo
					if (this.cameraPhotoPath != null) {
						selected = new Uri[] { Uri.parse(cameraPhotoPath) };
					}
				} else {
					final String dataString = data.getDataString();
					if (dataString != null) {
						selected = new Uri[] { Uri.parse(dataString) };
					}
				}
			}

			// The callback is answered once and then cleared, so the next chooser request starts
			// fresh.
			this.filePathCallback.onReceiveValue(selected);
			this.filePathCallback = null;

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

		switch (requestCode) {
			// Code 5 is the one passed to requestPermission for CALL_PHONE in
			// shouldOverrideUrlLoading. A grant dials the stored number; a denial shows the
			// explanation dialog.
			case 5:
								if (PermissionUtils.isGranted(grantResults)) {
					AppUtils.dialPhone(this.telephoneNumber);
				} else {
					PermissionUtils.showPermissionDeniedDialog(this.getActivity(), R.string.phonecall_permission_explanation_title, R.string.error_phonecall_permission_denied);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Disables both buttons, then re-enables each one only where the WebView history allows that
	 * direction. Called at setup, after each finished page and after each back or forward click.
	 */
	private void updateNavigationButtons() {

		final boolean canGoBack = this.webView.canGoBack();
		final boolean canGoForward = this.webView.canGoForward();

		this.backButton.setEnabled(false);
		this.forwardButton.setEnabled(false);

		if (canGoBack) {
			this.backButton.setEnabled(true);
		}
		if (canGoForward) {
			this.forwardButton.setEnabled(true);
		}
	}

	/**
	 * Response listener handling the downloaded file.
	 */
    private final ResponseListener<byte[]> downloadResponseListener = new ResponseListener<byte[]>() {

		// Set in parseNetworkResponse and read in handleSuccessResponse. This one listener
		// instance serves every download, and the fields are only set when the response carries
		// headers.
		private String fileName;
		private String mimeType;

		/*
		 * (non-Javadoc)
		 * @see
		 * com.di.mobilesdk.network.ResponseListener#parseNetworkResponse(com.android.volley.NetworkResponse)
		 */
		@Override
		public final byte[] parseNetworkResponse(final NetworkResponse networkResponse) {

			final Map<String, String> headers = networkResponse.headers;
			if (headers != null) {

				this.mimeType = headers.get("Content-Type");
				final String contentDisposition = headers.get("Content-Disposition");

				// For example, attachment; filename="stmt.pdf" finds filename= at index 12, so the
				// substring from index 21 is "stmt.pdf", and removing the quotes gives stmt.pdf. A
				// header without filename=, or one beginning with it at index 0, yields an empty
				// name.
				String filename = TextUtils.isEmpty(contentDisposition) ? "" : contentDisposition;
				final int fileNameStart = filename.indexOf("filename=");

				if (fileNameStart > 0) {
					filename = filename.substring(fileNameStart + 9, filename.length());
					filename = filename.replaceAll("\"", "");
				} else {
					filename = "";
				}

				filename = AppUtils.encodeUrlComponent(filename);
				// With no usable name, the current millisecond count plus the MIME subtype is
				// used. For application/pdf, indexOf("/") is 11 and the subtype is pdf, giving the
				// millisecond count followed by .pdf. Without a MIME type there is no extension.
				this.fileName = TextUtils.isEmpty(filename)
						? String.valueOf(System
								.currentTimeMillis()) + (TextUtils.isEmpty(this.mimeType) ? "" : new StringBuilder(".")
										.append(this.mimeType.substring(this.mimeType.indexOf("/") + 1)).toString())
						: filename;
			}

			// The body bytes are returned unchanged; only the headers are inspected.
			return networkResponse.data;
		}

		/**
		 * Writes the given bytes to {@code file}.
		 *
		 * @param file
		 *            The {@link File} to be written to.
		 * @param inputStream
		 *            The bytes to be written.
		 * @return {@code true} if the content was written.
		 */
		private boolean writeToFile(final File file, final byte[] inputStream) {
			boolean isSuccess = false;

			try (ByteArrayInputStream is = new ByteArrayInputStream(inputStream);
					final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
				// Copies in 1024-byte chunks until read returns -1, and try-with-resources closes
				// both streams. An IOException thrown during the copy leaves the result false.
				final byte[] buffer = new byte[1024];

				int bytesRead = 0;
				while ((bytesRead = is.read(buffer)) != -1) {
					bos.write(buffer, 0, bytesRead);
				}

				isSuccess = true;
			} catch (final IOException ioe) {
				AppUtils.vibrateOnError();
			}
			return isSuccess;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * com.di.mobilesdk.network.ResponseListener#handleSuccessResponse(java.lang.
		 * Object)
		 */
		@Override
		public final void handleSuccessResponse(final byte[] data) {

			final File outputFile = new File(SSOBrowserFragment.getDownloadDirectory(), this.fileName);
			// Any existing file with the same name is removed, so the new download replaces it.
			if (outputFile.exists()) {
				outputFile.delete();
			}

			final boolean isFileWritten = this.writeToFile(outputFile, data);

			if (isFileWritten) {
				// The file is handed out as a FileProvider content URI with read permission
				// granted to the viewer. NO_HISTORY keeps the viewer out of the back stack once
				// the user leaves it.
				final Uri contentUri = FileProvider.getUriForFile(SSOBrowserFragment.this.hostContext, "com.ifs.banking.fiid3721.file.provider", outputFile);
				final Intent viewerIntent = new Intent(Intent.ACTION_VIEW);
				viewerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				viewerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				viewerIntent.setDataAndType(contentUri, this.mimeType);

				final PackageManager packageManager = getActivity().getPackageManager();
				// Checks that some app can view this MIME type before starting it; otherwise a
				// toast is shown instead of starting the intent.
				if (viewerIntent.resolveActivity(packageManager) != null) {
					SSOBrowserFragment.this.startActivity(viewerIntent);
				} else {
					Toast.makeText(SSOBrowserFragment.this.hostContext,
							AppUtils.resolveStringId(R.string.supported_applications_not_found), Toast.LENGTH_SHORT).show();
				}
			} else {
				AlertDialogUtil.showAlertWithListener(getActivity(), R.string.AlertMessage_BackendServerError, null);
				AppUtils.vibrateOnError();
			}

			// Ends the progress shown when the download was queued, on both the written and the
			// failed path.
			SSOBrowserFragment.this.hideLoading();
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * com.di.mobilesdk.network.ResponseListener#handleErrorResponse(com.android.volley.
		 * VolleyError)
		 */
		@Override
		public final void handleErrorResponse(final VolleyError volleyError) {
			// Any Volley failure ends the progress and shows the generic backend error alert.
			SSOBrowserFragment.this.hideLoading();
			AlertDialogUtil.showAlertWithListener(SSOBrowserFragment.this.getActivity(), R.string.AlertMessage_BackendServerError, null);
		}
	};

	/**
	 * SSO Web view client.
	 */
	private final class SSOWebViewClient extends WebViewClient {

		/*
		 * (non-Javadoc)
		 * @see
		 * android.webkit.WebViewClient#shouldOverrideUrlLoading(android.
		 * webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Returning true stops the WebView from loading tel, mailto and geo links itself.
			// Every other scheme returns false and loads in the page.
			boolean assign = false;

			AppUtils.vibrateOnError();

			final Uri uri = Uri.parse(url);
			final String protocol = uri.getScheme();

			if ("tel".equalsIgnoreCase(protocol)) {
				// The number is stored on the fragment before any permission request, so the
				// permission result can still dial it.
				SSOBrowserFragment.this.telephoneNumber = uri.getSchemeSpecificPart();
				if (ContextUtils.canMakePhoneCalls()) {
					final String telephone = SSOBrowserFragment.this.telephoneNumber;
					if (!TextUtils.isEmpty(telephone)) {
						// Ask for the call permission first where it is not granted yet
						if (!PermissionUtils.isPreMarshmallow() && PermissionUtils.needsPermission(SSOBrowserFragment.this.getActivity(), Manifest.permission.CALL_PHONE)) {
							PermissionUtils.requestPermission(SSOBrowserFragment.this, Manifest.permission.CALL_PHONE, 5);
						} else {
							AppUtils.dialPhone(telephone);
							Analytics.track(AnalyticsEvent.CALL);
						}
					}
				} else {
					Toast.makeText(SSOBrowserFragment.this.getActivity(),
							AppUtils.resolveStringId(R.string.AlertMessage_TelephoneNotPresent),
							Toast.LENGTH_LONG).show();
				}

				// The tel link is consumed even when no call was placed or the number was empty,
				// so the page never tries to load it.
				assign = true;

			} else if ("mailto".equalsIgnoreCase(protocol)) {
				AppUtils.sendEmail(url, SSOBrowserFragment.this.getActivity());
				assign = true;

			} else if ("geo".equalsIgnoreCase(protocol)) {
				AppUtils.openUri(uri, SSOBrowserFragment.this.getActivity());
				assign = true;
			}

			return assign;
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
		 * java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			AppUtils.vibrateOnError();

			// Progress starts with each page load and is hidden in onPageFinished.
			SSOBrowserFragment.this.showProgress(true);
			new StringBuilder().append("Cookie: ").append(CookieManager.getInstance().getCookie(url));

			AppUtils.vibrateOnError();
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
		 * java.lang.String)
		 */
		@Override
		public void onPageFinished(final WebView view, final String url) {
			// Syncs cookies after each page, then refreshes the buttons now that the history may
			// have changed.
			CookieSyncManager.getInstance().sync();

			AppUtils.vibrateOnError();
			SSOBrowserFragment.this.updateNavigationButtons();
			SSOBrowserFragment.this.hideLoading();
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView,
		 * int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description,
				final String failingUrl) {
			AppUtils.vibrateOnError();
			final Intent errorIntent = new Intent(SSOBrowserFragment.this.hostContext, SSOErrorActivity.class);

			// The error screen title comes from the launch intent when there is one, otherwise
			// from the fragment arguments.
			if (SSOBrowserFragment.this.getLaunchIntent() != null) {
				errorIntent.putExtra("KEY_SSO_WEBVIEW_TITLE", SSOBrowserFragment.this.getLaunchIntent().getExtras().getString("KEY_SSO_WEBVIEW_TITLE"));
			} else if (SSOBrowserFragment.this.getArguments() != null) {
				errorIntent.putExtra("KEY_SSO_WEBVIEW_TITLE", SSOBrowserFragment.this.getArguments().getString("KEY_SSO_WEBVIEW_TITLE"));
			}

			// Timeout and authentication failures also ask the error screen to show its logout
			// option. Other codes leave that extra unset.
			switch (errorCode) {
			case ERROR_TIMEOUT:
			case ERROR_AUTHENTICATION:
				errorIntent.putExtra("KEY_SSO_LOGOUT_VISIBILITY", true);
				break;
			default:
				break;
			}
			// The error screen is started and this browser screen is finished, so any load error
			// ends the session view.
			SSOBrowserFragment.this.startActivity(errorIntent);
			SSOBrowserFragment.this.finishScreen();
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.
		 * WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
		 */
		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
			AppUtils.vibrateOnError();

			// handler.proceed is never called here. The dialog button leaves the browser for
			// MoreOptionsActivity when launchScreen is more_screen, and for AccountDetailActivity
			// otherwise.
			final DialogInterface.OnClickListener alertDialogOnClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
					Intent intent = null;
					if (launchScreen.equals("more_screen")) {
						intent = new Intent(hostContext, MoreOptionsActivity.class);
					} else {
						intent = new Intent(hostContext, AccountDetailActivity.class);
					}
					startActivity(intent);
					finishScreen();
				}
			};
			AlertDialogUtil.showAlertWithListener(SSOBrowserFragment.this.getActivity(), R.string.AlertMessage_SSOCertError, alertDialogOnClickListener);
		}
	}

	/**
	 * SSO Chrome view client.
	 */
	private final class SSOWebChromeClient extends WebChromeClient {
		/*
		 * (non-Javadoc)
		 * @see
		 * android.webkit.WebChromeClient#onShowFileChooser(android.webkit.
		 * WebView, android.webkit.ValueCallback,
		 * android.webkit.WebChromeClient.FileChooserParams)
		 */
		@Override
		public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback,
				final WebChromeClient.FileChooserParams fileChooserParams) {
			// A chooser that is still pending is answered with null before the new callback
			// replaces it.
			if (SSOBrowserFragment.this.filePathCallback != null) {
				SSOBrowserFragment.this.filePathCallback.onReceiveValue(null);
			}

			SSOBrowserFragment.this.filePathCallback = filePathCallback;

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera option is offered only when a camera app exists and the target file could
			// be created. If creating the file fails, the camera intent is dropped and only the
			// picker remains.
			if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					photoFile = AppUtils.createImageFile();
				} catch (IOException ex) {
					// Error occurred while creating the File
					AppUtils.vibrateOnError();
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					// The file: prefix lets the stored path parse as a file URI when
					// onActivityResult hands it back.
					SSOBrowserFragment.this.cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
					takePictureIntent.putExtra("PhotoPath", SSOBrowserFragment.this.cameraPhotoPath);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
				} else {
					takePictureIntent = null;
				}
			}

			// The chooser's main intent picks an openable image. The camera intent, when present,
			// is added as an extra initial option; otherwise an empty array is passed.
			final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
			getContentIntent.setType("image/*");

			final Intent[] intentArray = takePictureIntent != null ? new Intent[] { takePictureIntent } : new Intent[0];

			final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, SSOBrowserFragment.this.getString(R.string.file_picker_dialog_title));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			SSOBrowserFragment.this.startActivityForResult(chooserIntent, 1);

			// Returning true tells the WebView that the chooser is handled and that the callback
			// will be answered from onActivityResult.
			return true;
		}
	}

	/**
	 * Click listener for retrieving the next page.
	 */
	private final class ForwardClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// Moves only when history allows it, then refreshes both buttons to match the new
			// position.
			if (SSOBrowserFragment.this.webView.canGoForward()) {
				SSOBrowserFragment.this.webView.goForward();
			}
			SSOBrowserFragment.this.updateNavigationButtons();
		}
	}

	/**
	 * Click listener for retrieving the previous page.
	 */
	private final class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			if (SSOBrowserFragment.this.webView.canGoBack()) {
				SSOBrowserFragment.this.webView.goBack();
			}
			SSOBrowserFragment.this.updateNavigationButtons();
		}
	}

	/**
	 * Click listener for retrieving current page html from the server.
	 */
	private final class ReloadClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			// A reload runs onPageStarted and onPageFinished again, which update the progress and
			// the buttons.
			SSOBrowserFragment.this.webView.reload();
		}
	}

	/**
	 * Download listener for handling download link click.
	 */
	private final class SSODownloadListener implements DownloadListener {

		/*
		 * (non-Javadoc)
		 * @see
		 * android.webkit.DownloadListener#onDownloadStart(java.lang.String,
		 * java.lang.String, java.lang.String, java.lang.String,
		 * long)
		 */
		@Override
		public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
				final String mimetype, final long contentLength) {

			SdkRequest request = null;
			// An empty download URL gets the backend error alert and no request is built.
			if (TextUtils.isEmpty(url)) {
				AlertDialogUtil.showAlertWithListener(SSOBrowserFragment.this.getActivity(), R.string.AlertMessage_BackendServerError, null);
			} else {
				final HttpMethod method = HttpMethod.GET;
				final Request.Priority priority = Request.Priority.IMMEDIATE;
				final RequestConfig config = new RequestConfig(url, method, priority);
				// All downloads share one request queue, created on first use.
				if (SSOBrowserFragment.this.downloadQueue == null) {
					SSOBrowserFragment.this.downloadQueue = Volley.newRequestQueue(SSOBrowserFragment.this.hostContext);
				}
				final RequestQueue requestQueue = SSOBrowserFragment.this.downloadQueue;
				final Context context = SSOBrowserFragment.this.hostContext;
				final RequestBuilder feature = new RequestBuilder(config, requestQueue);
				// The app name is sent as the user agent, and the WebView's cookies for the URL go
				// in a Cookie header, so the download carries the page's session.
				feature.userAgent = SSOBrowserFragment.this.getResources().getString(R.string.app_name);
				final HashMap<String, String> headers = new HashMap<>();
				headers.put("Cookie", CookieManager.getInstance().getCookie(url));
				feature.headers = headers;
				final ResponseListener<byte[]> listener = SSOBrowserFragment.this.downloadResponseListener;

				// Build the request according to its HTTP method
				switch (feature.config.getMethod()) {
					// The config was built with GET, so only the branch matching the value
					// getMethod returns for it runs. Params, body, tag, timeouts, retries, cache
					// flag and content type are whatever RequestBuilder holds, since this method
					// sets none of them.
					case 0:
						if (feature.params != null) {
							feature.config.setUrl(UrlBuilder.appendParams(feature.config.getUrl(), feature.params));
						}
						request = new SdkRequest(feature.config, listener);
						break;
					case 1:
					case 2:
						request = new SdkRequest(feature.config, listener);
						if (!TextUtils.isEmpty(feature.body)) {
							request.body = feature.body;
							break;
						}
						if (feature.params != null) {
							request.params = feature.params;
						}
						break;
					case 3:
						request = new SdkRequest(feature.config, listener);
						break;
					default:
						break;
				}
				request.setUserAgent(feature.userAgent);
				request.tag = feature.tag;
				request.headers = feature.headers;
				final int timeoutMs = feature.timeoutMs;
				final int maxRetries = feature.maxRetries;
				final float backoffMultiplier = feature.backoffMultiplier;
				// The timeout, retry count and backoff multiplier are copied from the builder into
				// a Volley DefaultRetryPolicy.
				request.retryPolicy = new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier);
				request.shouldCache = feature.shouldCache;
				if (!TextUtils.isEmpty(feature.contentType)) {
					request.contentType = feature.contentType;
				}
				// The request runs on the shared queue, and downloadResponseListener hides the
				// progress whether the download succeeds or fails.
				feature.queue.add(request);
				SSOBrowserFragment.this.showProgress(true);
			}
		}
	}

	/**
	 * Removes this fragment as the root layout's touch listener, then dismisses the install-Chrome
	 * snackbar only if it is still shown or queued. Always returns false.
	 */
	@Override
	public final boolean detachListenersAndDismissSnackbar() {
		((TouchInterceptorRelativeLayout) this.rootView).setListener(null);
		if (this.snackbar != null) {
			if (this.snackbar.isShownOrQueued()) {
				this.snackbar.dismiss();
			}
		}
		return false;
	}
}
