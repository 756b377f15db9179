/*
 * Tests e-bills under Robolectric against the stub server. The tests cover enrolling a payee from
 * the bill's menu or a direct intent, paying the unpaid bill from its screen, filing it, and the
 * e-bill state on a payee's hub. Most tests start from Pay Bills through BillPayTest.openBillPay,
 * then openUnpaidBill follows the banner and its bottom sheet to the manage screen.
 * pickFirstOfSheet lays out a sheet's RecyclerView by hand before tapping. Results are read from
 * the stub's BillPayDesk and EBillDesk, and the payee helper looks up one payee among the server's
 * payees.
 */
package com.banking.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.BillPayActivity;
import com.banking.activities.BillPayEBillEnrollmentActivity;
import com.banking.activities.BillPayManageEBillActivity;
import com.banking.model.datacontainer.billpay.ExpeditedPaymentOptionsDataContainer;
import com.banking.session.AppSession;
import com.banking.stubserver.BillPayDesk;
import com.banking.stubserver.EBillDesk;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** E-bills: enrolling a payee, and the unpaid bill of the pay form's banner paid or filed. */
@RunWith(RobolectricTestRunner.class)
public class EBillTest extends StubServerCase {

    /** Opens Pay Bills, taps the unpaid bills banner and the first bill: its payee's e-bill screen. */
    private static BillPayManageEBillActivity openUnpaidBill(BillPayActivity billPay) throws Exception {
        // Waits until the banner is shown, and the stub must have exactly one unpaid bill.
        TextView banner = (TextView) billPay.findViewById(R.id.banner_message);
        AppHost.runUntil(() -> banner.isShown());
        assertEquals("1 unpaid bill", banner.getText().toString());
        // The banner's action opens a bottom sheet of unpaid bills, and its first item starts the
        // manage screen.
        billPay.findViewById(R.id.banner_action).performClick();
        pickFirstOfSheet();
        Intent manage = AppHost.next(shadowOf(billPay));
        // Built without BillPayTest.opened, so closeAll does not destroy this screen. The pass
        // after setup lets it load the bill.
        BillPayManageEBillActivity eBill = Robolectric.buildActivity(BillPayManageEBillActivity.class, manage).setup().get();
        AppHost.runOnce();
        return eBill;
    }

