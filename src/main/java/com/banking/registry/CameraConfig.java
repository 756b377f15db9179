package com.banking.registry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.banking.utils.AppUtils;

import java.util.ArrayList;

/**
 * The check camera's configuration. The screen metrics are loaded when it is made; the camera
 * preview fills in the sizes it picks (preview, picture, viewport), and image processing reads
 * the guide rectangle and the output size.
 */
public final class CameraConfig {

    /** The screen metrics the capture screen is laid out on; null until they are loaded. */
    public Object loadedData;
    public float density;
    public Rect screenBounds;
    /** The capture frame, as fractions of the overlay's width and height. */
    public RectF frameBounds = new RectF(0.05f, 0.25f, 0.95f, 0.75f);
    /** The largest preview, in pixels: the screen's size. */
    public int imageWidth;
    public int imageHeight;
    public Rect previewSize;
    public Rect rawImageSize;
    public RectF viewport;
    public RectF visibleArea;
    /** Where the check is looked for in a picture, as fractions of its width and height. */
    public RectF guideRectF = new RectF(0.05f, 0.25f, 0.95f, 0.75f);
    /** Where the check was found in the last picture, in pixels (empty before any). */
    public Rect guideRect = new Rect();
    /** The width of a processed check image, times outputScale. */
    public int outputWidth = 1600;
    public float outputScale = 1f;
    /** The errors of the last image processing run. */
    public final ArrayList<String> processingErrors = new ArrayList<>();

    CameraConfig() {
        DisplayMetrics metrics = AppUtils.getContext().getResources().getDisplayMetrics();
        density = metrics.density;
        screenBounds = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        imageWidth = metrics.widthPixels;
        imageHeight = metrics.heightPixels;
        loadedData = metrics;
    }
}
