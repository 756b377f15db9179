/*
 * Builds and round-trips the MiSnap check-capture settings. buildCaptureIntent probes the camera
 * for autofocus and flash, combines that with stored preferences into job and workflow JSON
 * extras, and adds tutorial flags. processCapturedImage re-encodes the captured bytes and starts a
 * ReviewSnapActivity intent that carries those settings back. restoreCaptureSettings writes them
 * into the PrefsStore named by AppContext and into AppPrefs' flash mode, which the next
 * buildCaptureIntent reads. The two set*InJobSettings methods parse and rewrite the JobSettings
 * extra, so they need an intent that buildCaptureIntent has already filled.
 */
package com.banking.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.banking.activities.ReviewSnapActivity;
import com.banking.credentials.AppContext;
import com.miteksystems.misnap.params.ParamsHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers to configure MiSnap check capture, store its settings and process the captured images.
 */
public final class MiSnapUtils {

    /**
     * Creates and returns an {@link Intent} to be used with starting a MiSnap capture activity. This method builds the
     * intent <em>ready to use</em> by properly setting all required MiSnap settings on it.
     *
     * @param ctxt The context used to query the camera
     * @param i The {@link Intent} to fill with MiSnap settings
     * @param document The document type for which capture intent is wanted
     * @return The {@link Intent} to be used to start a capture activity
     */
    public static Intent buildCaptureIntent(final Context ctxt, final Intent i, final int document) {
        final JSONObject jobSettings = new JSONObject();
        // The camera is opened and released on every call; any failure while probing reports
        // neither autofocus nor flash.
        final CameraCapabilities camCaps = detectCameraCapabilities(ctxt);

        try {
            // Only document code 1001 maps to the front of the check; every other value is treated
            // as the back.
            jobSettings.put("MiSnapDocumentType",
                    1001 == document ? "CheckFront" : "CheckBack");

            // Auto capture needs autofocus support and the user's preference
            final boolean enableAuto = camCaps.supportsAutoFocus
                    && new PrefsStore(AppContext.getPrefsName()).getBoolean("KEY_MISNAP_MISNAP_AUTO_MODE", true);
            // Capture mode 2 is auto and 1 is manual; auto needs both autofocus support and the
            // stored preference, which defaults to true.
            jobSettings.put("MiSnapCaptureMode", enableAuto ? 2 : 1);

            // Torch mode defaults to 0, and only a stored flash mode of 1 or 2 is passed through.
            // This matches the values restoreCaptureSettings writes.
            int torchMode = 0;
            if (AppPrefs.contains("RDC_flash_mode")) {
                switch (AppPrefs.getInt("RDC_flash_mode")) {
                    case 1:
                        torchMode = 1;
                        break;
                    case 2:
                        torchMode = 2;
                        break;
                    default:
                        break;
                }
            }
            jobSettings.put("MiSnapTorchMode", torchMode);

            jobSettings.put("MiSnapAllowScreenshots", 1);
        } catch (JSONException e) {
            // A JSON failure leaves the settings partly filled; they are still serialized into the
            // intent below.
            e.getMessage();
            AppUtils.vibrateOnError();
        }

        final JSONObject workSettings = new JSONObject();
        try {
            // Track glare in the captured images
            workSettings.put("MiSnapTrackGlare", 1);
        } catch (JSONException e) {
            e.getMessage();
            AppUtils.vibrateOnError();
        }
        // Both settings objects go into the intent as JSON strings, which
        // setFlashModeInJobSettings and setAutoCaptureInJobSettings later parse back.
        i.putExtra("misnap.miteksystems.com.JobSettings", jobSettings.toString());
        i.putExtra("MiSnapWorkflowSettings", workSettings.toString());
        i.putExtra("KEY_MISNAP_SUPPORTS_FLASH", camCaps.supportsFlash);

        // Set tutorial preferences
        i.putExtra("KEY_MISNAP_AUTO_TUTORIAL",
                new PrefsStore(AppContext.getPrefsName()).getBoolean("KEY_MISNAP_AUTO_TUTORIAL", true));
        // Tutorial flags default to true until restoreCaptureSettings stores a false value.
        i.putExtra("KEY_MISNAP_MANUAL_TUTORIAL",
                new PrefsStore(AppContext.getPrefsName()).getBoolean("KEY_MISNAP_MANUAL_TUTORIAL", true));
        i.putExtra("KEY_MISNAP_CHECK_BACK_TUTORIAL",
                new PrefsStore(AppContext.getPrefsName()).getBoolean("KEY_MISNAP_CHECK_BACK_TUTORIAL", true));

        return i;
    }

