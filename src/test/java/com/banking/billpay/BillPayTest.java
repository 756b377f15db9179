/*
 * Tests the Pay Bills screen under Robolectric against the stub server. The tests cover a standard
 * payment, an overnight check with an address sub-screen, the form's prompts and the server's
 * refusal, adding a searched merchant as a payee, and the web registration of a new user. The
 * static helpers newBus, opened and closeAll are shared with the other bill pay tests: newBus is
 * called before a test, and the controllers collected by opened are all closed by closeAll
 * afterwards. openBillPay logs in and waits for the form or the registration page; pick,
 * pickFirstPayee and pickDate then fill the form the way a user would, and each payment is checked
 * on the server's BillPayDesk.
 */
package com.banking.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.BillPayActivity;
import com.banking.activities.BillPayAddPayeeActivity;
import com.banking.activities.BillPayConfirmationActivity;
import com.banking.model.datacontainer.billpay.ExpeditedPaymentOptionsDataContainer;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.model.request.beans.BillPayBaseInfoObj;
import com.banking.model.request.beans.SchedulePaymentInfoObj;
import com.banking.session.AppSession;
import com.banking.stubserver.BillPayDesk;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Bill pay from the menu: paying a bill, the form's checks, payees and registration. */
@RunWith(RobolectricTestRunner.class)
public class BillPayTest extends StubServerCase {

    /**
     * Runs before each test.
     */
    @Before
    public void setUp() throws Exception {
        newBus();
    }

