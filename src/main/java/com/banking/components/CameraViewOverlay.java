/*
 * Draws a camera viewfinder overlay. It dims everything outside a frame rectangle and outlines
 * that frame. When detection is on, each redraw checks four corner points that callers write into
 * the public fields, and tests whether they sit beyond an inner target rectangle and meet at
 * near-right angles. A matching quad is copied into the locked points and shaded, and it can
 * trigger a picture. In auto mode (0) a 3-2-1 countdown runs and then calls the listener with
 * null. In manual mode (1) a small tap inside the frame calls the listener with the up event. All
 * timing happens in onDraw, which never requests another draw, so the countdown only advances when
 * the view is redrawn.
 */
package com.banking.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.banking.R;
import com.banking.registry.CameraConfig;
import com.banking.registry.ComponentRegistry;

public class CameraViewOverlay extends View implements View.OnTouchListener {

    /**
     * Corner positions in view pixels, written by callers. In the inside-frame test, a coordinate
     * of 0 or less means the corner is not counted.
     */
    public Point topLeft, topRight, bottomLeft, bottomRight;
    public boolean detectionEnabled;
    /**
     * Copy of the last accepted quad. It is drawn only while lockedTopLeft has both coordinates
     * non-zero, and clearing sets every coordinate to 0.
     */
    private Point lockedTopLeft, lockedTopRight, lockedBottomLeft, lockedBottomRight;
    private Paint paint;
    private int mode; // 0 auto, 1 manual, 2 none
    /**
     * Inner target rectangle, built on the first draw. It is the frame shrunk by 20% of its width
     * on the left and right, and by 30% of its height on the top and bottom.
     */
    private Rect frameRect;
    private Typeface typeface;
    /**
     * Outer frame edges in pixels, set on the first onDraw. Until then all four are 0, so no tap
     * can pass onTouch's strict frame test.
     */
    private int frameLeft, frameTop, frameRight, frameBottom;
    private float borderStrokeWidth, cornerStrokeWidth;
    /**
     * Taken from the configured screen bounds rather than from layout; onMeasure reports this size
     * whatever the parent asks.
     */
    private int viewWidth, viewHeight;

    private int actionTextSize, countdownTextSize, countdownBaseline, textPadding;

    /**
     * Set 400 ms after the latest good detection, so a lock survives brief frames where the
     * corners drop out. -1 means nothing is held.
     */
    private long detectedAt; // when detected all corners inside
    /**
     * Also set 400 ms ahead of detection and only when it is -1, so repeated detections do not
     * restart a running countdown.
     */
    private long countdownStart; // when mode is auto, after detected corners inside screen, then countdown starts

    private String message, countdownText;
    private boolean actionTextVisible;

    private int textColor, countdownColor, backgroundColor, borderColor;

    private int cornerFillColor, cornerStrokeColor, shadowColor;

    /**
     * Dimming rectangles around the frame. Each one stays null when the frame reaches that edge of
     * the view, and is then skipped.
     */
    private Rect topMask, bottomMask, leftMask, rightMask;

    private Point touchDownPoint;
    /**
     * Cleared after a tap takes a picture, so further taps do nothing until setEnableTouch or
     * setCameraMode(1) turns it back on.
     */
    private boolean touchEnabled;

    private Context context;
    private CameraConfig screenMetrics;
    private Path cornerPath, framePath;

    private OnTakePictureListener takePictureListener;

    public CameraViewOverlay(Context context) {
        super(context);
        init(context);
    }

