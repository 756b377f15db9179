/*
 * Drives the recurring payment screens under Robolectric against the stub server. Most tests open
 * a payee's hub, follow its automatic payment button to the setup screen, fill the form, and walk
 * the end, amount, e-mail or date sub-screens by hand. A sub-screen's result is not delivered by
 * itself here, so a test takes the intent the parent started, builds that screen with open, and
 * passes the finished screen's result back through receiveResult with that same intent.
 * BillPayTest.newBus runs before each test and BillPayTest.closeAll after it, and what was saved
 * is read from the server's BillPayDesk.
 */
package com.banking.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.BillPayAutomaticPaymentActivity;
import com.banking.activities.BillPayAutomaticPaymentEndConfigurationsActivity;
import com.banking.activities.BillPayPayeeOptionsActivity;
import com.banking.activities.ScheduledAutomaticPaymentActivity;
import com.banking.session.AppSession;
import com.banking.stubserver.BillPayDesk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Recurring payment rules from the payee hub: set one up that ends after some payments, delete it. */
@RunWith(RobolectricTestRunner.class)
public class BillPayRuleTest extends StubServerCase {

    /**
     * Runs before every test so that screens left from earlier tests cannot react to this one.
     */
    @Before
    public void setUp() throws Exception {
        BillPayTest.newBus();
    }

    /**
     * Closes every screen the test registered through BillPayTest.opened, including those opened
     * by the open helper below.
     */
    @After
    public void tearDown() {
        BillPayTest.closeAll();
    }

    /**
     * Fails at the launch step if the app started a different screen than the test expects,
     * because the intent's component class must match the requested type. setup() runs the screen
     * through create, start and resume, and the controller is registered so that tearDown closes
     * it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return BillPayTest.opened(Robolectric.buildActivity(type, intent)).setup().get();
    }

    /** Taps the hub's automatic payment button once the payee's rules have loaded. */
    private static Intent tapAutomaticPayment(ActivityController<BillPayPayeeOptionsActivity> hub) throws Exception {
        // The tap is made only once the button is enabled and the payment rules are stored in the
        // session. The hub decides which screen the button starts from those rules, so tapping
        // earlier could open the wrong screen or none.
        AppHost.runUntil(() -> hub.get().findViewById(R.id.payee_details_automatic_status_container)
                .findViewById(R.id.image_button).isEnabled()
                && AppSession.getInstance().getDataContainer(
                        com.banking.model.datacontainer.billpay.PaymentRulesDataContainer.class.getName()) != null);
        // The intent this click started is returned, so the caller can check it and build the next
        // screen from it.
        hub.get().findViewById(R.id.payee_details_automatic_status_container).findViewById(R.id.image_button).performClick();
        return AppHost.next(shadowOf(hub.get()));
    }

