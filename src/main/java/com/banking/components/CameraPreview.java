/*
 * Shows the back camera's live preview on a SurfaceView, picks a matching preview and picture
 * size, and takes a picture once auto focus settles. The constructor opens and configures the
 * camera at once. surfaceChanged starts the preview, and surfaceDestroyed stops and releases the
 * camera. The chosen geometry (preview size, viewport, visible area, raw picture size) is written
 * into the shared CameraConfig from the registry, where other code can read it. A capture runs
 * autoFocusDelayed, then autoFocusCallback, takePicture and pictureCallback, which hands the bytes
 * to the PreviewListener. In verify mode, NV21 preview frames go one at a time to a background
 * task whose four points reach the listener.
 */
package com.banking.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.banking.R;
import com.banking.registry.CameraConfig;
import com.banking.registry.ComponentRegistry;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.vertifi.imageproc.ImageProcessing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements both the camera's preview callback and the surface callbacks, so the camera and the
 * surface both call back into this same view.
 */
public class CameraPreview extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Width-to-height ratio the viewport is shaped to: its height in pixels is its width fraction
     * times the preview width, divided by 2.2.
     */
    private static float previewRatio = 2.2f;
    /**
     * Preview sizes wider than this are skipped in matchSizes. For example, 1920x1080 (1.78)
     * passes, but 2160x1080 (2.0) does not.
     */
    private static float maxAspectRatio = 1.85f;
    /**
     * Largest allowed relative ratio gap between picture and preview. A 4:3 picture against a 16:9
     * preview gives (1.778 - 1.333) / 1.333 = 0.33, so it is rejected.
     */
    private static float aspectTolerance = 0.015f;
    /**
     * Static and read by openCamera inside the constructor, so setIsVertify must be called before
     * the view is built, and the value applies to every instance.
     */
    private static boolean verifyMode = false;
    /**
     * matchSizes first requires picture widths of at least 2048; configureSizes retries with 1600
     * if nothing matches.
     */
    private static int preferredPictureWidth = 2048;
    private static int fallbackPictureWidth = 1600;
    /**
     * Counts focus retries in the current capture; it is reset to 0 only when retries run out
     * while canFocus is true.
     */
    public int focusAttempts;
    public boolean isAutoFocusing;
    /**
     * True from the takePicture call until pictureCallback runs. While it is set, focus callbacks
     * do nothing.
     */
    public boolean isTakingPicture;
    public List<String> supportedFlashModes;
    public Camera camera;
    public boolean isContinuousFocus;
    private PreviewListener listener;
    /**
     * With 2, a focus that keeps failing is tried three times in all: the first try plus two
     * retries.
     */
    private static int maxFocusAttempts = 2;
    /**
     * Degrees computed in setCameraDisplayOrientation; the value 180 makes the frame task mirror
     * the viewport and the points.
     */
    private int displayOrientation;
    private Context context;
    private SurfaceHolder surfaceHolder;
    private boolean previewCallbackEnabled;
    private Point origin = new Point(0, 0);
    /**
     * The same four Point objects go to the listener on every frame and are overwritten by the
     * next one.
     */
    private Point pointOne;
    private Point pointTwo;
    private Point pointThree;
    private Point pointFour;
    /**
     * Built in openCamera and applied again in each startPreview; it stays null if no size pair
     * was found.
     */
    private List<Camera.Area> focusAreas;
    /**
     * Larger and smaller of the configured image dimensions, used by matchSizes to filter preview
     * sizes.
     */
    private int maxPreviewDimension;
    private int minPreviewDimension;
    /**
     * Keeps at most one PreviewFrameTask running. It is set in onPreviewFrame and cleared in
     * onPostExecute and in startPreview.
     */
    private boolean isProcessingFrame;
    /**
     * Read from prefs once at construction. A successful focus writes the pref but does not change
     * this field until the next construction.
     */
    private boolean canFocus;
    /**
     * Last flash mode that applyFlashMode applied; openCamera applies it again when the camera is
     * reopened.
     */
    private String flashMode;
    /**
     * Eight ints, read in onPostExecute as four x,y pairs in preview pixels.
     */
    private int[] faceCoordinates;
    private CameraConfig config;
    private static String CAN_FOCUS_KEY = "camera.canFocus";
    /**
     * On failure with retries left, clears the focus areas and tries again 250 ms later. Once
     * retries are used up, it reports onFocusFailed without shooting if canFocus is true;
     * otherwise it falls through and shoots unfocused. On success it stores canFocus in prefs and
     * shoots.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                if (!isTakingPicture) {
                    if (!success) {
                        if (focusAttempts < maxFocusAttempts) {
                            focusAttempts += 1;
                            Camera.Parameters localParameters = CameraPreview.this.camera.getParameters();
                            // The retry runs without the centre focus area set in openCamera, so
                            // the camera picks its own area.
                            localParameters.setFocusAreas(null);
                            CameraPreview.this.camera.setParameters(localParameters);
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        CameraPreview.this.camera.autoFocus(autoFocusCallback);
                                    } catch (Exception e) {
                                        String.format("Failed to auto focus [%s]", CameraPreview.this.focusAttempts);
                                        AppUtils.vibrateOnError();
                                    }
                                }
                            }, 250);
                            // Returns so this failed attempt takes no picture; the next callback
                            // decides what happens.
                            return;
                        } else {
                            if (canFocus) {
                                isAutoFocusing = false;
                                focusAttempts = 0;
                                listener.onFocusFailed();
                                return;
                            }
                        }
                    }
                    else {
                        if (!canFocus) {
                            AppPrefs.putBoolean(CAN_FOCUS_KEY, true);
                        }
                    }
                    // Stops frame delivery so no new frame task starts during the capture.
                    if (previewCallbackEnabled) {
                        CameraPreview.this.camera.setPreviewCallback(null);
                    }
                    isAutoFocusing = false;
                    // Set before takePicture so that a late focus callback cannot start a second
                    // capture.
                    isTakingPicture = true;
                    camera.takePicture(null, null, pictureCallback);
                }
            }
            catch (Exception e) {
                // Cleared so a new capture can start. The listener is called without a null check,
                // so it must be set before focusing begins.
                isTakingPicture = false;
                listener.onError(AppUtils.resolveStringId(R.string.failtotakepicture));
            }
        }
    };
    @SuppressLint("NewApi")
    public final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // Cleared before the listener runs, so an exception thrown by the listener still
                // leaves the view ready for another capture.
                isTakingPicture = false;
                if (listener != null) {
                    listener.onPictureTaken2(data);
                }
            }
            catch (Exception e) {
                String.format("Failed to take picture : %s", e.getMessage());
                AppUtils.vibrateOnError();
            }
        }
    };

    public CameraPreview(Context context) {
        super(context);
        initialize(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * openCamera reads config, so config must be loaded first. The surface callback is added last,
     * after the camera is open.
     */
    private void initialize(Context context) {
        this.context = context;
        isAutoFocusing = false;
        isTakingPicture = false;
        previewCallbackEnabled = false;
        focusAttempts = 0;
        displayOrientation = 0;
        isContinuousFocus = false;
        // The registry must already hold the CAMERA config, or openCamera fails when it first
        // reads it.
        config = (CameraConfig)ComponentRegistry.get(ComponentRegistry.ConfigType.CAMERA);
        canFocus = AppPrefs.getBoolean(CAN_FOCUS_KEY);
        faceCoordinates = new int[8];
        pointOne = new Point();
        pointTwo = new Point();
        pointFour = new Point();
        pointThree = new Point();
        openCamera();
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Ignores the measure specs. The view takes the chosen preview size in pixels, or the screen
     * size when no size pair was found.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect previewSize = config.previewSize;
        if (previewSize != null) {
            setMeasuredDimension(previewSize.width(), previewSize.height());
        } else {
            setMeasuredDimension(AppUtils.getScreenWidth(), AppUtils.getScreenHeight());
        }
    }

    public void setOnPreviewListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Releases any camera already held, opens the default camera and picks sizes. Only when a size
     * pair matches does it work out the viewport, flash, focus, metering, orientation and raw
     * size, and apply them in one setParameters call. Any exception is absorbed here, so callers
     * learn of a failure only by checking camera.
     */
    private void openCamera() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            camera = android.hardware.Camera.open();
            android.hardware.Camera.Parameters params = camera.getParameters();
            int imageWidth = config.imageWidth;
            int imageHeight = config.imageHeight;
            // For example, a 1200x1600 image gives 1600 and 1200.
            maxPreviewDimension = Math.max(imageWidth, imageHeight);
            minPreviewDimension = Math.min(imageWidth, imageHeight);
            boolean camOK;
            // Verify mode keeps the default picture format and asks for NV21 preview frames
            // instead of setting JPEG quality.
            if (verifyMode) {
                camOK = configureSizes(params);
                setPreviewFormat(params);
            } else {
                params.setPictureFormat(ImageFormat.JPEG);
                params.setJpegQuality(100);
                camOK = configureSizes(params);
            }
            if (camOK == true) {
                // Set by matchSizes during configureSizes above, so size matching must run before
                // this line.
                Rect cameraPreviewSize = config.previewSize;
                setViewportPreview(cameraPreviewSize, maxPreviewDimension);
                setRawImageSize(params);
                RectF viewport = config.viewport;
                RectF visible = new RectF();
                visible.left = viewport.left;
                visible.right = viewport.right;
                // Same formula as setViewportPreview. With a width fraction of 0.99 and a 1280x720
                // preview: 0.99 * 1280 / 2.2 = 576 px, and 576 / 720 = 0.8, so top is 0.1 and
                // bottom is 0.9.
                float pcentHeight = ((visible.right - visible.left) * cameraPreviewSize.width() / previewRatio) / cameraPreviewSize.height();
                visible.top = .5f - pcentHeight / 2;
                visible.bottom = .5f + pcentHeight / 2;
                config.visibleArea = visible;
                setFlashMode(params);
                setFocusMode(params);
                // Camera areas use a -1000..1000 coordinate space
                int left = (int)(viewport.left * (float) 2000) - 1000;
                int right = (int)(viewport.right * (float) 2000) - 1000;
                int top = (int)(viewport.top * (float) 2000) - 1000;
                int bottom = (int)(viewport.bottom * (float) 2000) - 1000;
                // For example, viewport left 0.005 maps to 0.005 * 2000 - 1000 = -990, and right
                // 0.995 maps to 990.
                Rect meteringRect = new Rect(left, top, right, bottom);
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                Camera.Area meteringArea = new Camera.Area(meteringRect, 1000);
                meteringAreas.add(meteringArea);
                // Devices that report zero metering areas keep their default metering.
                if (params.getMaxNumMeteringAreas() > 0){
                    params.setMeteringAreas(meteringAreas);
                }
                // Builds a 400-unit square around the viewport centre. A centre of (0.5, 0.5)
                // gives -200..200 on both axes.
                int leftBound = (int)((viewport.left + viewport.right) / 2.0f * (float) 2000) - 1000 - 200;
                int rightBound = (int)((viewport.left + viewport.right) / 2.0f * (float) 2000) - 1000 + 200;
                int topBound = (int)((viewport.top + viewport.bottom) / 2.0f * (float) 2000) - 1000 - 200;
                int bottomBound = (int)((viewport.top + viewport.bottom) / 2.0f * (float) 2000) - 1000 + 200;
                Rect rect = new Rect(leftBound, topBound, rightBound, bottomBound);
                focusAreas = new ArrayList<Camera.Area>();
                Camera.Area area = new Camera.Area(rect, 1000);
                focusAreas.add(area);
                if (params.getMaxNumFocusAreas() > 0){
                    params.setFocusAreas(focusAreas);
                }
                // The context must be an Activity; any other context throws here and is caught
                // below.
                setCameraDisplayOrientation((Activity)context, camera, params);
                camera.setParameters(params);
            }
            else {
                AppUtils.vibrateOnError();
            }
        }
        catch (Exception e){
            String.format("Failed to open camera: %s", e.getMessage());
            AppUtils.vibrateOnError();
        }
    }

    /**
     * Frames are only requested in NV21. Without NV21 support, previewCallbackEnabled stays false
     * and no frames are processed.
     */
    private void setPreviewFormat(Camera.Parameters parameters) {
        List<Integer> formats = parameters.getSupportedPreviewFormats();
        if (formats.contains(ImageFormat.NV21)) {
            parameters.setPreviewFormat(ImageFormat.NV21);
            previewCallbackEnabled = true;
        }
    }

    /**
     * Sorts previews from largest to smallest and pictures from smallest to largest. The first
     * match is then the largest acceptable preview paired with the smallest picture at or above
     * the width threshold. Null size lists return false.
     */
    private boolean configureSizes(Camera.Parameters parameters) {
        boolean result = false;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        if (previewSizes != null && pictureSizes != null) {
            Collections.sort(previewSizes, new DescSizeComparator());
            Collections.sort(pictureSizes, new AscSizeComparator());
            result = matchSizes(previewSizes, pictureSizes, preferredPictureWidth, parameters);
            if (!result) {
                result = matchSizes(previewSizes, pictureSizes, fallbackPictureWidth, parameters);
            }
        }
        return result;
    }

    /**
     * Sets horizontal fractions with a 0.5% margin on each side, cropping evenly when the preview
     * is wider than maxWidth. For 1920 and 1600: crop = 1 - 1600/1920 = 0.1667, so left is 0.0833
     * and right is 0.9167. The height is 1600 / 2.2 = 727 px, and 727 / 1080 = 0.673, so top is
     * 0.163 and bottom is 0.837.
     */
    public void setViewportPreview(Rect cameraPreviewSize, int maxWidth) {
        RectF viewport = new RectF();
        viewport.left = 0.005f;
        viewport.right = 0.995f;
        if (cameraPreviewSize.width() > maxWidth)
        {
            float cropPcent = (1.0f - (float)maxWidth / cameraPreviewSize.width());
            viewport.left = cropPcent / 2.0f;
            viewport.right = 1 - cropPcent / 2.0f;
        }
        float pcentHeight = ((viewport.right - viewport.left) * cameraPreviewSize.width() / previewRatio) / cameraPreviewSize.height();
        viewport.top = .5f - pcentHeight / 2;
        viewport.bottom = .5f + pcentHeight / 2;
        config.viewport = viewport;
    }

    /**
     * Records the picture size that matchSizes set on the parameters.
     */
    private void setRawImageSize(Camera.Parameters parameters) {
        Rect rawSize = new Rect(0, 0, parameters.getPictureSize().width, parameters.getPictureSize().height);
        config.rawImageSize = rawSize;
    }

    private void setFlashMode(Camera.Parameters parameters)
    {
        supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes != null) {
            // The first open defaults to flash off; later opens reapply the last mode that
            // applyFlashMode accepted.
            if (flashMode == null) {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            }

            // If the remembered mode is unsupported, the parameters keep the camera's current
            // flash mode.
            if (supportedFlashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            }
        }
    }

    /**
     * Prefers continuous-picture focus, then auto, then macro; with none of these, the default
     * stays. isContinuousFocus is only ever set to true here, never cleared.
     */
    private void setFocusMode(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                isContinuousFocus = true;
            }
            else {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
                {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                }
            }
        }
    }

    /**
     * Uses the first camera with facing 0, the back camera. For a sensor orientation of 90:
     * rotation 0 gives (90 - 0 + 360) % 360 = 90, and rotation 1 gives 0. The same angle rotates
     * the preview and is stored in the parameters as the picture rotation.
     */
    public void setCameraDisplayOrientation(Activity activity, Camera camera, Camera.Parameters parameters) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == 0) {
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                int degrees = 0;
                switch (rotation) {
                    case 0:
                        degrees = 0;
                        break;
                    case 1:
                        degrees = 90;
                        break;
                    case 2:
                        degrees = 180;
                        break;
                    case 3:
                        degrees = 270;
                        break;
                }
                displayOrientation = (info.orientation - degrees + 360) % 360;
                camera.setDisplayOrientation(displayOrientation);
                parameters.setRotation(displayOrientation);
                return;
            }
        }
    }

    /**
     * A preview qualifies if its width is at most the larger image dimension or its height at most
     * the smaller one, and its ratio is at most 1.85. With a 1200x1600 image, 1920x1080 passes
     * because 1080 <= 1200. The first qualifying preview that has a matching picture sets both
     * sizes and config.previewSize.
     */
    private boolean matchSizes(List<Camera.Size> previewSizes, List<Camera.Size> pictureSizes, int preferredPictureWidth, Camera.Parameters parameters) {
        boolean result = false;
        for (Camera.Size previewSize : previewSizes){
            if ((previewSize.width <= maxPreviewDimension || previewSize.height <= minPreviewDimension)
                    && previewSize.width / (float) previewSize.height <= maxAspectRatio) {
                // This local variable hides the static 2.2 field only inside this loop.
                float previewRatio = previewSize.width / (float) previewSize.height;
                for (Camera.Size pictureSize : pictureSizes){
                    float pictureRatio = pictureSize.width / (float) pictureSize.height;
                    if (pictureSize.width >= preferredPictureWidth) {
                        if (Math.abs(pictureRatio - previewRatio) / pictureRatio <= aspectTolerance) {
                            parameters.setPictureSize(pictureSize.width, pictureSize.height);
                            result = true;
                            break;
                        }
                    }
                }
                if (result == true) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    Rect cameraPreviewSize = new Rect(0, 0, previewSize.width, previewSize.height);
                    config.previewSize = cameraPreviewSize;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Starts a capture after a delay in milliseconds. It creates a Handler, so the calling thread
     * needs a Looper. If no camera is open when the delay ends, nothing happens.
     */
    public final void autoFocusDelayed(long delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (camera != null)
                        camera.autoFocus(autoFocusCallback);
                } catch (Exception e) {
                    String.format("Failed to start auto focus with delay: %s : %s", delay, e.getMessage());
                    AppUtils.vibrateOnError();
                }
            }
        }, delay);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera, so the next surfaceChanged takes the reopen branch of startPreview.
        stopPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            startPreview(false);
        }
        catch (Exception e) {
            listener.onError(AppUtils.resolveStringId(R.string.unabletoloadcam));
        }
    }

    /**
     * With an open camera, it optionally switches to continuous focus, applies the focus areas
     * again, binds the surface, turns on frame callbacks and starts the preview. With no camera,
     * it reopens it and calls itself again 10 ms later.
     */
    public final void startPreview(boolean useContinuous) {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (useContinuous)
                {
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    if (focusModes != null) {
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            isContinuousFocus = true;
                        }
                    }
                }
                // When focusAreas is still null, the camera chooses its own focus area.
                if (parameters.getMaxNumFocusAreas() > 0){
                    parameters.setFocusAreas(focusAreas);
                }
                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);

                if (previewCallbackEnabled == true) {
                    camera.setPreviewCallback(this);
                }
                // Reset so that a frame task cut short by a stop cannot block frame processing.
                isProcessingFrame = false;
                camera.startPreview();
            }
            else {
                // openCamera enables frame callbacks again only in verify mode.
                openCamera();
                if (camera != null) {
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                startPreview(false);
                            }
                            catch (Exception e) {
                                String.format("Failed to start preview : %s", e.getMessage());
                                AppUtils.vibrateOnError();
                            }
                        }
                    };
                    // The preview starts from this posted retry, not in this call.
                    handler.postDelayed(runnable, 10);
                }
            }
        }
        catch (Exception e) {
            listener.onError(AppUtils.resolveStringId(R.string.unabletoloadcam));
        }
    }

    /**
     * Also clears previewCallbackEnabled, so frames come back only after openCamera calls
     * setPreviewFormat again.
     */
    public final void stopPreview() {
        try {
            if (camera != null) {
                if (previewCallbackEnabled) {
                    camera.setPreviewCallback(null);
                }
                camera.stopPreview();
                previewCallbackEnabled = false;
                camera.release();
                camera = null;
            }
        }
        catch (Exception e) {
            String.format("Failed to stop preview : %s", e.getMessage());
            AppUtils.vibrateOnError();
        }
    }

    /**
     * Returns true if the camera is already in the mode or was switched to it. It returns false if
     * the mode is unsupported or any exception occurs, including when no camera is open. flashMode
     * is stored only when the mode is applied.
     */
    public final boolean applyFlashMode(String mode) {
        boolean result = false;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode().equals(mode)) {
                result = true;
            }
            else {
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (flashModes != null) {
                    if (flashModes.contains(mode)) {
                        parameters.setFlashMode(mode);
                        camera.setParameters(parameters);
                        flashMode = mode;
                        result = true;
                    }
                }
            }
        }
        catch (Exception e) {
            String.format("Failed to set flash mode : %s", e.getMessage());
            AppUtils.vibrateOnError();
        }
        return result;
    }

    /**
     * A missing listener counts as ready. Frames that arrive while a task is running are dropped,
     * not queued.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewCallbackEnabled == true){
            if (data != null) {
                if (listener == null || listener.canProcessFrame()) {
                    if (!isProcessingFrame) {
                        isProcessingFrame = true;
                        new PreviewFrameTask().execute(data);
                    }
                }
            }
        }
    }

    public static void setIsVertify(boolean isVertify){
        verifyMode = isVertify;
    }

    /**
     * Orders by width, then height, largest first.
     */
    private static final class DescSizeComparator implements Comparator {
        @Override
        public int compare(final Object a, final Object b) {
            Camera.Size x = (Camera.Size) a;
            Camera.Size y = (Camera.Size) b;
            int diff = y.width - x.width;
            if (diff == 0) {
                diff = y.height - x.height;
            }
            return diff;
        }
    }

    /**
     * Orders by width, then height, smallest first.
     */
    private static final class AscSizeComparator implements Comparator {
        @Override
        public int compare(final Object a, final Object b) {
            Camera.Size x = (Camera.Size) a;
            Camera.Size y = (Camera.Size) b;
            int diff = x.width - y.width;
            if (diff == 0) {
                diff = x.height - y.height;
            }
            return diff;

        }
    }

    public interface PreviewListener {
        void onPictureTaken2(byte[] data);
        void onFacesDetected(Point p1, Point p2, Point p3, Point p4);
        void onFocusFailed();
        void onError(String message);
        boolean canProcessFrame();
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, sharing
     * faceCoordinates and isProcessingFrame.
     */
    private final class PreviewFrameTask extends AsyncTask<byte[], Object, Boolean> {
        @Override
        protected Boolean doInBackground(byte[]... data) {
            try {
                byte[] frame = data[0];
                RectF viewport = config.viewport;
                RectF display = new RectF(viewport);
                // Mirrors the viewport for an upside-down display. Top 0.2 and bottom 0.7 become
                // top 0.3 and bottom 0.8.
                if (displayOrientation == 180) {
                    display.left = 1.0f - viewport.right;
                    display.top = 1.0f - viewport.bottom;
                    display.right = 1.0f - viewport.left;
                    display.bottom = 1.0f - viewport.top;
                }
                ImageProcessing.a(frame, config.previewSize, display, faceCoordinates);
            }
            catch (Exception e) {
                String.format("Failed to process preview frame : %s", e.getMessage());
                AppUtils.vibrateOnError();
            }
            // Returns true even after an exception; onPostExecute ignores the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // At 180 degrees, each point is mirrored (x' = width - x) and the pairs shift by two,
            // so pointOne takes pair 2. With a width of 1280 and faceCoordinates[4] = 100,
            // pointOne.x is 1180.
            Rect previewSize = config.previewSize;
            if (displayOrientation == 180){
                pointOne.x = previewSize.width() - faceCoordinates[4];
                pointOne.y = previewSize.height() - faceCoordinates[5];
                pointTwo.x = previewSize.width() - faceCoordinates[6];
                pointTwo.y = previewSize.height() - faceCoordinates[7];
                pointThree.x = previewSize.width() - faceCoordinates[0];
                pointThree.y = previewSize.height() - faceCoordinates[1];
                pointFour.x = previewSize.width() - faceCoordinates[2];
                pointFour.y = previewSize.height() - faceCoordinates[3];
            }
            else {
                pointOne.x = faceCoordinates[0];
                pointOne.y = faceCoordinates[1];
                pointTwo.x = faceCoordinates[2];
                pointTwo.y = faceCoordinates[3];
                pointThree.x = faceCoordinates[4];
                pointThree.y = faceCoordinates[5];
                pointFour.x = faceCoordinates[6];
                pointFour.y = faceCoordinates[7];
            }
            if (listener != null) {
                // The listener receives the points in the order one, two, four, three.
                listener.onFacesDetected(pointOne, pointTwo, pointFour, pointThree);
            }
            // Cleared last, so the next frame can start a new task.
            isProcessingFrame = false;
        }
    }
}