    /**
     * Processes image data from MiSnap.
     * Creates intent with image data for encryption and submission.
     * Also passes review settings.
     */
    @SuppressWarnings("deprecation")
    public static Intent processCapturedImage(final Context context, final byte[] data, final String micr,
            final Intent mobileIntent, final boolean autoTutorial,
            final boolean manualTutorial, final boolean backTutorial, final boolean supportsFlash) {
        // A micr value of "CheckBack" maps to 1002. Any other value, including null, maps to 1001,
        // matching the document codes used in buildCaptureIntent.
        final int m_checkSide = "CheckBack".equals(micr) ? 1002 : 1001;

        // Quality and format come from the capture intent as strings and are parsed after the
        // bitmap is decoded.
        final String compressionQuality = mobileIntent.getStringExtra("KEY_ENSENTA_COMPRESSION_QUALITY");
        final String format = mobileIntent.getStringExtra("KEY_ENSENTA_IMAGE_FORMAT");
        byte[] m_processedImgData = null;

        final Intent intent = new Intent(context, ReviewSnapActivity.class);

        try {
            m_processedImgData = data;

            // The heap is collected before decoding a full-size image, which is the step most
            // likely to run out of memory.
            System.gc();

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The raw data is not passed on once it has been decoded
            m_processedImgData = null;

            if (1002 == m_checkSide) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
            }

            // The quality string is a fraction, so "0.8" becomes 80 for Bitmap.compress.
            final int quality = (int) (Float.parseFloat(compressionQuality) * 100);

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Only "PNG" in any letter case selects PNG; every other format value is encoded as
            // JPEG.
            if (format.equalsIgnoreCase("PNG")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            m_processedImgData = baos.toByteArray();
            baos.close();
            // The bitmap is recycled only after its encoded bytes have been copied out.
            bitmap.recycle();
        } catch (IOException e) {
            e.getMessage();
            AppUtils.vibrateOnError();
        } catch (OutOfMemoryError error1) {
            error1.getMessage();
            AppUtils.vibrateOnError();
            intent.putExtra("KEY_IMAGE_PROCESS_ERROR", 100);
        }

        // These extras are set even after a failure, so the review screen must handle null image
        // data.
        intent.putExtra("KEY_CHECK_SIDE", m_checkSide);
        intent.putExtra("KEY_IMAGE_PROCESSED", false);
        intent.putExtra("KEY_IMAGE_DATA", m_processedImgData);
        intent.setAction("KEY_PROCESS_IMAGE");

        intent.putExtra("KEY_MISNAP_MISNAP_AUTO_MODE", ParamsHelper.isAutoCaptureMode(mobileIntent));
        intent.putExtra("KEY_MISNAP_AUTO_TUTORIAL", autoTutorial);
        intent.putExtra("KEY_MISNAP_MANUAL_TUTORIAL", manualTutorial);
        intent.putExtra("KEY_MISNAP_CHECK_BACK_TUTORIAL", backTutorial);
        // Flash mode 2 here becomes torch mode 2 on the next capture, via restoreCaptureSettings
        // and buildCaptureIntent.
        intent.putExtra("KEY_MISNAP_FLASH_MODE", supportsFlash ? 2 : 0);

        return intent;
    }