    /**
     * Closes the screens this test registered through opened.
     */
    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * A new app bus for the test: screens that earlier tests left open stay subscribed to the old
     * one, where they would answer this test's events.
     */
    static void newBus() throws Exception {
        // getDeclaredField finds the static field even if it is not public, and setAccessible
        // allows writing it. A null receiver in set only works because the field is static; an
        // instance field would throw NullPointerException.
        java.lang.reflect.Field bus = com.banking.utils.AppUtils.class.getDeclaredField("imageCache");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The screens a test opened; they close after it, so that none stays on the app's bus. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

    /**
     * Records the controller and returns it unchanged, so a builder chain can be wrapped in place.
     * Screens built without this helper are not closed by closeAll.
     */
    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> opened(
            org.robolectric.android.controller.ActivityController<T> screen) {
        OPENED.add(screen);
        return screen;
    }

    /**
     * pause, stop and destroy are called in that order for each recorded screen. A screen the test
     * already destroyed throws, and that exception is ignored, so the remaining screens still
     * close. The list is then cleared, so the next test starts empty.
     */
    static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> screen : OPENED) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        OPENED.clear();
    }

    /** Logs the user in and opens Pay Bills, once its data has loaded. */
    static BillPayActivity openBillPay(String user, String password) throws Exception {
        // AppHost.logIn returns the accounts screen, and Pay Bills is reached through its menu
        // just as a user would reach it.
        AccountDetailActivity accounts = AppHost.logIn(user, password);
        AppHost.select(accounts, "Pay Bills");
        BillPayActivity billPay = opened(Robolectric.buildActivity(BillPayActivity.class, AppHost.next(shadowOf(accounts)))).setup().get();
        // Waits until one of two views is present: the payee row for a registered user, or the
        // registration web view for an unregistered one. This lets the same helper serve both
        // cases.
        AppHost.runUntil(() -> billPay.findViewById(R.id.bill_pay_to_row) != null
                || billPay.findViewById(R.id.billpay_registration_view) != null);
        return billPay;
    }

    /** Taps the row of the form and picks the item at that position from the sheet it opens. */
    private static void pick(BillPayActivity billPay, int rowId, int position) throws Exception {
        billPay.findViewById(rowId).performClick();
        // The sheet is the latest dialog, and its list has the id picker_list.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_list);
        shadowOf(list).performItemClick(position);
        // One pass lets the form react to the choice, for example by loading data for the chosen
        // payee.
        AppHost.runOnce();
    }

    /** Chooses the first payee, whose business dates and delivery options then load. */
    private static void pickFirstPayee(BillPayActivity billPay) throws Exception {
        // Position 0 is the first payee in the sheet.
        pick(billPay, R.id.bill_pay_to_row, 0);
        // The delivery options reach the session after the business dates, so their presence means
        // the payee's data has loaded.
        AppHost.runUntil(() -> AppSession.getInstance().getDataContainer(
                ExpeditedPaymentOptionsDataContainer.class.getName()) != null);
    }

    /** Picks a day in the date picker: the first business date the server gave, or a later day of that week. */
    private static void pickDate(BillPayActivity billPay, int dayOfWeek) throws Exception {
        // Clicking the row opens the date picker. Its minimum date is the first business date the
        // server gave.
        billPay.findViewById(R.id.bill_pay_date_row).performClick();
        AppHost.runOnce();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(picker.getDatePicker().getMinDate());
        // dayOfWeek 0 keeps the minimum, since Calendar's day constants run from SUNDAY = 1 to
        // SATURDAY = 7 and 0 never matches. Otherwise the loop moves forward at most 6 days: a
        // Wednesday minimum with SATURDAY gives the Saturday 3 days later.
        while (dayOfWeek != 0 && day.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Calendar.MONTH is 0-based, and so is updateDate's month argument.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runOnce();
    }

    private static void enter(BillPayActivity billPay, int id, String text) {
        ((EditText) billPay.findViewById(id)).setText(text);
    }

    @Test
    public void payABillAndSeeItScheduled() throws Exception {
        // A straight payment: first payee, first business date, an amount and a memo. The
        // confirmation dialog is accepted, and the payment must be stored as scheduled.
        BillPayActivity billPay = openBillPay("alice", "Orchard-42");
        pickFirstPayee(billPay);
        pickDate(billPay, 0);
        // The amount field is reached by tapping its row before text is entered.
        billPay.findViewById(R.id.bill_pay_amount_row).performClick();
        enter(billPay, R.id.bill_pay_amount_entry, "25.00");
        enter(billPay, R.id.bill_pay_memo_entry, "June bill");
        billPay.findViewById(R.id.bill_pay_button).performClick();

        // The pay button first shows a confirmation dialog, whose payee name must be the first
        // payee's.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Electric", ((TextView) confirm.findViewById(R.id.bill_pay_dialog_to_payee_name)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting the dialog starts the confirmation screen, and the amount is passed in its
        // extras.
        Intent confirmation = AppHost.next(shadowOf(billPay));
        assertEquals(BillPayConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("25.00", confirmation.getStringExtra("bill amount"));
        com.google.gson.JsonArray payments = server.desk(BillPayDesk.class).getPayments("alice");
        // The newest payment is the last one in the server's array.
        JsonObject payment = payments.get(payments.size() - 1).getAsJsonObject();
        assertEquals("PY-1", payment.get("payeeId").getAsString());
        assertEquals("A-1001-1", payment.get("fundingAccountId").getAsString());
        assertEquals("25.00", payment.get("amount").getAsString());
        assertEquals("June bill", payment.get("memo").getAsString());
        assertEquals("SCHEDULED", payment.get("status").getAsString());
    }

    @Test
    public void payByOvernightCheckToTheAddressGiven() throws Exception {
        // Second payee, because the overnight check option needs direct payment to be allowed for
        // that payee. The test waits for FeatureFlags to say it is.
        BillPayActivity billPay = openBillPay("alice", "Orchard-42");
        pick(billPay, R.id.bill_pay_to_row, 1);
        AppHost.runUntil(() -> com.banking.utils.FeatureFlags.isDirectPaymentAllowed());
        billPay.findViewById(R.id.bill_pay_date_row).performClick();
        // With direct payment allowed, the date row opens a bottom sheet of delivery choices
        // instead of the date picker.
        android.support.v7.widget.RecyclerView options = (android.support.v7.widget.RecyclerView)
                ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_content);
        // A RecyclerView creates its item views only during layout, so it is measured and laid out
        // by hand here. Without this, findViewHolderForAdapterPosition would return null. An
        // unspecified height lets all three items be laid out.
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        options.layout(0, 0, 480, options.getMeasuredHeight());
        assertEquals(3, options.getAdapter().getItemCount());
        // Position 2 is the third delivery choice, which starts the address screen for the
        // overnight check.
        options.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent ask = AppHost.next(shadowOf(billPay));
        // The address screen is built without opened, so closeAll does not destroy it.
        android.app.Activity address = Robolectric.buildActivity(
                com.banking.activities.BillPayExpeditedCheckPaymentAddressActivity.class, ask).setup().get();
        ((EditText) address.findViewById(R.id.overnight_check_address_line1)).setText("12 Oak Lane");
        ((EditText) address.findViewById(R.id.overnight_check_address_city)).setText("Dayton");
        ((EditText) address.findViewById(R.id.overnight_check_address_state)).setText("OH");
        ((EditText) address.findViewById(R.id.overnight_check_address_zip)).setText("45402");
        ((EditText) address.findViewById(R.id.overnight_check_address_phone)).setText("9375550100");
        // Done finishes the screen with the address in its result intent, and that result is then
        // handed back to the form.
        address.findViewById(R.id.overnight_check_address_done_button).performClick();
        assertTrue(address.isFinishing());
        shadowOf(billPay).receiveResult(ask, android.app.Activity.RESULT_OK, shadowOf(address).getResultIntent());

        billPay.findViewById(R.id.bill_pay_amount_row).performClick();
        enter(billPay, R.id.bill_pay_amount_entry, "60.00");
        billPay.findViewById(R.id.bill_pay_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation shows the entered address and the fee for this delivery.
        assertTrue(((TextView) confirm.findViewById(R.id.bill_pay_payee_formatted_check_address)).getText().toString()
                .startsWith("12 Oak Lane"));
        assertEquals("$14.95", ((TextView) confirm.findViewById(R.id.bill_pay_dialog_fees_value)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Takes the confirmation screen's intent off the queue, since only the server's copy of
        // the payment is checked.
        AppHost.next(shadowOf(billPay));
        com.google.gson.JsonArray payments = server.desk(BillPayDesk.class).getPayments("alice");
        JsonObject payment = payments.get(payments.size() - 1).getAsJsonObject();
        assertEquals("OVERNIGHT_CHECK", payment.get("deliveryMethod").getAsString());
        // The form took a two-letter state code, but the stored payment holds the state's full
        // name.
        assertEquals("Ohio", payment.getAsJsonObject("address").get("state").getAsString());
        assertEquals("60.00", payment.get("amount").getAsString());
    }

    @Test
    public void theFormAsksForWhatIsMissingAndShowsTheServersRefusal() throws Exception {
        BillPayActivity billPay = openBillPay("alice", "Orchard-42");
        // The count is recorded first, so the end of the test can prove the refused payment was
        // not stored.
        int payments = server.desk(BillPayDesk.class).getPayments("alice").size();
        // Shows the form's check order: with no payee, the pay button opens the payee sheet. With
        // a payee but no amount, it shows the amount field. A second press with no amount shows
        // the minimum amount message.
        billPay.findViewById(R.id.bill_pay_button).performClick();
        Dialog payeeSheet = ShadowDialog.getLatestDialog();
        assertNotNull(payeeSheet.findViewById(R.id.picker_list));
        payeeSheet.dismiss();

        pickFirstPayee(billPay);
        billPay.findViewById(R.id.bill_pay_button).performClick();
        assertEquals(View.VISIBLE, billPay.findViewById(R.id.bill_pay_amount_entry).getVisibility());
        billPay.findViewById(R.id.bill_pay_button).performClick();
        assertEquals("Please enter an amount of at least $1.00.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // 3000.00 is meant to exceed the account's available balance, so that the server refuses
        // it at the end.
        enter(billPay, R.id.bill_pay_amount_entry, "3000.00");
        // A Saturday is not a business date, so the form shows the unavailable text below the
        // date.
        pickDate(billPay, Calendar.SATURDAY);
        TextView dateInformation = (TextView) billPay.findViewById(R.id.bill_pay_date_information);
        assertEquals(billPay.getString(R.string.billpay_dateUnavailable), dateInformation.getText().toString());
        // The Saturday picker is kept so that the next press can be shown to open a new picker
        // rather than leave the old one.
        Dialog saturdayPicker = ShadowDialog.getLatestDialog();
        billPay.findViewById(R.id.bill_pay_button).performClick();
        AppHost.runOnce();
        // With an unavailable date, pressing pay opens a fresh date picker instead of the
        // confirmation.
        assertTrue(ShadowDialog.getLatestDialog() != saturdayPicker && ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ShadowDialog.getLatestDialog().dismiss();
        pickDate(billPay, 0);

        billPay.findViewById(R.id.bill_pay_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal is shown as a dialog fragment tagged ErrorDialog. One more pass then lets
        // the fragment show its AlertDialog before the message is read.
        AppHost.runUntil(() -> billPay.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null);
        AppHost.runOnce();
        assertEquals("The amount is more than the available balance of the account.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server kept the same number of payments as before the test.
        assertEquals(payments, server.desk(BillPayDesk.class).getPayments("alice").size());
    }

    @Test
    public void searchAMerchantAndAddItAsAPayee() throws Exception {
        BillPayActivity billPay = openBillPay("alice", "Orchard-42");
        EditText search = (EditText) billPay.findViewById(R.id.bill_pay_search);
        search.setText("acme");
        // The search runs on the keyboard's search action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView merchants = (ListView) billPay.findViewById(R.id.common_payees_list);
        // Waits until the merchant list is shown with both matches. The existing payee list is
        // hidden while search results are up.
        AppHost.runUntil(() -> merchants.getVisibility() == View.VISIBLE && merchants.getAdapter().getCount() == 2);
        assertEquals("Acme Cable", merchants.getAdapter().getItem(0).toString());
        assertEquals(View.GONE, payeeList(billPay).getVisibility());

        shadowOf(merchants).performItemClick(0);
        // Tapping a merchant starts the add payee screen, with the merchant's id in the extras.
        Intent add = AppHost.next(shadowOf(billPay));
        assertEquals("M-100", add.getStringExtra("add_merchant_id_value_key"));
        BillPayAddPayeeActivity addPayee = opened(Robolectric.buildActivity(BillPayAddPayeeActivity.class, add)).setup().get();
        ((EditText) addPayee.findViewById(R.id.add_payee_account_number)).setText("4400998877");
        ((EditText) addPayee.findViewById(R.id.add_payee_nickname)).setText("Cable");
        addPayee.findViewById(R.id.add_payee_button).performClick();

        // The new payee is the third one on the server, at index 2, after the two the stub starts
        // with.
        AppHost.runUntil(addPayee::isFinishing);
        assertEquals("Acme Cable", server.desk(BillPayDesk.class).getPayees("alice").get(2).getAsJsonObject().get("name").getAsString());
        ListView payees = (ListView) billPay.findViewById(R.id.existing_payee_list);
        // Footer views count in the adapter, so they are subtracted before comparing with 3. When
        // the count reaches 3, the list has refreshed with the new payee.
        AppHost.runUntil(() -> payees.getAdapter() != null && payees.getAdapter().getCount() - payees.getFooterViewsCount() == 3);
        assertEquals(View.VISIBLE, payeeList(billPay).getVisibility());
    }

    @Test
    public void anUnregisteredUserRegistersThroughThePage() throws Exception {
        // This user is not yet registered for bill pay, so the screen shows the registration web
        // view instead of the form.
        BillPayActivity billPay = openBillPay("bill.new", "Ledger-55");
        WebView page = (WebView) billPay.findViewById(R.id.billpay_registration_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL must carry the register path with its query parameters. On failure, the message
        // shows the URL that was loaded.
        assertTrue(url, url.contains("/billpay/1001/register?source=ANDROID&newUser=true&productName=billpay"));

        // The browser's part: load the page with the headers the app gave, submit its form.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        // Sends only the extra headers that have a value, as the web view was given them.
        for (Map.Entry<String, String> header : shadowOf(page).getLastAdditionalHttpHeaders().entrySet()) {
            if (header.getValue() != null) {
                get.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Pulls the value of the hidden session field out of the page, which the form post needs.
        Matcher session = Pattern.compile("name=\"session\" value=\"([^\"]+)\"").matcher(read(get.getInputStream()));
        assertTrue(session.find());
        // The path is resolved against the page URL, so the post goes to the same host and port.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), "/billpay/register/complete").openConnection();
        // Redirects are not followed, so that the Location header of the server's answer can be
        // read here.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(("session=" + URLEncoder.encode(session.group(1), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Reading a header sends the request and reads the response of the HttpURLConnection. No
        // separate connect call is needed.
        String answer = post.getHeaderField("Location");
        assertEquals("cma://BPReg-Success", answer);
        // The web view client must take over this app scheme URL instead of loading it. That is
        // what starts the screen checked next.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, answer));

        // The app restarts Pay Bills with the success flag, and the server now lists the user as
        // registered.
        Intent again = AppHost.next(shadowOf(billPay));
        assertTrue(again.getBooleanExtra("bill_pay_registration_success", false));
        assertTrue(server.desk(BillPayDesk.class).isRegistered("bill.new"));
        // The restarted screen must reach the payee form and not finish again.
        BillPayActivity registered = opened(Robolectric.buildActivity(BillPayActivity.class, again)).setup().get();
        AppHost.runUntil(() -> registered.findViewById(R.id.bill_pay_to_row) != null);
        assertFalse(registered.isFinishing());
    }

    /** The view of the payee list screen. */
    private static View payeeList(BillPayActivity billPay) {
        // The payee list is a child fragment inside the bill_pay_payees fragment, so it is looked
        // up through both fragment managers.
        return billPay.getSupportFragmentManager().findFragmentById(R.id.bill_pay_payees)
                .getChildFragmentManager().findFragmentById(R.id.bill_pay_existing_payees).getView();
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources closes the stream even if reading fails. readAllBytes needs Java 9 or
        // later.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A request handed to the bill pay services in an intent keeps its priority through the parcel. */
    @Test
    public void aRequestKeepsItsPriorityThroughAParcel() {
        // The null arguments are left unset, since only the priority is checked.
        SchedulePaymentInfoObj request = new SchedulePaymentInfoObj("A-1001-1", "P-1", "10.00", "2027-01-04", null, null);
        request.setPriority(1);
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // Rewinds the parcel. Without this, reading would start after the written data.
        parcel.setDataPosition(0);
        // The object is read back through the base class's CREATOR and cast to BillPayBaseInfoObj.
        // The cast works only if that creator rebuilds the bill pay subtype, and the priority must
        // survive the round trip.
        assertEquals(1, ((BillPayBaseInfoObj) BaseInfoObj.CREATOR.createFromParcel(parcel)).getPriority());
    }
}
