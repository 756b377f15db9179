/*
 * Tests the settings screen for an alternate credential enrolled from a captured template.
 * Enabling it registers a credential at the stub server's desk and fills a key vault opened with
 * the captured template key. Disabling it removes the server credential and the stored id and
 * empties the vault, unless it is the preferred login, in which case confirming logs out first.
 * Camera permission is granted before each test. The capture library's next template key is set by
 * each test and cleared after it, and a test that sets no key sees the capture fail.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.components.ConditionalCheckedSwitch;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.KeyVault;
import com.banking.session.AppSession;
import com.banking.stubserver.AlternateCredentialDesk;
import com.banking.utils.AppPrefs;
import com.eyeprint.capture.EyeprintCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Eyeprint settings: enable (capture, credential at the server) and disable, and a failed capture. */
@RunWith(RobolectricTestRunner.class)
public class EyeprintTest extends StubServerCase {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // The key is static, so clearing it keeps one test's capture result from reaching the next
        // test.
        EyeprintCapture.nextTemplateKey = null;
    }

    @Test
    public void eyeprintIsEnabledAndDisabledAtTheServer() throws Exception {
        EyeprintCapture.nextTemplateKey = "template-of-alice";
        AppHost.logIn("alice", "Orchard-42");
        EyeprintSettingsActivity settings = Robolectric.buildActivity(EyeprintSettingsActivity.class).setup().get();
        settings.findViewById(R.id.Btn_Eyeprint_Enable).performClick();
        // Enrolment counts as finished once the stored id appears in preferences.
        AppHost.runUntil(() -> AppPrefs.contains("eyeprint_id"));

        assertEquals(Collections.singletonList("EYEPRINT_ID"), server.desk(AlternateCredentialDesk.class).credentialTypes("alice"));
        ConditionalCheckedSwitch eyeprint = (ConditionalCheckedSwitch) settings.findViewById(R.id.eyeprint_switch);
        assertEquals(View.VISIBLE, eyeprint.getVisibility());
        assertTrue(eyeprint.isChecked());
        KeyVault vault = ConfigLoader.load(KeyVault.class);
        // The vault opens with the template key and the stored uuid together, and then holds a
        // non-empty credential value.
        assertTrue(vault.openStore("template-of-alice", AppPrefs.getString("eyeprint_uuid")));
        assertFalse(vault.getValue("AlternateCredential").isEmpty());

        // With no preferred login mode set, switching off asks nothing. It removes the server
        // credential, the stored id and the vault's data.
        eyeprint.performClick();
        AppHost.runUntil(() -> !AppPrefs.contains("eyeprint_id"));
        assertTrue(server.desk(AlternateCredentialDesk.class).credentialTypes("alice").isEmpty());
        assertFalse(eyeprint.isChecked());
        assertFalse(vault.hasData());
    }

    @Test
    public void turningOffThePreferredEyeprintLoginLogsOut() throws Exception {
        EyeprintCapture.nextTemplateKey = "template-of-alice";
        AppHost.logIn("alice", "Orchard-42");
        EyeprintSettingsActivity settings = Robolectric.buildActivity(EyeprintSettingsActivity.class).setup().get();
        settings.findViewById(R.id.Btn_Eyeprint_Enable).performClick();
        AppHost.runUntil(() -> AppPrefs.contains("eyeprint_id"));
        // Making this the preferred login mode changes what switching off does.
        AppPrefs.putString("preferred_login_mode", "eyeprint_login");

        settings.findViewById(R.id.eyeprint_switch).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.eyeprint_logout), shadowOf(warning).getMessage().toString());
        // Confirming the warning logs out and opens login, yet the server still lists the
        // credential afterwards.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), AppHost.next(shadowOf(settings)).getComponent().getClassName());
        assertFalse(AppSession.isLoggedIn());
        assertEquals(Collections.singletonList("EYEPRINT_ID"), server.desk(AlternateCredentialDesk.class).credentialTypes("alice"));
    }

    @Test
    public void aFailedCaptureShowsTheEnrolmentErrorAndRegistersNothing() throws Exception {
        AppHost.logIn("alice", "Orchard-42");
        EyeprintSettingsActivity settings = Robolectric.buildActivity(EyeprintSettingsActivity.class).setup().get();
        settings.findViewById(R.id.Btn_Eyeprint_Enable).performClick();
        // No template key was set, so the capture fails and a single pass is enough for the error
        // alert to show.
        AppHost.runOnce();

        assertEquals(settings.getString(R.string.eyeprint_enrollment_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.desk(AlternateCredentialDesk.class).credentialTypes("alice").isEmpty());
        assertFalse(AppPrefs.contains("eyeprint_id"));
    }
}