    /**
     * Only extras present on the intent are persisted; absent keys leave the stored preferences
     * unchanged, and a null intent does nothing.
     */
    public static void restoreCaptureSettings(final Intent mobileIntent){
        if (mobileIntent != null) {
            if (mobileIntent.hasExtra("KEY_MISNAP_MISNAP_AUTO_MODE")) {
                boolean autoMode = mobileIntent.getBooleanExtra("KEY_MISNAP_MISNAP_AUTO_MODE", true);
                new PrefsStore(AppContext.getPrefsName()).putBoolean("KEY_MISNAP_MISNAP_AUTO_MODE", autoMode);
            }

            // Set tutorial preferences
            if (mobileIntent.hasExtra("KEY_MISNAP_AUTO_TUTORIAL")) {
                boolean autoTutorial = mobileIntent.getBooleanExtra("KEY_MISNAP_AUTO_TUTORIAL", true);
                new PrefsStore(AppContext.getPrefsName()).putBoolean("KEY_MISNAP_AUTO_TUTORIAL", autoTutorial);
            }
            if (mobileIntent.hasExtra("KEY_MISNAP_MANUAL_TUTORIAL")) {
                boolean manualTutorial = mobileIntent.getBooleanExtra("KEY_MISNAP_MANUAL_TUTORIAL", true);
                new PrefsStore(AppContext.getPrefsName()).putBoolean("KEY_MISNAP_MANUAL_TUTORIAL", manualTutorial);
            }
            if (mobileIntent.hasExtra("KEY_MISNAP_CHECK_BACK_TUTORIAL")) {
                boolean backTutorial = mobileIntent.getBooleanExtra("KEY_MISNAP_CHECK_BACK_TUTORIAL", true);
                new PrefsStore(AppContext.getPrefsName()).putBoolean("KEY_MISNAP_CHECK_BACK_TUTORIAL", backTutorial);
            }

            if(mobileIntent.hasExtra("KEY_MISNAP_FLASH_MODE")) {
                final int flashMode;
                // Any stored value other than 1 or 2, including a missing one, is normalized to 0.
                switch(mobileIntent.getIntExtra("KEY_MISNAP_FLASH_MODE", 0)) {
                    case 1:
                        flashMode = 1;
                        break;
                    case 2:
                        flashMode = 2;
                        break;
                    default:
                        flashMode = 0;
                        break;
                }

                AppPrefs.putInt("RDC_flash_mode", flashMode);
            }
        }
    }


    /**
     * Forces manual capture (mode 1) and sets torch mode to 2 when the flash is on, 0 otherwise. A
     * JSON error leaves the extra unchanged.
     */
    public static Intent setFlashModeInJobSettings(Intent intent, boolean isFlashOn){
        try {
            JSONObject jsonJobSettings = new JSONObject(intent.getStringExtra("misnap.miteksystems.com.JobSettings"));
            jsonJobSettings.remove("MiSnapCaptureMode");
            jsonJobSettings.put("MiSnapCaptureMode", 1);
            jsonJobSettings.remove("MiSnapTorchMode");
            jsonJobSettings.put("MiSnapTorchMode", isFlashOn ? 2 : 0);
            intent.putExtra("misnap.miteksystems.com.JobSettings", jsonJobSettings.toString());
        } catch (JSONException e) {
            e.getMessage();
            AppUtils.vibrateOnError();
        }
        return intent;
    }

    /**
     * Forces auto capture (mode 2) and sets the torch mode from isAutoMode: 2 when true, 0 when
     * false.
     */
    public static Intent setAutoCaptureInJobSettings(Intent intent, boolean isAutoMode){
        try {
            JSONObject jsonJobSettings = new JSONObject(intent.getStringExtra("misnap.miteksystems.com.JobSettings"));
            jsonJobSettings.remove("MiSnapCaptureMode");
            jsonJobSettings.put("MiSnapCaptureMode", 2);
            jsonJobSettings.remove("MiSnapTorchMode");
            jsonJobSettings.put("MiSnapTorchMode", isAutoMode ? 2 : 0);
            intent.putExtra("misnap.miteksystems.com.JobSettings", jsonJobSettings.toString());
        } catch (JSONException e) {
            e.getMessage();
            AppUtils.vibrateOnError();
        }
        return intent;
    }