    /** Taps the first item of the bottom sheet shown last. */
    private static void pickFirstOfSheet() throws Exception {
        // The sheet content is a RecyclerView, which has no child views until it is laid out.
        RecyclerView items = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_content);
        // measure(0, 0) passes an UNSPECIFIED spec of size 0 in both directions. The layout then
        // fixes 480 by 800, so the first item gets a view.
        items.measure(0, 0);
        items.layout(0, 0, 480, 800);
        // getChildAt(0) is the first laid out item.
        items.getChildAt(0).performClick();
        AppHost.runOnce();
    }

    private static String row(Activity activity, int rowId) {
        // Each row shows its value in the ts_account_name view.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.ts_account_name)).getText().toString();
    }

    @Test
    public void enrollAPayeeFromTheUpdateOfItsEBill() throws Exception {
        BillPayActivity billPay = BillPayTest.openBillPay("alice", "Orchard-42");
        BillPayManageEBillActivity eBill = openUnpaidBill(billPay);
        // The options menu is read from the shadow, and selecting the update item goes through
        // onMenuItemSelected as a menu tap would.
        Menu menu = shadowOf(eBill).getOptionsMenu();
        eBill.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.ebill_update_info_item));
        Intent update = AppHost.next(shadowOf(eBill));
        BillPayEBillEnrollmentActivity enrollment = Robolectric.buildActivity(BillPayEBillEnrollmentActivity.class, update).setup().get();
        // The enrollment form is built after the screen loads the payee's fields, so the test
        // waits for it first.
        AppHost.runUntil(() -> enrollment.findViewById(R.id.bill_pay_ebill_enrollment_form_id) != null);

        View form = enrollment.findViewById(R.id.bill_pay_ebill_enrollment_form_id);
        // Fields are found by tag, and the email field comes filled in with the user's stored
        // e-mail.
        EditText email = (EditText) form.findViewWithTag("email");
        assertEquals("alice@mail.example", email.getText().toString());
        email.setText("bills@alice.example");
        form.findViewById(R.id.ebill_enrollment_submit).performClick();
        AppHost.runUntil(enrollment::isFinishing);
        // A successful enrollment finishes with RESULT_OK. The server records the new e-mail under
        // PY-2, which is the unpaid bill's payee.
        assertEquals(Activity.RESULT_OK, shadowOf(enrollment).getResultCode());
        assertEquals("bills@alice.example", server.desk(EBillDesk.class).getEnrollment("alice", "PY-2").get("email").getAsString());
    }

    @Test
    public void enrollingAsksForTheRequiredFieldsThenThePayeeIsPending() throws Exception {
        BillPayActivity billPay = BillPayTest.openBillPay("alice", "Orchard-42");
        // As the payee hub opens it for a payee whose e-bills are available.
        Intent intent = new Intent(billPay, BillPayEBillEnrollmentActivity.class)
                .putExtra("PAYEE_ID", "PY-1").putExtra("PAYEE_DISPLAY_NAME", "City Power and Light");
        BillPayEBillEnrollmentActivity enrollment = Robolectric.buildActivity(BillPayEBillEnrollmentActivity.class, intent).setup().get();
        AppHost.runUntil(() -> enrollment.findViewById(R.id.bill_pay_ebill_enrollment_form_id) != null);
        View form = enrollment.findViewById(R.id.bill_pay_ebill_enrollment_form_id);
        ((EditText) form.findViewWithTag("accountNumber")).setText("7700112233");
        // Only the account number is filled, so the server refuses the enrollment for the missing
        // ZIP code.
        form.findViewById(R.id.ebill_enrollment_submit).performClick();
        // The refusal comes as the ErrorDialog fragment. One more pass lets its dialog show before
        // the message is read.
        AppHost.runUntil(() -> enrollment.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null);
        AppHost.runOnce();
        assertEquals("Service ZIP code is required.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, the payee's e-bill state on the server has not changed.
        assertEquals("BILLS_AVAILABLE", payee("PY-1").get("eBillStatus").getAsString());

        ((EditText) form.findViewWithTag("zip")).setText("45501");
        form.findViewById(R.id.ebill_enrollment_submit).performClick();
        AppHost.runUntil(enrollment::isFinishing);
        // The second, complete submission finishes the screen and moves the payee to pending
        // enrollment.
        assertEquals("ENROLLMENT_PENDING", payee("PY-1").get("eBillStatus").getAsString());
        assertEquals("45501", server.desk(EBillDesk.class).getEnrollment("alice", "PY-1").get("zip").getAsString());
    }

    @Test
    public void payTheUnpaidBillFromItsScreen() throws Exception {
        BillPayActivity billPay = BillPayTest.openBillPay("alice", "Orchard-42");
        // The count before the test is kept, so the new payment is found at that index.
        final int paymentsBefore = server.desk(BillPayDesk.class).getPayments("alice").size();
        BillPayManageEBillActivity eBill = openUnpaidBill(billPay);
        // The rows show the stub bill's minimum, due date and total.
        assertEquals("$25.00", row(eBill, R.id.ebill_minimum_row));
        assertEquals("Jan 20, 2027", row(eBill, R.id.ebill_due_on_row));
        assertEquals("$64.10", row(eBill, R.id.ebill_total_amount_row));

        // Pay finishes the e-bill screen. Its result is handed back against the intent Pay Bills
        // started for it, with result code 112.
        eBill.findViewById(R.id.ebill_pay_bill_button).performClick();
        assertTrue(eBill.isFinishing());
        shadowOf(billPay).receiveResult(shadowOf(billPay).getNextStartedActivityForResult().intent, 112,
                shadowOf(eBill).getResultIntent());
        // Pay Bills fills the form from that result. The delivery options arriving means the payee
        // has been chosen.
        AppHost.runUntil(() -> AppSession.getInstance().getDataContainer(ExpeditedPaymentOptionsDataContainer.class.getName()) != null);
        assertEquals("Metro Water", ((TextView) billPay.findViewById(R.id.bill_pay_to_payee_name)).getText().toString());
        // The amount is the bill's total, not its minimum.
        assertEquals("64.10", ((TextView) billPay.findViewById(R.id.bill_pay_amount_entry)).getText().toString());
        billPay.findViewById(R.id.bill_pay_button).performClick();
        // No date yet: the form asks for the delivery (standard), then the date: the first business date.
        AppHost.runOnce();
        // The first item of the delivery sheet is picked. The date picker then follows, and its
        // minimum is the first business date.
        pickFirstOfSheet();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(picker.getDatePicker().getMinDate());
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runOnce();
        billPay.findViewById(R.id.bill_pay_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server has stored exactly one more payment.
        AppHost.runUntil(() -> server.desk(BillPayDesk.class).getPayments("alice").size() == paymentsBefore + 1);
        JsonObject payment = server.desk(BillPayDesk.class).getPayments("alice").get(paymentsBefore).getAsJsonObject();
        // The payment names the bill it pays, and the server marks that bill as scheduled.
        assertEquals("EB-1", payment.get("billId").getAsString());
        assertEquals("64.10", payment.get("amount").getAsString());
        assertEquals("SCHEDULED", server.desk(EBillDesk.class).getBillStatus("alice", "EB-1"));
    }

    @Test
    public void fileTheUnpaidBillAndViewIt() throws Exception {
        BillPayActivity billPay = BillPayTest.openBillPay("alice", "Orchard-42");
        BillPayManageEBillActivity eBill = openUnpaidBill(billPay);
        // Viewing the bill shows a toast when no app can open it, as in this test environment.
        eBill.findViewById(R.id.ebill_view_bill_button).performClick();
        AppHost.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(eBill.getString(R.string.supported_applications_not_found), ShadowToast.getTextOfLatestToast());

        // Filing asks for confirmation, and the positive button marks the bill filed and paid on
        // the server before the screen finishes.
        eBill.findViewById(R.id.file_ebill_button).performClick();
        AppHost.runOnce();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(eBill::isFinishing);
        assertEquals("FILED_MARKED_PAID", server.desk(EBillDesk.class).getBillStatus("alice", "EB-1"));
    }

    /**
     * Does a linear search over the server's payees and returns null when no id matches, so a
     * missing payee makes the caller's get fail.
     */
    private JsonObject payee(String id) {
        for (com.google.gson.JsonElement payee : server.desk(BillPayDesk.class).getPayees("alice")) {
            if (payee.getAsJsonObject().get("id").getAsString().equals(id)) {
                return payee.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void thePayeeHubShowsTheEBillStateAndOpensItsScreen() throws Exception {
        // The hub is reached through BillPayPayeeTest.openPayee, and the first payee is not
        // enrolled in e-bills.
        View ebill = BillPayPayeeTest.openPayee(0).get().findViewById(R.id.payee_details_ebill_status_container);
        // The container's context is the hub activity. That activity is needed for its string
        // resources and its started intents.
        Activity hub = (Activity) ebill.getContext();
        assertEquals(hub.getString(R.string.bill_pay_payee_status_off_text),
                ((TextView) ebill.findViewById(R.id.status_label)).getText().toString());
        // For a payee not enrolled, the e-bill button starts the enrollment screen.
        ebill.findViewById(R.id.image_button).performClick();
        assertEquals(BillPayEBillEnrollmentActivity.class.getName(), AppHost.next(shadowOf(hub)).getComponent().getClassName());
    }
}
