/*
 * Opens the attribution screen as if from settings, on a logged-in session. With Play services
 * absent, it raises an alert carrying the map services message during setup. Pressing the alert's
 * neutral button and letting the app run one pass must start the accounts screen and leave the
 * attribution screen finishing.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Google Play services attribution screen, on a device without Play services; nothing in the app opens it yet. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest extends StubServerCase {

    @Test
    public void missingPlayServicesAreExplainedThenTheAccountsOpen() throws Exception {
        AppHost.logIn("alice", "Orchard-42");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DispAttributionActivity.class).putExtra("from", "settings");
        DispAttributionActivity attribution = Robolectric.buildActivity(DispAttributionActivity.class, open).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(attribution.getString(R.string.AlertMessage_gmapv2), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Lets the work that follows the button click run before the next started screen is read.
        AppHost.runOnce();
        assertEquals(AccountDetailActivity.class.getName(), AppHost.next(shadowOf(attribution)).getComponent().getClassName());
        assertTrue(attribution.isFinishing());
    }
}
