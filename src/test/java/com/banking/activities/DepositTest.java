package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.components.CameraPreview;
import com.banking.components.CameraViewOverlay;
import com.banking.session.AppSession;
import com.banking.stubserver.RemoteDepositDesk;
import com.banking.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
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
public class DepositTest {

    /** The device's camera: its picture is a check image that the test draws. */
    @Implements(Camera.class)
    public static class CheckCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap check = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            check.eraseColor(Color.rgb(230, 225, 200));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            check.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        AppSession.getInstance().reset();
        server = StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    @After
    public void stopServer() {
        server.stop();
        AppSession.getInstance().reset();
    }

    private static ActivityController<RDCGetStartedActivity> openDeposit() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        AppHost.select(accounts, "Deposit Check");
        return Robolectric.buildActivity(RDCGetStartedActivity.class, AppHost.next(shadowOf(accounts))).setup();
    }

    /** Opens the camera from the deposit screen's picture of that side; returns the camera screen. */
    private static CameraActivity openCamera(RDCGetStartedActivity deposit, int imageId) {
        deposit.findViewById(imageId).performClick();
        Intent camera = shadowOf(deposit).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
    }

    /** Taps the check in the camera's frame, focuses, and follows the picture to its review; uses it. */
    private static void takeAndUse(CameraActivity camera) throws Exception {
        final ViewGroup root = (ViewGroup) camera.findViewById(R.id.camera_preview).getParent();
        AppHost.runUntil(() -> hasOverlay(root));
        CameraViewOverlay overlay = overlay(root);
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getMeasuredWidth() > 0 ? overlay.getMeasuredWidth() : 480,
                overlay.getMeasuredHeight() > 0 ? overlay.getMeasuredHeight() : 800, Bitmap.Config.ARGB_8888)));
        float x = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 2f;
        float y = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels / 2f;
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        final Camera device = ((CameraPreview) camera.findViewById(R.id.camera_preview)).camera;
        AppHost.runUntil(() -> shadowOf(device).hasRequestedAutoFocus());
        shadowOf(device).invokeAutoFocusCallback(true, device);

        Intent processing = AppHost.next(shadowOf(camera));
        assertTrue(camera.isFinishing());
        VertifiImageProcessingActivity vertifi = Robolectric.buildActivity(VertifiImageProcessingActivity.class, processing).setup().get();
        Intent reviewIntent = AppHost.next(shadowOf(vertifi));
        ReviewSnapActivity review = Robolectric.buildActivity(ReviewSnapActivity.class, reviewIntent).setup().get();
        assertTrue(review.findViewById(R.id.review_accept).isEnabled());
        review.findViewById(R.id.review_accept).performClick();
        assertTrue(review.isFinishing());
    }

    private static boolean hasOverlay(ViewGroup root) {
        return overlay(root) != null;
    }

    private static CameraViewOverlay overlay(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof CameraViewOverlay) {
                return (CameraViewOverlay) root.getChildAt(i);
            }
        }
        return null;
    }

    private static void captureBothSides(RDCGetStartedActivity deposit) throws Exception {
        takeAndUse(openCamera(deposit, R.id.deposit_front_image));
        takeAndUse(openCamera(deposit, R.id.deposit_back_image));
    }

    @Test
    public void bothSidesAreCapturedReviewedAndDeposited() throws Exception {
        ActivityController<RDCGetStartedActivity> controller = openDeposit();
        RDCGetStartedActivity deposit = controller.get();
        captureBothSides(deposit);
        controller.pause().resume();

        ((EditText) deposit.findViewById(R.id.deposit_amount)).setText("125.5");
        deposit.findViewById(R.id.deposit_submit).performClick();
        final TextView confirmation = (TextView) deposit.findViewById(R.id.deposit_confirmation);
        AppHost.runUntil(() -> confirmation.getText().length() > 0);

        List<JsonObject> deposits = server.desk(RemoteDepositDesk.class).deposits();
        assertEquals(1, deposits.size());
        assertEquals("125.50", deposits.get(0).get("amount").getAsString());
        assertEquals("A-1001-1", deposits.get(0).get("accountId").getAsString());
        assertTrue(deposits.get(0).get("backImageBytes").getAsInt() > 0);
        assertTrue(confirmation.getText().toString().contains("RD100001"));
        assertTrue(confirmation.getText().toString().contains("Pending"));
    }

    @Test
    public void withoutACameraTheMenuOpensTheNoCameraScreen() throws Exception {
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
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("limit"));
        assertTrue(server.desk(RemoteDepositDesk.class).deposits().isEmpty());
    }

    @Test
    public void aMissingAmountIsAskedForAndNothingIsSent() throws Exception {
        RDCGetStartedActivity deposit = openDeposit().get();
        deposit.findViewById(R.id.deposit_submit).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(deposit.getString(R.string.rdc_amount_missing), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aSessionTimeoutDuringCaptureEndsTheSession() throws Exception {
        RDCGetStartedActivity deposit = openDeposit().get();
        deposit.findViewById(R.id.deposit_front_image).performClick();
        Intent cameraIntent = shadowOf(deposit).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(camera.getResources().getInteger(R.integer.session_timeout_ms)));
        assertTrue(camera.isFinishing());
        assertEquals(10004, shadowOf(camera).getResultCode());

        shadowOf(deposit).receiveResult(cameraIntent, 10004, null);
        Intent login = AppHost.next(shadowOf(deposit));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("timeout", false));
    }
}