    /** A new recurring payment of $30.00 to the first payee from the first account, its end screen open. */
    private static BillPayAutomaticPaymentActivity newRecurringPayment() throws Exception {
        // The setup screen starts from the first payee's hub. The steps below need a fixed order:
        // the business dates must be loaded before the form is touched.
        BillPayAutomaticPaymentActivity rule = open(BillPayAutomaticPaymentActivity.class,
                tapAutomaticPayment(BillPayPayeeTest.openPayee(0)));
        // The screen sends one request at a time: the start dates come first.
        AppHost.runUntil(() -> AppSession.getInstance().getDataContainer(
                com.banking.model.datacontainer.BusinessDateDataContainer.class.getName()) != null);
        // One more pass after the dates arrive, so that the screen can act on them before the
        // first click.
        AppHost.runOnce();
        // The account sheet is a dialog, and item 0 picks the first funding account.
        rule.findViewById(R.id.auto_pay_pay_from_layout).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_list)).performItemClick(0);
        rule.findViewById(R.id.auto_pay_amount_layout).performClick();
        EditText amount = (EditText) rule.findViewById(R.id.auto_pay_amount_layout).findViewById(R.id.auto_pay_amount);
        amount.setText("30.00");
        // The amount is committed through the keyboard's Done action, not by leaving the field.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // This click starts the end configuration screen but does not open it. Each caller fetches
        // that intent with AppHost.next when it needs it, which lets the first test set the
        // frequency first.
        rule.findViewById(R.id.auto_pay_until_layout).performClick();
        return rule;
    }

    @Test
    public void setUpARecurringPaymentThatEndsAfterSixPaymentsThenDeleteIt() throws Exception {
        // Checks four things: the weekly frequency, an end after a count of 6 payments, the saved
        // rule's contents on the server, and deleting the rule from the screen the hub shows once
        // a rule exists.
        BillPayAutomaticPaymentActivity rule = newRecurringPayment();
        // Item 0 of the frequency list must be the weekly choice, as the assertion below checks
        // against the string resource.
        rule.findViewById(R.id.auto_pay_frequency_layout).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(0);
        assertEquals(rule.getString(R.string.bill_pay_recurring_payment_freq_weekly), ((TextView) rule.findViewById(
                R.id.auto_pay_frequency_layout).findViewById(R.id.auto_pay_value)).getText().toString());
        // This is the intent the until click started earlier. It is kept so that the result can be
        // handed back against it.
        Intent until = AppHost.next(shadowOf(rule));
        BillPayAutomaticPaymentEndConfigurationsActivity ends = open(BillPayAutomaticPaymentEndConfigurationsActivity.class, until);
        // Item 1 of the end options opens a dialog that asks for the number of payments.
        shadowOf((ListView) ends.findViewById(R.id.bill_pay_automatic_payment_end_date_configuration)).performItemClick(1);
        AppHost.runOnce();
        // The dialog shows after one pass, and its view is the EditText that takes the count.
        AlertDialog count = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(count).getView()).setText("6");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runOnce();
        // The end screen finishes on OK, and its result intent carries the rule with the count.
        assertTrue(ends.isFinishing());
        // Delivers the end screen's result to the setup screen as if it had returned normally.
        // Without this, the count would never reach the rule being saved.
        shadowOf(rule).receiveResult(until, Activity.RESULT_OK, shadowOf(ends).getResultIntent());

        rule.findViewById(R.id.auto_pay_setup_button).performClick();
        AppHost.runUntil(rule::isFinishing);
        // Index 0 works because this test starts with no rule, and a failing assertion prints the
        // whole saved rule.
        String saved = server.desk(BillPayDesk.class).getPaymentRules("alice").get(0);
        assertTrue(saved, saved.contains("<numberOfPayments>6</numberOfPayments>") && saved.contains("30.00")
                && saved.contains("WEEKLY"));

        // After the save, the same hub button now leads to the scheduled payment screen rather
        // than the setup screen, and open asserts this.
        ScheduledAutomaticPaymentActivity scheduled = open(ScheduledAutomaticPaymentActivity.class,
                tapAutomaticPayment(BillPayPayeeTest.openPayee(0)));
        // Delete asks for confirmation, and the positive button then sends the request. The screen
        // finishes once the server has answered.
        scheduled.findViewById(R.id.auto_pay_delete_button).performClick();
        AppHost.runOnce();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(scheduled::isFinishing);
        // Zero rules on the server shows the delete reached it.
        assertEquals(0, server.desk(BillPayDesk.class).getPaymentRules("alice").size());
    }

    @Test
    public void aRecurringPaymentEndsOnADateAfterItsStart() throws Exception {
        // Only the end date is checked, so the frequency is left at the form's default.
        BillPayAutomaticPaymentActivity rule = newRecurringPayment();
        Intent until = AppHost.next(shadowOf(rule));
        BillPayAutomaticPaymentEndConfigurationsActivity ends = open(BillPayAutomaticPaymentEndConfigurationsActivity.class, until);
        // Item 2 of the end options opens a date picker.
        shadowOf((ListView) ends.findViewById(R.id.bill_pay_automatic_payment_end_date_configuration)).performItemClick(2);
        AppHost.runOnce();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // No end on or before the start (today at the earliest) can be picked.
        assertTrue(picker.getDatePicker().getMinDate() > System.currentTimeMillis());
        // 60 days from now is past the picker's minimum and in range for the server, which stores
        // it as an end date.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 60);
        // updateDate takes a month from 0 to 11, which is exactly what Calendar.MONTH returns, so
        // no offset is needed.
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runOnce();
        assertTrue(ends.isFinishing());
        shadowOf(rule).receiveResult(until, Activity.RESULT_OK, shadowOf(ends).getResultIntent());

        rule.findViewById(R.id.auto_pay_setup_button).performClick();
        AppHost.runUntil(rule::isFinishing);
        String saved = server.desk(BillPayDesk.class).getPaymentRules("alice").get(0);
        // Only the presence of the endDate element is checked, not its value.
        assertTrue(saved, saved.contains("<endDate>"));
    }

    @Test
    public void theCountEnteredAfterLeavingTheAppAndComingBackIsKept() throws Exception {
        BillPayAutomaticPaymentActivity rule = newRecurringPayment();
        Intent until = AppHost.next(shadowOf(rule));
        // The controller is kept rather than the activity, so that the screen can be taken through
        // its lifecycle while the count dialog is open.
        ActivityController<BillPayAutomaticPaymentEndConfigurationsActivity> ends = BillPayTest.opened(
                Robolectric.buildActivity(BillPayAutomaticPaymentEndConfigurationsActivity.class, until)).setup();
        // Item 1 is the number of payments option, as in the first test.
        shadowOf((ListView) ends.get().findViewById(R.id.bill_pay_automatic_payment_end_date_configuration)).performItemClick(1);
        AppHost.runOnce();
        AlertDialog count = ShadowAlertDialog.getLatestAlertDialog();
        // Simulates leaving the app with the dialog up and then coming back. The dialog object
        // fetched before the pause is used afterwards, so the test checks that this same dialog
        // still commits its value.
        ends.pause().stop();
        ends.restart().resume();
        ((EditText) shadowOf(count).getView()).setText("6");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runOnce();
        // Here the result is read directly instead of being handed back to the setup screen.
        // KEY_PAYMENT_RULE is the extra that holds the parcelled rule.
        assertTrue(ends.get().isFinishing());
        com.banking.model.datacontainer.billpay.paymentrules.PaymentRule chosen =
                shadowOf(ends.get()).getResultIntent().getParcelableExtra("KEY_PAYMENT_RULE");
        assertEquals(6, chosen.getRecurringRule().getNumberOfPayments());
    }

    @Test
    public void setUpAnAutomaticPaymentOfTheEBills() throws Exception {
        // The second payee is used because this test needs its e-bill choice.
        BillPayAutomaticPaymentActivity rule = open(BillPayAutomaticPaymentActivity.class,
                tapAutomaticPayment(BillPayPayeeTest.openPayee(1)));
        AppHost.runOnce();
        ((android.widget.RadioGroup) rule.findViewById(R.id.use_ebill_selector)).check(R.id.radio_use_ebill);
        AppHost.runOnce();
        rule.findViewById(R.id.auto_pay_pay_from_layout).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_list)).performItemClick(0);
        rule.findViewById(R.id.auto_pay_amount_layout).performClick();
        // With e-bill on, the amount row starts its own configuration screen instead of a text
        // field, unlike newRecurringPayment.
        Intent amountIntent = AppHost.next(shadowOf(rule));
        com.banking.activities.BillPayAutomaticPaymentAmountConfigurationActivity amount = open(
                com.banking.activities.BillPayAutomaticPaymentAmountConfigurationActivity.class, amountIntent);
        // Choosing option 0 finishes the amount screen at once, and the saved rule must then
        // contain PAY_AMOUNT_DUE.
        shadowOf((ListView) amount.findViewById(R.id.bill_pay_automatic_payment_amount_options)).performItemClick(0);
        assertTrue(amount.isFinishing());
        shadowOf(rule).receiveResult(amountIntent, Activity.RESULT_OK, shadowOf(amount).getResultIntent());

        // An e-mail when the payment is scheduled.
        rule.findViewById(R.id.auto_pay_fiserv_email_layout).performClick();
        Intent emailIntent = AppHost.next(shadowOf(rule));
        com.banking.activities.BillPayAutomaticPaymentEmailActivity email = open(
                com.banking.activities.BillPayAutomaticPaymentEmailActivity.class, emailIntent);
        ((android.view.ViewGroup) email.findViewById(R.id.bill_pay_automatic_payment_email_options)).getChildAt(0).performClick();
        // This screen has no done button. Its result is set when back is pressed, and is then
        // handed to the setup screen.
        email.onBackPressed();
        shadowOf(rule).receiveResult(emailIntent, Activity.RESULT_OK, shadowOf(email).getResultIntent());

        rule.findViewById(R.id.auto_pay_setup_button).performClick();
        AppHost.runUntil(rule::isFinishing);
        // Both the amount choice and the e-mail alert must appear in the saved rule.
        String saved = server.desk(BillPayDesk.class).getPaymentRules("alice").get(0);
        assertTrue(saved, saved.contains("PAY_AMOUNT_DUE") && saved.contains("<paymentScheduledAlert>true</paymentScheduledAlert>"));
    }

    @Test
    public void anEmptyDayCountReopensTheDialogAndTheNextValidOneIsKept() throws Exception {
        // Logs in directly, because the date screen is opened with a rule built here rather than
        // from a payee's hub.
        AppHost.logIn("alice", "Orchard-42");
        com.banking.model.datacontainer.billpay.paymentrules.PaymentRule rule =
                com.banking.utils.FeatureFlags.newAutomaticPaymentRule();
        // Starting at 3 days before the due date, the final 4 proves the entered value replaced
        // the one the rule came with.
        rule.getAutomaticRule().setDaysBeforeDueDate(3);
        com.banking.activities.BillPayAutomaticPaymentDateActivity when = BillPayTest.opened(Robolectric.buildActivity(
                com.banking.activities.BillPayAutomaticPaymentDateActivity.class,
                new Intent().putExtra("KEY_PAYMENT_RULE", rule))).setup().get();
        ListView options = (ListView) when.findViewById(R.id.bill_pay_automatic_payment_date_options);
        // The last option of the list opens the dialog that asks for a number of days.
        shadowOf(options).performItemClick(options.getCount() - 1);
        // First pass: the empty entry must leave the screen open and show the dialog again, and
        // the loop reads that new dialog with getLatestAlertDialog. Second pass: 4 must be
        // accepted and finish the screen.
        for (String entry : new String[] {"", "4"}) {
            AppHost.runOnce();
            AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(days).getView()).setText(entry);
            days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.runOnce();
            // For the entry "" the screen must not be finishing, and for the entry "4" it must be
            // finishing.
            assertEquals(entry.isEmpty(), !when.isFinishing());
        }
        com.banking.model.datacontainer.billpay.paymentrules.PaymentRule chosen =
                shadowOf(when).getResultIntent().getParcelableExtra("KEY_PAYMENT_RULE");
        assertEquals(4, chosen.getAutomaticRule().getDaysBeforeDueDate());
    }
}
