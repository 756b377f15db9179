/*
 * Covers the launch path from the splash screen. It does not extend StubServerCase; each test that
 * needs a server starts its own StubServer, and stopServer stops it after the test. The
 * network-error test starts none, so the splash screen's configuration request finds no server.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.stubserver.StubServer;
import com.banking.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Stays null in tests that start no server, which is why stopServer checks it.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void splashLoadsTheConfigurationAndOpensLoginWithTheServersImage() throws Exception {
        server = StubServer.start();
        final ShadowActivity splash = shadowOf(Robolectric.setupActivity(SplashActivity.class));
        // A one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes the intent it returns.
        final Intent[] next = new Intent[1];
        AppHost.runUntil(() -> (next[0] = splash.getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup();
        final ImageView image = (ImageView) login.get().findViewById(R.id.login_image);
        // The login image is loaded from the server after the screen opens, so the test waits
        // until a bitmap is shown.
        AppHost.runUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(login.get().findViewById(R.id.username));
        assertNotNull(login.get().findViewById(R.id.password));

        // The menu comes from the server's pre-login configuration, not the built-in default.
        assertEquals(Arrays.asList("Locations", "Settings", "Forgot Password?", "Call Us"), AppHost.menu(login.get()));
    }

    @Test
    public void theFirstLaunchIsANewInstallAndTheNextARelaunch() throws Exception {
        server = StubServer.start();
        AppHost.next(shadowOf(Robolectric.setupActivity(SplashActivity.class)));
        assertEquals("new_install", AppPrefs.getString("app_state"));
        // A second splash launch finds the state from the first one and records a relaunch.
        AppHost.next(shadowOf(Robolectric.setupActivity(SplashActivity.class)));
        assertEquals("app_relaunch", AppPrefs.getString("app_state"));
    }

    @Test
    public void serverDownShowsTheNetworkError() throws Exception {
        Robolectric.setupActivity(SplashActivity.class);
        // The error dialog appears only after the failed request, so the test waits for it before
        // reading its message.
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("network"));
    }
}
