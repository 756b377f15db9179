/*
 * Runs the capture screen for one side of a check: side 1001 (front, the default) or 1002 (back),
 * read from the launch intent. onActivityCreated binds the views and the CameraPreview, then
 * starts a background task that waits for the camera configuration to load before it lays a
 * CameraViewOverlay over the preview. A tap on the overlay reaches onTakePicture, which sets a
 * focus area and either autofocuses or shoots at once. The JPEG then arrives in onPictureTaken2,
 * which sends it to one of two follow-up screens. The flash choice (flashMode, stored as
 * RDC_flash_mode) and the captured bytes (static imageBytes) persist beyond a single fragment
 * instance.
 */
package com.banking.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.ReviewSnapActivity;
import com.banking.activities.VertifiImageProcessingActivity;
import com.banking.activities.fragment.dialog.BackCheckDialog;
import com.banking.activities.fragment.dialog.FrontCheckDialog;
import com.banking.credentials.AppContext;
import com.banking.components.CameraPreview;
import com.banking.components.CameraViewOverlay;
import com.banking.controller.DepositBaseController;
import com.banking.registry.CameraConfig;
import com.banking.registry.ComponentRegistry;
import com.banking.session.AppSession;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.PrefsStore;
import com.banking.utils.SessionTimer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the preview's listener (errors, frames, focus, detected corners, picture data)
 * and the overlay's tap listener, so both views drive capture through this one object.
 */
public class CameraFragment extends DepositBaseController implements CameraPreview.PreviewListener, CameraViewOverlay.OnTakePictureListener {

	/**
	 * Taken from the KEY_IS_VERTIFY extra, which defaults to true. It is refreshed in onCreate,
	 * onNewIntent and onPictureTaken2, and it chooses which screen receives the capture.
	 */
	private static boolean isVertify;
	private View toolbar;
	private ImageButton flashButton;
	private ImageButton infoButton;
	private CameraPreview cameraPreview;
	private CameraViewOverlay cameraOverlay;
	private TextView checkSideHeader;
	/**
	 * 1001 selects the front header and ghost; 1002 selects the back header, the endorsement hint
	 * and the front rectangle hand-off. Any value other than 1001 gets the back ghost image.
	 */
	private int checkSide;
	private ImageView ghostImage;