    private static CameraCapabilities detectCameraCapabilities(final Context context) {
        final CameraCapabilities camCaps = new CameraCapabilities();
        Camera cam = null;

        try {
            cam = openCamera(context);
            boolean hasSupportedPreviewSize = false;
            final Camera.Parameters params = cam.getParameters();
            if (null != params) {
                final List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                if (null != sizes && !sizes.isEmpty()) {
                    final Camera.Size size1080p = cam.new Size(1920, 1080);
                    final Camera.Size size720p = cam.new Size(1280, 720);
                    // Camera.Size compares width and height, so this detects 1080p or 720p preview
                    // support; autofocus is checked only when one of them exists.
                    hasSupportedPreviewSize = sizes.contains(size1080p) || sizes.contains(size720p);
                }
            }

            boolean supportsAutoFocus = false;
            if (hasSupportedPreviewSize) {
                final Camera.Parameters parameters = cam.getParameters();
                if (null != parameters) {
                    final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                    if (null != supportedFocusModes) {
                        // Example: a camera listing only "fixed" fails here, then can still pass
                        // through the system autofocus feature or a continuous focus mode below.
                        supportsAutoFocus = supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);

                        // When the "auto" focus mode isn't listed, fall back to the
                        // PackageManager's autofocus feature
                        if (!supportsAutoFocus) {
                            supportsAutoFocus = context.getPackageManager()
                                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
                        }

                        supportsAutoFocus = supportsAutoFocus
                                || supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                                || supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                }
            }

            camCaps.supportsAutoFocus = supportsAutoFocus;

            final boolean flashSupported;
            final Camera.Parameters params2 = cam.getParameters();
            // A null current flash mode means flash is treated as unsupported without looking at
            // the supported list.
            if (params2.getFlashMode() != null) {
                final List<String> modes = params2.getSupportedFlashModes();
                if ((modes != null) && !modes.isEmpty()) {
                    // Flash counts as supported when more than one mode is available,
                    // or when the single mode isn't "off"
                    flashSupported = (modes.size() > 1) || !modes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    flashSupported = false;
                }
            } else {
                flashSupported = false;
            }

            camCaps.supportsFlash = flashSupported;

            if (null == cam) {
                return camCaps;
            }
        } catch (Exception e) {
            e.getMessage();
            AppUtils.vibrateOnError();

            // Any exception during probing resets both capabilities to false and releases the
            // camera if it was opened.
            camCaps.supportsAutoFocus = false;
            camCaps.supportsFlash = false;
            if (null != cam) {
                try {
                    cam.release();
                } catch (Exception e2) {
                    // Release complained
                }
            }
            return camCaps;
        }

        try {
            // On success the camera is released here so it is free for the MiSnap activity that
            // the intent starts.
            cam.release();
        } catch (Exception e2) {
            // Release complained
        }

        return camCaps;
    }

    private static Camera openCamera(final Context ctxt) throws Exception {
        Camera camera;

        // A device without the camera feature fails fast with an exception, which
        // detectCameraCapabilities catches.
        if (!ctxt.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            throw new Exception("MiSnap: Camera Hardware does not exits");
        }

        try {
            // Camera.open returns null when there is no back-facing camera, and the next
            // getParameters call then throws inside the caller's try.
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("MiSnap: Trouble starting native Camera");
        }

        return camera;
    }

    /**
     * Both flags start false, so a probe that does not get as far as setting them reports no
     * support.
     */
    private static final class CameraCapabilities {
        boolean supportsAutoFocus = false;
        boolean supportsFlash = false;

        private CameraCapabilities() {
        }
    }

    public static final class ImageSize {

        public final int width;
        public final int height;
        public final boolean enabled;

        public ImageSize(final int width, final int height, final boolean enabled) {
            this.width = width;
            this.height = height;
            this.enabled = enabled;
        }
    }
}
