/*
 * Drives a check deposit through its screens one at a time. The deposit screen opens a camera
 * screen for each side, and a tap on the camera overlay asks the device to focus. A successful
 * focus takes the picture, the processing screen passes it to review, and accepting the review
 * ends that side. Each screen is built by hand from the intent the previous one started. The
 * camera is shadowed so every picture is the same drawn check, and the stub server's deposit desk
 * records each deposit that was accepted.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.components.CameraPreview;
import com.banking.components.CameraViewOverlay;
import com.banking.utils.AppPrefs;
import com.banking.stubserver.RemoteDepositDesk;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

/** Check deposit: both sides photographed, processed and reviewed, then deposited at the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DepositTest.CheckCamera.class)
public class DepositTest extends StubServerCase {

    /** The device's camera: its picture is a check image that the test draws. */
    @Implements(Camera.class)
    public static class CheckCamera extends ShadowCamera {
        /**
         * Robolectric fills this with the camera being shadowed, so the callback gets the same
         * object the app opened.
         */
        @RealObject
        private Camera camera;

        /**
         * Only the JPEG callback is called, at once and on the caller's thread. The shutter and
         * raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A plain 400 by 300 image in one pale color. Its width is what the no-processing test
            // checks after the image reaches review.
            Bitmap check = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            check.eraseColor(Color.rgb(230, 225, 200));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 90, the form the JPEG picture callback expects to receive.
            check.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts with a camera present, so the deposit menu entry opens the deposit
        // screen. The no-camera test turns the feature off again before it logs in.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /**
     * Logs in, picks the menu entry and builds the deposit screen from the intent the accounts
     * screen started. The controller is returned so a test can pause and resume the screen.
     */
    private static ActivityController<RDCGetStartedActivity> openDeposit() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        AppHost.select(accounts, "Deposit Check");
        return Robolectric.buildActivity(RDCGetStartedActivity.class, AppHost.next(shadowOf(accounts))).setup();
    }

    /** Opens the camera from the deposit screen's picture of that side; returns the camera screen. */
    private static CameraActivity openCamera(RDCGetStartedActivity deposit, int imageId) {
        // The side tapped decides the intent the deposit screen starts. The test reads that intent
        // back from the shadow instead of launching it.
        deposit.findViewById(imageId).performClick();
        Intent camera = shadowOf(deposit).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
    }

    /** Waits for the overlay, shows it once as the display would, and taps the check in its frame. */
    private static Camera tapCheck(CameraActivity camera) throws Exception {
        // The overlay is added only after the camera configuration loads, so tapping earlier would
        // find nothing to tap.
        AppHost.runUntil(() -> overlay(camera) != null);
        DisplayMetrics screen = camera.getResources().getDisplayMetrics();
        // Draws the overlay once on a canvas the size of the display, as a first frame would,
        // before any touch reaches it.
        overlay(camera).draw(new Canvas(
                Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888)));
        return tapAgain(camera);
    }

    private static Camera tapAgain(CameraActivity camera) throws Exception {
        View overlay = overlay(camera);
        // The tap lands at the center of the display, for example at 540, 960 on a 1080 by 1920
        // display, inside the check frame.
        float x = overlay.getResources().getDisplayMetrics().widthPixels / 2f;
        float y = overlay.getResources().getDisplayMetrics().heightPixels / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make one tap. Both events are sent straight
        // to the overlay, not through the window.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Reads the camera the preview opened, so focus requests and callbacks go to the device
        // the app uses.
        final Camera device = ((CameraPreview) camera.findViewById(R.id.camera_preview)).camera;
        // Returns only once the tap has led to a focus request on that device.
        AppHost.runUntil(() -> shadowOf(device).hasRequestedAutoFocus());
        return device;
    }

    /** The overlay that the camera screen adds once the camera's configuration is loaded, or null. */
    private static View overlay(CameraActivity camera) {
        ViewGroup root = (ViewGroup) camera.findViewById(R.id.camera_preview).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof CameraViewOverlay) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    /** Takes the picture (the camera focuses), follows it through processing to its review and uses it. */
    private static void takeAndUse(CameraActivity camera) throws Exception {
        Camera device = tapCheck(camera);
        // A successful focus leads to the picture, and the shadow's takePicture then delivers the
        // drawn check at once.
        shadowOf(device).invokeAutoFocusCallback(true, device);

        Intent processing = AppHost.next(shadowOf(camera));
        // After a focused picture, the camera screen must be finishing and must have started
        // processing.
        assertTrue(camera.isFinishing());
        VertifiImageProcessingActivity vertifi = Robolectric.buildActivity(VertifiImageProcessingActivity.class, processing).setup().get();
        // The review intent is read straight after the processing screen's setup, so processing
        // must already have started review by then.
        ReviewSnapActivity review = Robolectric.buildActivity(ReviewSnapActivity.class, AppHost.next(shadowOf(vertifi))).setup().get();
        // The review must allow accepting the processed picture, and accepting must finish it.
        assertTrue(review.findViewById(R.id.review_accept).isEnabled());
        review.findViewById(R.id.review_accept).performClick();
        assertTrue(review.isFinishing());
    }

    /**
     * Front first, then back. Each side gets a fresh camera screen opened from the same deposit
     * screen.
     */
    private static void captureBothSides(RDCGetStartedActivity deposit) throws Exception {
        takeAndUse(openCamera(deposit, R.id.deposit_front_image));
        takeAndUse(openCamera(deposit, R.id.deposit_back_image));
    }

    @Test
    public void bothSidesAreCapturedReviewedAndDeposited() throws Exception {
        ActivityController<RDCGetStartedActivity> controller = openDeposit();
        RDCGetStartedActivity deposit = controller.get();
        captureBothSides(deposit);
        // A pause and resume between capture and submit must not lose the two sides: the desk
        // later gets a back image.
        controller.pause().resume();

        ((EditText) deposit.findViewById(R.id.deposit_amount)).setText("125.5");
        // The amount was typed as 125.5, and the desk records 125.50, so it reaches the server
        // with two decimals.
        deposit.findViewById(R.id.deposit_submit).performClick();
        final TextView confirmation = (TextView) deposit.findViewById(R.id.deposit_confirmation);
        // The confirmation text stays empty until the server has answered the submission.
        AppHost.runUntil(() -> confirmation.getText().length() > 0);

        // Exactly one deposit reaches the desk. It is against the logged-in user's first account
        // and carries a back image of some bytes.
        List<JsonObject> deposits = server.desk(RemoteDepositDesk.class).deposits();
        assertEquals(1, deposits.size());
        assertEquals("125.50", deposits.get(0).get("amount").getAsString());
        assertEquals("A-1001-1", deposits.get(0).get("accountId").getAsString());
        assertTrue(deposits.get(0).get("backImageBytes").getAsInt() > 0);
        // Both the reference number and the status from the server's reply appear in the
        // confirmation.
        assertTrue(confirmation.getText().toString().contains("RD100001"));
        assertTrue(confirmation.getText().toString().contains("Pending"));
    }

    @Test
    public void withoutACameraTheMenuOpensTheNoCameraScreen() throws Exception {
        // Undoes the camera feature set in setUp, before login, so the menu entry leads to the
        // no-camera screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        AppHost.select(accounts, "Deposit Check");
        assertEquals(RDCNoCameraActivity.class.getName(), AppHost.next(shadowOf(accounts)).getComponent().getClassName());
    }

    @Test
    public void anAmountOverTheLimitIsRefusedWithTheServersMessage() throws Exception {
        RDCGetStartedActivity deposit = openDeposit().get();
        captureBothSides(deposit);
        ((EditText) deposit.findViewById(R.id.deposit_amount)).setText("3000");
        deposit.findViewById(R.id.deposit_submit).performClick();
        // 3000 is over the 2500.00 per-check limit. The test waits until the alert shows the
        // server's own wording of that refusal.
        AppHost.runUntil(() -> "The amount is over your limit of $2500.00 for one check.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A refused deposit leaves the desk with nothing recorded.
        assertTrue(server.desk(RemoteDepositDesk.class).deposits().isEmpty());
    }

    @Test
    public void aMissingAmountIsAskedForAndBackOffersToCancel() throws Exception {
        RDCGetStartedActivity deposit = openDeposit().get();
        // No side has been captured and no amount entered, yet the alert shown is the one asking
        // for the amount.
        deposit.findViewById(R.id.deposit_submit).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(deposit.getString(R.string.rdc_amount_missing), shadowOf(alert).getMessage().toString());

        // Back is sent as a key-down straight to the screen. The positive button of the alert it
        // raises cancels the deposit.
        deposit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountDetailActivity.class.getName(), AppHost.next(shadowOf(deposit)).getComponent().getClassName());
        assertTrue(deposit.isFinishing());
        assertTrue(server.desk(RemoteDepositDesk.class).deposits().isEmpty());
    }

    @Test
    public void withoutVertifiTheRecompressedPictureIsReviewed() throws Exception {
        RDCGetStartedActivity deposit = openDeposit().get();
        deposit.findViewById(R.id.deposit_front_image).performClick();
        // Turning the processing flag off on the intent, before the camera screen is built, sends
        // the picture straight to review.
        Intent capture = shadowOf(deposit).getNextStartedActivity().putExtra("KEY_IS_VERTIFY", false);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, capture).setup().get();
        Camera device = tapCheck(camera);
        shadowOf(device).invokeAutoFocusCallback(true, device);

        Intent review = AppHost.next(shadowOf(camera));
        assertEquals(ReviewSnapActivity.class.getName(), review.getComponent().getClassName());
        // The review is told the image was not processed. The default of true makes a missing
        // extra fail this check.
        assertFalse(review.getBooleanExtra("KEY_IMAGE_PROCESSED", true));
        byte[] image = review.getByteArrayExtra("KEY_IMAGE_DATA");
        // The bytes passed to review decode to an image of the camera picture's 400-pixel width.
        assertEquals(400, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
    }

    @Test
    public void aRotationWhileThePictureIsProcessedStillOpensItsReview() throws Exception {
        CameraActivity camera = openCamera(openDeposit().get(), R.id.deposit_front_image);
        Camera device = tapCheck(camera);
        shadowOf(device).invokeAutoFocusCallback(true, device);
        ActivityController<VertifiImageProcessingActivity> vertifi = Robolectric
                .buildActivity(VertifiImageProcessingActivity.class, AppHost.next(shadowOf(camera))).setup();
        // Recreating runs the processing screen's teardown and setup again while it works. The
        // review must still start, and the processing screen must finish.
        vertifi.recreate();
        assertEquals(ReviewSnapActivity.class.getName(), AppHost.next(shadowOf(vertifi.get())).getComponent().getClassName());
        assertTrue(vertifi.get().isFinishing());
    }

    @Test
    public void aFailedFocusIsRetriedThenTheCheckCanBeTappedAgain() throws Exception {
        // With the device marked as able to focus, a failed focus is tried again instead of taking
        // the picture.
        AppPrefs.putBoolean("camera.canFocus", true);
        RDCGetStartedActivity deposit = openDeposit().get();
        CameraActivity camera = openCamera(deposit, R.id.deposit_front_image);
        Camera device = tapCheck(camera);
        // Three failed focus results, each followed by 300 ms of main-looper time.
        for (int attempt = 0; attempt < 3; attempt++) {
            shadowOf(device).invokeAutoFocusCallback(false, device);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // No processing screen is started after the failures.
        assertNull(shadowOf(camera).getNextStartedActivity());
        // After two more seconds a tap is accepted again, and a successful focus then leads to
        // processing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        tapAgain(camera);
        shadowOf(device).invokeAutoFocusCallback(true, device);
        assertEquals(VertifiImageProcessingActivity.class.getName(), AppHost.next(shadowOf(camera)).getComponent().getClassName());
    }

    @Test
    public void aSessionTimeoutDuringCaptureEndsTheSession() throws Exception {
        RDCGetStartedActivity deposit = openDeposit().get();
        deposit.findViewById(R.id.deposit_front_image).performClick();
        Intent cameraIntent = shadowOf(deposit).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // Idles the capture screen for exactly the session timeout read from resources.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(camera.getResources().getInteger(R.integer.session_timeout_ms)));
        assertTrue(camera.isFinishing());
        // The camera screen finishes with result code 10004, which is the code handed back to the
        // deposit screen below.
        assertEquals(10004, shadowOf(camera).getResultCode());

        // Passing that code back as the camera's result makes the deposit screen open login with
        // the timeout extra set.
        shadowOf(deposit).receiveResult(cameraIntent, 10004, null);
        Intent login = AppHost.next(shadowOf(deposit));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("timeout", false));
    }
}