	private boolean fromReview;
	private String endorsementMessage;
	private View checkBackHint;
	private TextView checkBackDepositText;
	private SwitchCompat cameraModeSwitch;
	private final SessionTimer sessionTimer = SessionTimer.getInstance();
	/**
	 * Holds 0 for off, 1 for auto and 2 for on, the mapping written by updateFlashButton. onResume
	 * and the flash button read it.
	 */
	private int flashMode = 0;
	/**
	 * The back key finishes the screen only while this is true.
	 */
	private boolean ready = true;
	/**
	 * Set by onPause so the next onResume restarts the preview, which the pause stopped.
	 */
	private boolean paused = false;
	/**
	 * Static, so the raw capture survives this screen's finish and the processing screen can read
	 * it through getCapturedImage without passing it in an Intent extra.
	 */
	private static byte[] imageBytes = null;
	/**
	 * Moves flash to the next mode in the order off, auto, on, off. Each case lists the candidate
	 * modes starting with the next one, so a mode the device rejects is skipped. Example: at 0
	 * with no auto support, "auto" fails, "on" applies, and flashMode becomes 2.
	 */
	private final View.OnClickListener flashClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			String[] flashModes;
			int[] flashIds;
			switch (flashMode) {
				case 0: {
					flashModes = new String[] { "auto", "on", "off" };
					flashIds = new int[] { R.drawable.icon_flash_automatic, R.drawable.icon_flash_on, R.drawable.icon_flash_off };
					break;
				}
				case 1: {
					flashModes = new String[] { "on", "off", "auto" };
					flashIds = new int[] { R.drawable.icon_flash_on, R.drawable.icon_flash_off, R.drawable.icon_flash_automatic };
					break;
				}
				case 2: {
					flashModes = new String[] { "off", "auto", "on" };
					flashIds = new int[] { R.drawable.icon_flash_off, R.drawable.icon_flash_automatic, R.drawable.icon_flash_on };
					break;
				}
				// A stored value outside 0..2 makes the button do nothing.
				default: {
					return;
				}
			}
			// The first mode that applyFlashMode accepts wins. If none is accepted, the icon and
			// flashMode stay unchanged.
			for (int i = 0; i < flashModes.length; ++i) {
				final String s = flashModes[i];
				if (cameraPreview.applyFlashMode(s)) {
					updateFlashButton(s, flashIds[i]);
					break;
				}
			}
		}
	};
	/**
	 * Opens the help dialog for the current side. In manual mode (switch unchecked, mode 1) the
	 * ghost image is hidden while the dialog is shown. On dismissal the ghost is restored for that
	 * mode and the preview restarts.
	 */
	private final View.OnClickListener infoClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View view) {
			int cameraMode;
			if (cameraModeSwitch.isChecked()) {
				cameraMode = 0;
			}
			else {
				cameraMode = 1;
			}

			final int a = cameraMode;
			if (a == 1) {
				ghostImage.setVisibility(View.GONE);
			}

			if (CameraFragment.this.checkSide == 1001) {
				final FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				beginTransaction.add(FrontCheckDialog.newInstance(a, new FrontCheckDialog.FrontCheckDialogCallback() {
					@Override
					public final void onDismissed() {
						updateGhostImage(CameraFragment.this.checkSide, a);
						cameraPreview.startPreview(true);
					}
				}), "FrontOfCheckDialogFragment");
				beginTransaction.commit();
			}
			else {
				// The back dialog is given the endorsement text that resetAll resolves, so it
				// matches the hint shown on screen.
				BackCheckDialog.newInstance(resetAll(), new BackCheckDialog.BackCheckDialogCallback() {
					@Override
					public final void onDismissed() {
						updateGhostImage(CameraFragment.this.checkSide, a);
						CameraFragment.this.cameraPreview.startPreview(true);
					}
				}).showDialog(getActivity().getSupportFragmentManager());
			}

		}
	};
	/**
	 * Stores the mode under rdc_camera_mode: 0 when checked, 1 when not. The overlay is updated
	 * only if OverlaySetupTask has already created it.
	 */
	private final CompoundButton.OnCheckedChangeListener cameraModeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
			int cameraMode;
			if (b) {
				cameraMode = 0;
			}
			else {
				cameraMode = 1;
			}
			AppPrefs.putInt("rdc_camera_mode", cameraMode);
			if (cameraOverlay != null) {
				cameraOverlay.setCameraMode(cameraMode);
			}
		}
	};

	public static void clearCapturedImage() {
		CameraFragment.imageBytes = null;
	}

	public static byte[] getCapturedImage() {
		return CameraFragment.imageBytes;
	}

	@Override
	public final void onError(String message) {
		showAlert(message, R.string.AlertTitle_Error);
	}

	/**
	 * Frames are analysed only after the overlay exists and has detection enabled.
	 */
	@Override
	public final boolean canProcessFrame() {
		return cameraOverlay != null && cameraOverlay.detectionEnabled;
	}

	/**
	 * Receives the captured image bytes. On the KEY_IS_VERTIFY path, the bytes are kept in
	 * imageBytes and the processing screen gets the side, the endorsement text and, for the back,
	 * the front rectangle from the launch intent. On the other path, the image is decoded and
	 * re-encoded per intent settings before going to review.
	 */
	@Override
	public final void onPictureTaken2(final byte[] imageData) {
		clearBitmap(checkSide);
		final Intent intent = getLaunchIntent();
		CameraFragment.isVertify = intent.getBooleanExtra("KEY_IS_VERTIFY", true);

		Intent intent2;
		if (CameraFragment.isVertify) {
			CameraFragment.imageBytes = imageData;
			new StringBuilder(" Length").append(imageData.length);
			AppUtils.vibrateOnError();
			intent2 = new Intent(hostContext, VertifiImageProcessingActivity.class);
			intent2.putExtra("KEY_CHECK_SIDE", checkSide);
			intent2.putExtra("KEY_ENDORSEMENT_MESSAGE", endorsementMessage);
			if (checkSide == 1002) {
				intent2.putExtra("KEY_RECT_CHECK", intent.getIntArrayExtra("KEY_RECT_CHECK"));
			}
		}
		else {
			intent2 = new Intent(hostContext, ReviewSnapActivity.class);
			// The raw data is passed on only when decoding itself runs out of memory
			byte[] array = imageData;
			try {
				System.gc();
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				array = null;
				if (checkSide == 1002) {
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
				}
				// Quality arrives as a string fraction. For example, "0.8" becomes (int)(0.8f *
				// 100), which is 80.
				final int n = (int)(Float.parseFloat(intent.getStringExtra("KEY_ENSENTA_COMPRESSION_QUALITY")) * 100.0f);
				final String stringExtra = intent.getStringExtra("KEY_ENSENTA_IMAGE_FORMAT");
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// Any format string other than PNG, in any letter case, produces JPEG.
				if (stringExtra.equalsIgnoreCase("PNG")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, n, byteArrayOutputStream);
				}
				else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, n, byteArrayOutputStream);
				}
				array = byteArrayOutputStream.toByteArray();
				byteArrayOutputStream.close();
				// Frees the bitmap's pixel memory before the next screen starts. By this point
				// only the compressed array is still needed.
				bitmap.recycle();
			}
			catch (OutOfMemoryError e) {
				AppUtils.vibrateOnError();
				intent2.putExtra("KEY_IMAGE_PROCESS_ERROR", 100);
			}
			catch (IOException e) {
				AppUtils.vibrateOnError();
			}
			intent2.putExtra("KEY_CHECK_SIDE", checkSide);
			intent2.putExtra("KEY_IMAGE_PROCESSED", false);
			intent2.putExtra("KEY_IMAGE_DATA", array);
			intent2.setAction("KEY_PROCESS_IMAGE");
		}
		startActivity(intent2);
		finishScreen();
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putBoolean("KeyIsPaused", this.paused);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		// 128 and 1024 are the window flags for keep-screen-on and fullscreen. They are set on the
		// host activity's window.
		this.getActivity().getWindow().addFlags(128);
		this.getActivity().getWindow().setFlags(1024, 1024);
		super.onCreate(bundle);
		// Gives CameraPreview the same mode flag, so its processing agrees with the route that
		// onPictureTaken2 chooses.
		CameraPreview.setIsVertify(CameraFragment.isVertify = getLaunchIntent().getBooleanExtra("KEY_IS_VERTIFY", true));
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
		// The layout root must be a RelativeLayout, because OverlaySetupTask casts rootView to one
		// when it adds the overlay.
		this.rootView = this.getInflater(layoutInflater).inflate(R.layout.camera_view, null);
		return this.rootView;
	}

	/**
	 * The camera key is consumed and does nothing. Back returns true even when ready is false, so
	 * it is swallowed then. All other keys go to the base class.
	 */
	@Override
	public final boolean onKeyDown(final int n, final KeyEvent keyEvent) {
		boolean b = true;
		if (n != KeyEvent.KEYCODE_CAMERA) {
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (this.ready) {
					this.finishScreen();
				}
			}
			else {
				b = super.onKeyDown(n, keyEvent);
			}
		}
		return b;
	}

	@Override
	public final void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		this.ready = true;
		CameraFragment.isVertify = intent.getBooleanExtra("KEY_IS_VERTIFY", true);
	}

	/**
	 * A second argument of 1 shows the ghost outline for the side. Any other value hides it.
	 */
	private void updateGhostImage(final int checkSide, final int visibility) {
		if (visibility == 1) {
			if (checkSide == 1001) {
				ghostImage.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.vertifi_ghost_check_front, null));
			}
			else {
				ghostImage.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.vertifi_ghost_check_back, null));
			}
			ghostImage.setVisibility(View.VISIBLE);
		}
		else {
			ghostImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.getCacheInstance().register(this);
		this.ready = true;

		// Skipped on the first resume after creation, when paused is still false.
		if (this.paused) {
			cameraPreview.startPreview(true);
		}

		final String mFlashMode;
		int flashImg = R.drawable.icon_flash_off;
		// Rebuilds the flash mode string from the stored number and reapplies it, since the camera
		// may have lost the setting while paused. The button changes only if the device accepts
		// the mode.
		switch (this.flashMode) {
			case 1: {
				mFlashMode = "auto";
				flashImg = R.drawable.icon_flash_automatic;
				break;
			}
			case 2: {
				mFlashMode = "on";
				flashImg = R.drawable.icon_flash_on;
				break;
			}
			default: {
				mFlashMode = "off";
				flashImg = R.drawable.icon_flash_off;
			}
		}

		if (cameraPreview.applyFlashMode(mFlashMode)) {
			updateFlashButton(mFlashMode, flashImg);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppUtils.getCacheInstance().unregister(this);
		if (cameraPreview != null) {
			cameraPreview.stopPreview();
		}
		this.paused = true;
	}

	/**
	 * Returns the endorsement text from the launch intent. When that text is null or empty, it
	 * returns a default formatted from string resources.
	 */
	private String resetAll() {
		if (TextUtils.isEmpty(endorsementMessage)) {
			return AppUtils.getString2(R.string.print_mobile_deposit_only, AppUtils.resolveStringId(R.string.IFF_Header_Text));
		}
		return endorsementMessage;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		Intent intent = getLaunchIntent();
		fromReview = intent.getBooleanExtra("KEY_FROM_REVIEW", false);
		endorsementMessage = intent.getStringExtra("KEY_ENDORSEMENT_MESSAGE");
		checkSide = intent.getIntExtra("KEY_CHECK_SIDE", 1001);
		// Carries elapsed session time over from the previous screen. The start time below is
		// reset on every creation.
		if (intent.hasExtra("KEY_TIMER_TIME_LAPSED")) {
			sessionTimer.timeLapsed = intent.getLongExtra("KEY_TIMER_TIME_LAPSED", 0L);
		}

		AppSession.getInstance().setActive(true);
		sessionTimer.startTime = System.currentTimeMillis();
		flashMode = AppPrefs.getInt("RDC_flash_mode");

		FragmentActivity context = getActivity();
		toolbar = findView(R.id.rdc_top_toolbar);
		flashButton = (ImageButton) this.findView(R.id.flash_button);
		infoButton = (ImageButton) this.findView(R.id.rdc_info_button);
		checkSideHeader = (TextView) this.findView(R.id.rdc_check_side_header);
		checkBackHint = findView(R.id.check_back_hint);
		checkBackDepositText = (TextView) this.findView(R.id.check_back_deposit_text);
		ghostImage = (ImageView) this.findView(R.id.camera_ghost_image);

		String checkHeader;
		if (checkSide == 1002) {
			checkHeader = AppUtils.resolveStringId(R.string.capture_title_back_check);
		}
		else {
			checkHeader = AppUtils.resolveStringId(R.string.capture_title_front_check);
		}

		checkSideHeader.setText(checkHeader);
		checkSideHeader.setContentDescription(checkHeader);

		cameraModeSwitch = (SwitchCompat) this.findView(R.id.rdc_camera_mode);
		// The switch starts unchecked, which is manual mode 1, on each creation. The listener is
		// attached only afterwards, so this initial state does not overwrite rdc_camera_mode.
		cameraModeSwitch.setChecked(false);
		cameraModeSwitch.setOnCheckedChangeListener(cameraModeListener);
		updateGhostImage(checkSide, 1);

		if (checkSide == 1002) {
			String backCheckText = resetAll();
			checkBackHint.setVisibility(View.VISIBLE);
			checkBackDepositText.setText(backCheckText);
		}
		else {
			checkBackHint.setVisibility(View.GONE);
		}

		try {
			cameraPreview = (CameraPreview) this.findView(R.id.camera_preview);
		}
		catch (Exception e) {
			showAlert(AppUtils.resolveStringId(R.string.unabletoloadcam), R.string.AlertTitle_Error);
			return;
		}

		// Hide flash button if flash mode is not supported.
		boolean hasFlash;
		// Flash counts as available only with a camera and a non-empty mode list other than a lone
		// "off". For example, ["off"] hides the button and ["off","torch"] keeps it. The list is
		// cached on the preview.
		if (cameraPreview.camera == null) {
			hasFlash = false;
		}
		else {
			if (cameraPreview.supportedFlashModes == null) {
				cameraPreview.supportedFlashModes = cameraPreview.camera.getParameters().getSupportedFlashModes();
			}
			hasFlash = cameraPreview.supportedFlashModes != null && !cameraPreview.supportedFlashModes.isEmpty()
					&& (cameraPreview.supportedFlashModes.size() != 1 || !cameraPreview.supportedFlashModes.get(0).equals("off"));
		}
		if (!hasFlash) {
			// INVISIBLE rather than GONE keeps the toolbar layout unchanged.
			flashButton.setVisibility(View.INVISIBLE);
		}

		cameraPreview.setOnPreviewListener(this);
		flashButton.setOnClickListener(flashClickListener);
		infoButton.setOnClickListener(infoClickListener);
		(new OverlaySetupTask(context)).execute(new Void[0]);
	}

	/**
	 * After 2000 ms, touch on the overlay is re-enabled and the mode from the switch is reapplied,
	 * so the user can tap to try again.
	 */
	@Override
	public void onFocusFailed() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				cameraOverlay.setEnableTouch();
				cameraOverlay.setCameraMode(cameraModeSwitch.isChecked() ? 0 : 1);
			}
		}, 2000);
	}

	/**
	 * Polls every 100 ms off the UI thread until the camera configuration's loadedData is set,
	 * with no time limit. onPostExecute then builds and attaches the overlay on the UI thread.
	 */
	private final class OverlaySetupTask extends AsyncTask<Void, Void, Void> {

		private Context context;

		public OverlaySetupTask(Context context) {
			this.context = context;
		}

		private Void waitForCameraReady() {
			CameraConfig config = (CameraConfig) ComponentRegistry.get(ComponentRegistry.ConfigType.CAMERA);
			while (config.loadedData == null) {
				try {
					Thread.sleep(100);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected final Void doInBackground(Void[] params) {
			return waitForCameraReady();
		}

		@Override
		protected final void onPostExecute(Void aVoid) {
			int app_rdc_camera_state;
			if (cameraModeSwitch.isChecked()) {
				app_rdc_camera_state = 0;
			}
			else {
				app_rdc_camera_state = 1;
			}

			// The overlay is built only once and matches the preview's layout params. Its action
			// text is shown only for the front side.
			if (cameraOverlay == null) {
				cameraOverlay = new CameraViewOverlay(this.context);
				cameraOverlay.setLayoutParams(cameraPreview.getLayoutParams());
				cameraOverlay.setActionTextVisibility(checkSide == 1001);
			}
			cameraOverlay.setOnTakePictureListener(CameraFragment.this);
			cameraOverlay.setCameraMode(app_rdc_camera_state);

			((RelativeLayout) rootView).addView(cameraOverlay);
			toolbar.bringToFront();
			infoButton.bringToFront();

			// Auto-opens help only in manual mode. It opens when the side's preference key is
			// absent or true; the code below then stores false, so each side's help pops up once.
			boolean show_popup;
			if (checkSide == 1001) {
				PrefsStore ps = new PrefsStore(AppContext.getPrefsName());
				if (app_rdc_camera_state == 1) {
					show_popup = true;
					if (ps.contains("KEY_VERTIFI_MANUAL_FRONT_CHECK")) {
						show_popup = ps.getBoolean("KEY_VERTIFI_MANUAL_FRONT_CHECK", false);
					}
				}
				else {
					show_popup = false;
				}
			}
			else {
				PrefsStore ps = new PrefsStore(AppContext.getPrefsName());
				if (app_rdc_camera_state == 1) {
					show_popup = true;
					if (ps.contains("KEY_VERTIFI_MANUAL_BACK_CHECK")) {
						show_popup = ps.getBoolean("KEY_VERTIFI_MANUAL_BACK_CHECK", false);
					}
				}
				else {
					show_popup = false;
				}
			}

			if (show_popup) {
				// Goes through infoClickListener, exactly as a user tap would.
				infoButton.performClick();
				final int side = checkSide;
				if (app_rdc_camera_state == 1) {
					PrefsStore ps = new PrefsStore(AppContext.getPrefsName());
					if (side == 1001) {
						ps.putBoolean("KEY_VERTIFI_MANUAL_FRONT_CHECK", false);
					}
					else if (side == 1002) {
						ps.putBoolean("KEY_VERTIFI_MANUAL_BACK_CHECK", false);
					}
				}
			}
		}

	}

	@Override
	public void onTakePicture(MotionEvent event) {
		int surfaceWidth = cameraPreview.getWidth();
		int surfaceHeight = cameraPreview.getHeight();
		int centerX = (int) (surfaceWidth * 0.8);
		int centerY = surfaceHeight / 2;

		Point point;
		if (event != null) {
			point = new Point((int) event.getX(), (int) event.getY());
		}
		else {
			point = new Point(centerX, centerY);
		}

		// focusOnTouch
		int x = Float.valueOf(1.0f * point.x / surfaceWidth * 2000.0f - 1000.0f).intValue();
		int y = Float.valueOf(1.0f * point.y / surfaceHeight * 2000.0f - 1000.0f).intValue();
		x = Math.min(Math.max(x, -1000), 800);
		y = Math.min(Math.max(y, -1000), 800);
		Rect rect = new Rect(x, y, x + 200, y + 200);

		CameraPreview cameraPreview = this.cameraPreview;
		try {
			// Taps are ignored while a focus or a capture is already running.
			if (!cameraPreview.isAutoFocusing && !cameraPreview.isTakingPicture) {
				cameraPreview.focusAttempts = 0;
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				areas.add(new Camera.Area(rect, 1000));
				Camera.Parameters parameters = cameraPreview.camera.getParameters();
				// Leaves continuous focus for AUTO or, failing that, MACRO so the chosen area can
				// be focused, then autofocuses after 1000 ms. isContinuousFocus is cleared only
				// when the camera reports focus modes.
				if (cameraPreview.isContinuousFocus) {
					cameraPreview.camera.cancelAutoFocus();
					List<String> focusModes = parameters.getSupportedFocusModes();
					if (focusModes != null) {
						if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
							parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						}
						else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
							parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
						}
						if (parameters.getMaxNumFocusAreas() > 0) {
							parameters.setFocusAreas(areas);
						}
						cameraPreview.camera.setParameters(parameters);
						cameraPreview.isContinuousFocus = false;
					}
					cameraPreview.isAutoFocusing = true;
					cameraPreview.autoFocusDelayed(1000);
				}
				else {
					if (parameters.getMaxNumFocusAreas() > 0) {
						parameters.setFocusAreas(areas);
						cameraPreview.camera.setParameters(parameters);
					}
					// Fixed and infinity focus cannot be driven, so the picture is taken at once.
					// The third takePicture argument is the JPEG callback; the shutter and raw
					// callbacks are left out.
					if (!parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_FIXED) && !parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
						cameraPreview.isAutoFocusing = true;
						cameraPreview.autoFocusDelayed(100);
					}
					else {
						cameraPreview.isTakingPicture = true;
						Camera camera = cameraPreview.camera;
						Camera.ShutterCallback shuttercallback = null;
						Camera.PictureCallback picturecallback = null;
						Camera.PictureCallback picturecallback1 = cameraPreview.pictureCallback;
						camera.takePicture(shuttercallback, picturecallback, picturecallback1);
					}
				}
			}
		}
		catch (Exception exception) {
			String msg = String.format("Failed to take picture: %s", exception.getMessage());
			cameraPreview.isTakingPicture = false;
			AppUtils.vibrateOnError();
		}
	}

	/**
	 * Copies the four reported corners into the overlay as passed: the first argument becomes
	 * topLeft, the second topRight, the third bottomLeft and the fourth bottomRight. It redraws
	 * only when a coordinate changed. Errors, such as the overlay not existing yet, are caught
	 * here.
	 */
	@Override
	public void onFacesDetected(Point point_topleftX, Point point_topleftY, Point point_bottomrightX, Point point_bottomrightY) {
		try {
			if (cameraOverlay.topLeft.x != point_topleftX.x || cameraOverlay.topLeft.y != point_topleftX.y || cameraOverlay.bottomLeft.x != point_bottomrightX.x || cameraOverlay.bottomLeft.y != point_bottomrightX.y || cameraOverlay.topRight.x != point_topleftY.x
					|| cameraOverlay.topRight.y != point_topleftY.y || cameraOverlay.bottomRight.x != point_bottomrightY.x || cameraOverlay.bottomRight.y != point_bottomrightY.y) {

				cameraOverlay.topLeft.x = point_topleftX.x;
				cameraOverlay.topLeft.y = point_topleftX.y;
				cameraOverlay.topRight.x = point_topleftY.x;
				cameraOverlay.topRight.y = point_topleftY.y;

				cameraOverlay.bottomLeft.x = point_bottomrightX.x;
				cameraOverlay.bottomLeft.y = point_bottomrightX.y;
				cameraOverlay.bottomRight.x = point_bottomrightY.x;
				cameraOverlay.bottomRight.y = point_bottomrightY.y;
				cameraOverlay.invalidate();
			}
		}
		catch (Exception e) {
			AppUtils.vibrateOnError();
		}
	}
	
	/**
	 * An empty mode is ignored. Otherwise the icon and the accessibility text are updated, and the
	 * mode is stored as 0 for "off", 1 for "auto" and 2 for anything else.
	 */
	private void updateFlashButton(final String mode, final int resId) {
		if (!TextUtils.isEmpty(mode)) {
			flashButton.setImageDrawable(ContextCompat.getDrawable(hostContext, resId));
			String desc = "";
			if ("off".equals(mode)) {
				desc = AppUtils.resolveStringId(R.string.rdc_flash_mode_off);
			}
			else if ("on".equals(mode)) {
				desc = AppUtils.resolveStringId(R.string.rdc_flash_mode_on);
			}
			else if ("auto".equals(mode)) {
				desc = AppUtils.resolveStringId(R.string.rdc_flash_mode_auto);
			}

			flashButton.setContentDescription(desc);

			if (mode.equals("off")) {
				this.flashMode = 0;
			}
			else if (mode.equals("auto")) {
				this.flashMode = 1;
			}
			else {
				this.flashMode = 2;
			}
			AppPrefs.putInt("RDC_flash_mode", this.flashMode);
		}
	}

	/**
	 * Sets result code 10004 on the host activity. A session that started from review reopens the
	 * review screen with the timeout flag before this screen finishes.
	 */
	@Override
	public final boolean onSessionTimeout() {
		getActivity().setResult(10004);

		if (fromReview) {
			Intent intent = new Intent(getControllerContext(), ReviewSnapActivity.class);
			intent.putExtra("KEY_CHECK_SIDE", checkSide);
			intent.putExtra("KEY_IMAGE_PROCESSED", false);
			intent.putExtra("KEY_FROM_REVIEW", true);
			intent.putExtra("KEY_RESULT_SESSIONTIMEOUT", true);
			startActivity(intent);
		}

		finishScreen();
		return true;
	}
}
