/*
 * Tests Pay People, the person-to-person payment screen, against the stub server. openP2P logs the
 * test user in, opens P2PActivity from the accounts menu and waits until two contacts, two source
 * accounts and two activity rows have loaded; later steps rely on those positions. send fills the
 * form and taps Send, then each test drives one path: the second-factor phone step, the held
 * payment's detail with its call and cancel buttons, or the refusals. The stub's P2PDesk lists the
 * payments for each customer, which the tests read to check what was sent.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.design.widget.TabLayout;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.stubserver.P2PDesk;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Person-to-person payments: send money to a contact, cancel a held payment, the refusals. */
@RunWith(RobolectricTestRunner.class)
public class P2PTest extends StubServerCase {

    /** Logs alice in, opens Pay People and waits for her contacts, accounts and payments. */
    private P2PActivity openP2P() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        AppHost.select(accounts, "Pay People");
        P2PActivity p2p = Robolectric.buildActivity(P2PActivity.class, AppHost.next(shadowOf(accounts))).setup().get();
        // The wait ends only when all three lists hold the stub's two rows for this user, since
        // each loads on its own.
        AppHost.runUntil(() -> ((Spinner) p2p.findViewById(R.id.p2p_contact)).getCount() == 2
                && ((Spinner) p2p.findViewById(R.id.p2p_from_account)).getCount() == 2
                && ((ListView) p2p.findViewById(R.id.p2p_activity_list)).getCount() == 2);
        return p2p;
    }

    /** Fills the send form for the contact at that position and taps Send. */
    private static void send(P2PActivity p2p, int contact, String amount) throws Exception {
        ((Spinner) p2p.findViewById(R.id.p2p_contact)).setSelection(contact);
        ((EditText) p2p.findViewById(R.id.p2p_amount)).setText(amount);
        p2p.findViewById(R.id.p2p_send).performClick();
        // One pass after the click lets the screen react before the caller looks at it.
        AppHost.runOnce();
    }

    @Test
    public void sendMoneyToAContactWithAPhoneToken() throws Exception {
        P2PActivity p2p = openP2P();
        // Contact position 1, for $40.
        send(p2p, 1, "40");

        // Cara has no confirmed phone: her number is chosen as the second factor.
        ViewGroup numbers = (ViewGroup) p2p.findViewById(R.id.phoneNumberLayout);
        // The first child of the phone-number layout is the contact's listed number, and tapping
        // it sends the payment with it.
        TextView number = (TextView) numbers.getChildAt(0);
        assertEquals("(555) 555-0122", number.getText().toString());
        number.performClick();

        // The confirmation view exists only once the result is shown, so it is checked for null
        // before its text is read.
        AppHost.runUntil(() -> p2p.findViewById(R.id.ts_confirmation_number) != null
                && ((TextView) p2p.findViewById(R.id.ts_confirmation_number)).length() > 0);
        JsonArray payments = server.desk(P2PDesk.class).getPayments("C-1001");
        // The newest payment is the last entry in the desk's array: to contact CT-2 for 40.00,
        // with the same confirmation number the screen shows.
        JsonObject sent = payments.get(payments.size() - 1).getAsJsonObject();
        assertEquals("CT-2", sent.get("contactId").getAsString());
        assertEquals("40.00", sent.get("amount").getAsString());
        assertEquals(sent.get("confirmationNumber").getAsString(),
                ((TextView) p2p.findViewById(R.id.ts_confirmation_number)).getText().toString());
        assertEquals("$40.00", ((TextView) p2p.findViewById(R.id.ts_amount)).getText().toString());
        assertTrue(((TextView) p2p.findViewById(R.id.ts_additional_info)).getText().toString().contains("text message"));
    }

    @Test
    public void cancelAHeldPaymentAndCallTheBank() throws Exception {
        P2PActivity p2p = openP2P();
        ((TabLayout) p2p.findViewById(R.id.p2p_tabs)).getTabAt(1).select();
        ListView activity = (ListView) p2p.findViewById(R.id.p2p_activity_list);
        assertTrue(activity.getItemAtPosition(1).toString().contains("PENDING"));
        // Tapping that row opens its detail with the held amount of $600.00.
        shadowOf(activity).performItemClick(1);
        AppHost.runOnce();
        assertEquals("Amount: $600.00", ((TextView) p2p.findViewById(R.id.p2p_pending_amount)).getText().toString());

        // Calling the bank asks for the phone permission first, then dials the FI's number.
        shadowOf(p2p.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The test device is given telephony before the call button is tapped.
        p2p.findViewById(R.id.p2p_pending_call_button).performClick();
        // The button asks for CALL_PHONE; the test grants it and passes the result back to the
        // screen as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(p2p).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        p2p.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The call starts only after the grant, as ACTION_CALL to the bank's number.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550142", call.getDataString());

        // Cancelling removes the held payment: the list is visible again with one row, and the
        // desk keeps only PM-1.
        p2p.findViewById(R.id.p2p_pending_cancel_button).performClick();
        AppHost.runUntil(() -> activity.getCount() == 1 && activity.getVisibility() == View.VISIBLE);
        JsonArray payments = server.desk(P2PDesk.class).getPayments("C-1001");
        assertEquals(1, payments.size());
        assertEquals("PM-1", payments.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void aTapOnTheActivityWhileItReloadsOpensNothing() throws Exception {
        P2PActivity p2p = openP2P();
        // $25 is sent to contact 0, and the result screen's View Activities button appears.
        send(p2p, 0, "25");
        AppHost.runUntil(() -> p2p.findViewById(R.id.Btn_ViewActivities) != null);

        // The payments reload after the send; until they answer, the list still shows the old rows.
        p2p.findViewById(R.id.Btn_ViewActivities).performClick();
        ListView activity = (ListView) p2p.findViewById(R.id.p2p_activity_list);
        // The list is visible, but until the reload answers it still has the old two rows.
        assertEquals(View.VISIBLE, activity.getVisibility());
        assertEquals(2, activity.getCount());
        // A tap on an old row has no effect, and p2p_screen stays gone.
        shadowOf(activity).performItemClick(1);
        assertEquals(View.GONE, p2p.findViewById(R.id.p2p_screen).getVisibility());

        // Once the reload brings three rows, row 1 opens the detail of the $600.00 held payment.
        AppHost.runUntil(() -> activity.getCount() == 3);
        shadowOf(activity).performItemClick(1);
        AppHost.runOnce();
        assertEquals("Amount: $600.00", ((TextView) p2p.findViewById(R.id.p2p_pending_amount)).getText().toString());
    }

    @Test
    public void refusals() throws Exception {
        P2PActivity p2p = openP2P();
        send(p2p, 1, "40");

        // A new number that is not (ddd) ddd-dddd is refused; leaving the screen sends nothing.
        ViewGroup numbers = (ViewGroup) p2p.findViewById(R.id.phoneNumberLayout);
        // The last child of the number layout is the entry for a new number, and 555-0199 lacks
        // the (ddd) ddd-dddd form.
        numbers.getChildAt(numbers.getChildCount() - 1).performClick();
        ((EditText) p2p.findViewById(R.id.newPhoneNumber)).setText("555-0199");
        p2p.findViewById(R.id.Btn_Shared_Secret_Submit).performClick();
        // Submitting it shows a dialog and puts no SecondFactorToken into the request parameters.
        Dialog required = ShadowDialog.getLatestDialog();
        assertTrue(required.isShowing());
        assertFalse(p2p.requestParams.containsKey("SecondFactorToken"));
        // Confirming the dialog leaves the step: the pay form is visible again and the desk still
        // holds its two payments.
        required.findViewById(R.id.p2p_confirm_popup_confirm_btn).performClick();
        AppHost.runOnce();
        assertEquals(View.VISIBLE, p2p.findViewById(R.id.p2p_pay).getVisibility());
        assertEquals(2, server.desk(P2PDesk.class).getPayments("C-1001").size());

        // The server refuses more than the balance; its message is shown.
        send(p2p, 0, "99999");
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The amount is more than the available balance of the account.",
                shadowOf(refused).getMessage().toString());
        assertEquals(2, server.desk(P2PDesk.class).getPayments("C-1001").size());
    }
}