    public CameraViewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraViewOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context ctx) {
        this.context = ctx;
        // The density and screen bounds read below come from this registry entry, so it must be
        // present before the view is built.
        screenMetrics = (CameraConfig) ComponentRegistry.get(ComponentRegistry.ConfigType.CAMERA);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOnTouchListener(this);
        message = "";
        detectionEnabled = false;
        // Starts in manual mode with detection off and an empty message until setCameraMode is
        // called. Touch is already on, so taps inside the frame can fire the listener.
        mode = 1;
        touchDownPoint = new Point(0, 0);
        touchEnabled = true;
        // -1 marks both timers as idle; the countdown branch in onDraw requires countdownStart >
        // 0.
        detectedAt = -1;
        countdownStart = -1;
        actionTextSize = (int) ctx.getResources().getDimension(R.dimen.rdc_font_action);
        countdownTextSize = (int) ctx.getResources().getDimension(R.dimen.rdc_font_countdown);

        float density = screenMetrics.density;
        // Stroke widths in pixels. At density 2 the frame border is 4 px and the quad outline is 2
        // px.
        borderStrokeWidth = density * 2;
        cornerStrokeWidth = density * 1;

        Rect screen = screenMetrics.screenBounds;
        viewWidth = screen.width();
        viewHeight = screen.height();

        topLeft = new Point();
        topRight = new Point();
        bottomLeft = new Point();
        bottomRight = new Point();
        lockedTopLeft = new Point();
        lockedTopRight = new Point();
        lockedBottomLeft = new Point();
        lockedBottomRight = new Point();

        textColor = ContextCompat.getColor(context, R.color.overlaytext);
        countdownColor = ContextCompat.getColor(context, R.color.overlayCountdown);
        backgroundColor = ContextCompat.getColor(context, R.color.overlaybackground);
        borderColor = ContextCompat.getColor(context, R.color.overlayborder);
        cornerFillColor = ContextCompat.getColor(context, R.color.overlaycornerfill);
        cornerStrokeColor = ContextCompat.getColor(context, R.color.overlaycornerstroke);
        shadowColor = ContextCompat.getColor(context, R.color.overlayshadow);

    }

    public void setEnableTouch() {
        touchEnabled = true;
    }

    public void setActionTextVisibility(boolean visible) {

        this.actionTextVisible = visible;

    }

    /**
     * Sets detection, the prompt text and tap handling together. A value other than 0, 1 or 2
     * changes none of these flags but is still stored as mode, which then matches neither auto nor
     * manual checks. Any running countdown is reset, while the locked quad and detectedAt are
     * kept.
     */
    public void setCameraMode(int mode) {
        switch (mode) {
            case 0: { // auto
                this.detectionEnabled = true;
                this.message = context.getResources().getString(R.string.camera_auto_message);
                this.touchEnabled = false;
                break;
            }
            case 1: { // manual
                this.detectionEnabled = true;
                this.message = context.getResources().getString(R.string.camera_manual_message);
                this.touchEnabled = true;
                break;
            }
            case 2: { // none
                this.detectionEnabled = false;
                this.message = "";
                this.touchEnabled = false;
                break;
            }
        }

        this.mode = mode;
        this.countdownText = null;
        this.countdownStart = -1;
        // Redraws so that the new message and the cleared countdown show at once.
        invalidate();
    }

    public void setOnTakePictureListener(OnTakePictureListener listener) {
        takePictureListener = listener;
    }

    public interface OnTakePictureListener {

        /**
         * Receives the ACTION_UP event for a manual tap, or null when the auto countdown finishes.
         */
        void onTakePicture(MotionEvent e);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownPoint.x = (int) event.getX();
                    touchDownPoint.y = (int) event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The frame test uses the down point, not the up point. The inequalities are
                    // strict, so a touch exactly on the border does not count.
                    if (touchDownPoint.x > frameLeft && touchDownPoint.x < frameRight && touchDownPoint.y > frameTop && touchDownPoint.y < frameBottom) {
                        // At density 3 the allowed movement below is 36 px on each axis, so a
                        // finger that drifts 40 px on either axis takes no picture.
                        float density = screenMetrics.density;
                        // only a tap that did not move more than 12dp takes the picture
                        if (Math.abs(touchDownPoint.x - (int) event.getX()) <= 12.0F * density && Math.abs(touchDownPoint.y - (int) event.getY()) <= density * 12.0F) {
                            // Disabled before the callback so that a second tap cannot trigger
                            // another picture while the first is handled.
                            touchEnabled = false;
                            takePictureListener.onTakePicture(event);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // Resetting to (0,0) means a later UP without a DOWN fails the frame test
                    // whenever frameLeft is 0 or more.
                    touchDownPoint.x = 0;
                    touchDownPoint.y = 0;
                    break;
                }
            }
        }

        return true;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        float density = screenMetrics.density;

        // A null paint means the layout below has not been computed yet. It runs only once, so
        // later changes to the frame bounds or the screen size are not picked up.
        if (paint == null) {
            paint = new Paint();
            RectF frameRect = screenMetrics.frameBounds;
            // The frame bounds are fractions of the view size. Example: width 1080 with left 0.05
            // and right 0.95 gives frameLeft 54 and frameRight 1026. The inner rectangle then
            // spans 248 to 832, because 20% of 972 is 194.
            frameLeft = (int) (viewWidth * frameRect.left);
            frameRight = (int) (viewWidth * frameRect.right);
            frameTop = (int) (viewHeight * frameRect.top);
            frameBottom = (int) (viewHeight * frameRect.bottom);

            this.frameRect = new Rect();
            this.frameRect.left = frameLeft + (int) ((frameRight - frameLeft) * (0.2));
            this.frameRect.top = frameTop + (int) ((frameBottom - frameTop) * (0.3));
            this.frameRect.bottom = frameBottom - (int) ((frameBottom - frameTop) * (0.3));
            this.frameRect.right = frameRight - (int) ((frameRight - frameLeft) * (0.2));

            cornerPath = new Path();
            framePath = new Path();
            framePath.addRect(new RectF(frameLeft, frameTop, frameRight, frameBottom), Path.Direction.CW);
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

            if (frameTop > 0) {
                topMask = new Rect(0, 0, viewWidth, frameTop);
            }
            if (frameBottom < viewHeight) {
                bottomMask = new Rect(0, frameBottom, viewWidth, viewHeight);
            }
            if (frameLeft > 0) {
                leftMask = new Rect(0, frameTop, frameLeft, frameBottom);
            }
            if (frameRight < viewWidth) {
                rightMask = new Rect(frameRight, frameTop, viewWidth, frameBottom);
            }

            textPadding = (int) (8 * density);

            // Baseline for the prompt, placed below the vertical centre by one action text size
            // plus padding. The countdown digit is drawn above the centre at viewHeight / 2 -
            // textPadding.
            countdownBaseline = viewHeight / 2 + actionTextSize + textPadding;
        }

        // The masks are painted on every pass, before any detection work.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);

        if (topMask != null) {
            canvas.drawRect(topMask, paint);
        }
        if (bottomMask != null) {
            canvas.drawRect(bottomMask, paint);
        }
        if (leftMask != null) {
            canvas.drawRect(leftMask, paint);
        }
        if (rightMask != null) {
            canvas.drawRect(rightMask, paint);
        }

        long currentTime = System.currentTimeMillis();

        if (detectionEnabled) {

            Point tl = topLeft;
            Point tr = topRight;
            Point bl = bottomLeft;
            Point br = bottomRight;
            Rect f = frameRect;

            // Counts the corners that lie outside the inner rectangle, each in its own diagonal
            // direction. Example: with inner left 248 and top 576, a top-left corner at (200,500)
            // counts, but one at (300,500) does not.
            int insideFrame = 0;

            if (tl.x > 0 && tl.y > 0 && tl.x <= f.left && tl.y <= f.top) {
                insideFrame++;
            }
            if (bl.x > 0 && bl.y > 0 && bl.x <= f.left && bl.y >= f.bottom) {
                insideFrame++;
            }
            if (tr.x > 0 && tr.y > 0 && tr.x >= f.right && tr.y <= f.top) {
                insideFrame++;
            }
            if (br.x > 0 && br.y > 0 && br.x >= f.right && br.y >= f.bottom) {
                insideFrame++;
            }

            // The angle test runs only when all four corners passed.
            if (insideFrame == 4) {
                Point topLeft = this.topLeft;
                Point topRight = this.topRight;
                Point bottomLeft = this.bottomLeft;
                Point bottomRight = this.bottomRight;

                // Each value is the interior angle in degrees at the first point, measured between
                // its two neighbouring corners.
                double cos1 = angleAt(topLeft, topRight, bottomLeft); // TL
                double cos2 = angleAt(topRight, topLeft, bottomRight); // TR
                double cos3 = angleAt(bottomLeft, topLeft, bottomRight); // BL
                double cos4 = angleAt(bottomRight, topRight, bottomLeft); // BR

                // Every corner must be within 5 degrees of a right angle. A NaN angle fails all of
                // these comparisons.
                if (cos1 >= 85 && cos1 <= 95 && cos2 >= 85 && cos2 <= 95 && cos4 >= 85 && cos4 <= 95 && cos3 >= 85 && cos3 <= 95) {
                    detectedAt = currentTime + 400L;
                    if (mode == 0 && countdownStart == -1) {
                        countdownStart = currentTime + 400L; // countdown will start after detection
                    }
                    // Copies coordinates rather than references, so later updates to the public
                    // corners do not move the lock until the next accepted detection.
                    lockedTopLeft.x = this.topLeft.x;
                    lockedTopLeft.y = this.topLeft.y;
                    lockedTopRight.x = this.topRight.x;
                    lockedTopRight.y = this.topRight.y;
                    lockedBottomLeft.x = this.bottomLeft.x;
                    lockedBottomLeft.y = this.bottomLeft.y;
                    lockedBottomRight.x = this.bottomRight.x;
                    lockedBottomRight.y = this.bottomRight.y;
                }
            }
            // The lock is cleared only once the 400 ms hold has passed and not all corners are
            // inside. Before that, neither branch runs and the old quad stays drawn. The early
            // return skips the quad shading and the frame outline on this pass.
            if (currentTime >= detectedAt && insideFrame < 4) {
                // clear
                lockedTopLeft.x = 0;
                lockedTopLeft.y = 0;
                lockedTopRight.x = 0;
                lockedTopRight.y = 0;
                lockedBottomLeft.x = 0;
                lockedBottomLeft.y = 0;
                lockedBottomRight.x = 0;
                lockedBottomRight.y = 0;

                detectedAt = -1;
                countdownStart = -1;
                countdownText = null;

                return;
            } else if (countdownStart > 0 && currentTime > countdownStart && insideFrame == 4 && mode == 0) {
                if (currentTime - countdownStart < 500) {
                    countdownText = "3";
                } else if (currentTime - countdownStart < 1000) {
                    countdownText = "2";
                } else if (currentTime - countdownStart < 1500) {
                    countdownText = "1";
                } else {
                    countdownStart = -1;
                    countdownText = "0";
                    takePictureListener.onTakePicture(null);
                }
            }


            // A zero top-left coordinate means no lock is held, so only the masks and the frame
            // outline are drawn.
            if (lockedTopLeft.x != 0 && lockedTopLeft.y != 0) {

                paint.setColor(cornerFillColor);
                paint.setStyle(Paint.Style.FILL);

                cornerPath.reset();
                cornerPath.moveTo(lockedTopLeft.x, lockedTopLeft.y);
                cornerPath.lineTo(lockedTopRight.x, lockedTopRight.y);
                cornerPath.lineTo(lockedBottomRight.x, lockedBottomRight.y);
                cornerPath.lineTo(lockedBottomLeft.x, lockedBottomLeft.y);
                cornerPath.lineTo(lockedTopLeft.x, lockedTopLeft.y);
                // Clipping out the quad and then filling the frame shades the frame everywhere
                // except inside the detected document.
                canvas.clipPath(cornerPath, Region.Op.DIFFERENCE);
                canvas.drawPath(framePath, paint);

                // Resets the clip to the frame, so the outline and text below are confined to it.
                canvas.clipPath(framePath, Region.Op.REPLACE);

                paint.setColor(cornerStrokeColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cornerStrokeWidth);

                cornerPath.reset();
                cornerPath.moveTo(lockedTopLeft.x, lockedTopLeft.y);
                cornerPath.lineTo(lockedTopRight.x, lockedTopRight.y);
                cornerPath.lineTo(lockedBottomRight.x, lockedBottomRight.y);
                cornerPath.lineTo(lockedBottomLeft.x, lockedBottomLeft.y);
                cornerPath.lineTo(lockedTopLeft.x, lockedTopLeft.y);
                canvas.drawPath(cornerPath, paint);

                if (message.length() > 0 && actionTextVisible) {

                    paint.setAlpha(224);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(textColor);
                    paint.setAntiAlias(true);
                    paint.setTypeface(typeface);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(actionTextSize);
                    // The shadow stays on the shared paint until clearShadowLayer below, so it
                    // also applies to the countdown digit.
                    paint.setShadowLayer(4f * density, 1, -1, shadowColor);

                    canvas.drawText(message, viewWidth / 2, countdownBaseline, paint);

                    if (mode == 0 && countdownText != null) {
                        paint.setColor(countdownColor);
                        paint.setTextSize(countdownTextSize);
                        canvas.drawText(countdownText, viewWidth / 2, viewHeight / 2 - textPadding, paint);
                    }

                }
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderStrokeWidth);
        // Removes the text shadow so the frame border is drawn without one.
        paint.clearShadowLayer();

        cornerPath.reset();
        cornerPath.moveTo(frameLeft, frameTop);
        cornerPath.lineTo(frameRight, frameTop);
        cornerPath.lineTo(frameRight, frameBottom);
        cornerPath.lineTo(frameLeft, frameBottom);
        cornerPath.lineTo(frameLeft, frameTop);
        canvas.drawPath(cornerPath, paint);

        super.onDraw(canvas);
    }

    /**
     * Divides the dot product of the two side vectors by the product of their lengths to get a
     * cosine, then converts acos from radians to degrees. Example: common (0,0), a (10,0), b
     * (0,10) gives a dot product of 0 and an angle of 90. A side of zero length gives NaN.
     */
    private static double angleAt(Point common, Point a, Point b) {
        double dotProduct = (a.x - common.x) * (b.x - common.x) + (a.y - common.y) * (b.y - common.y);
        double aSide = Math.hypot(a.x - common.x, a.y - common.y);
        double bSide = Math.hypot(b.x - common.x, b.y - common.y);
        return Math.acos(dotProduct / (aSide * bSide)) * 57.29577951308232;
    }

}
