/*
 * Drives the bill pay payee hub end to end against the stub server's bill pay desk. The tests
 * cover editing and deleting a payee, the address validation and the map link, and the payee's
 * payment list, with one payment edited and another cancelled. setUp and tearDown go through
 * BillPayTest, whose newBus and closeAll calls bracket every test. Activities are built from the
 * intents the previous screen started, and results are handed back with receiveResult, because
 * Robolectric does not route them between separately built activities. The server's state is read
 * back through the desk by id so the tests can check what was really saved.
 */
package com.banking.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.BillPayActivity;
import com.banking.activities.BillPayEditPayeeDetailsActivity;
import com.banking.activities.BillPayEditPaymentActivity;
import com.banking.activities.BillPayPayeeHistoryActivity;
import com.banking.activities.BillPayPayeeOptionsActivity;
import com.banking.activities.BillPayPaymentDetailsActivity;
import com.banking.model.datacontainer.BusinessDateDataContainer;
import com.banking.session.AppSession;
import com.banking.stubserver.BillPayDesk;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The payee hub from the payee list: editing the payee, its payments, their details, editing and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class BillPayPayeeTest extends StubServerCase {

    @Before
    public void setUp() throws Exception {
        BillPayTest.newBus();
    }

    @After
    public void tearDown() {
        BillPayTest.closeAll();
    }

    /** Opens Pay Bills and, from its payee list, the hub of the payee at that position. */
    static ActivityController<BillPayPayeeOptionsActivity> openPayee(int position) throws Exception {
        BillPayActivity billPay = BillPayTest.openBillPay("alice", "Orchard-42");
        ListView payees = (ListView) billPay.findViewById(R.id.existing_payee_list);
        // The payee list's adapter is set asynchronously, so the row cannot be clicked before it
        // exists.
        AppHost.runUntil(() -> payees.getAdapter() != null);
        shadowOf(payees).performItemClick(position);
        ActivityController<BillPayPayeeOptionsActivity> hub = BillPayTest.opened(Robolectric.buildActivity(
                BillPayPayeeOptionsActivity.class, AppHost.next(shadowOf(billPay)))).setup();
        RecyclerView history = (RecyclerView) hub.get().findViewById(R.id.payment_history_list);
        View noHistory = hub.get().findViewById(R.id.no_payment_history_layout);
        AppHost.runUntil(() -> history.getAdapter() != null || noHistory.getVisibility() == View.VISIBLE);
        return hub;
    }

    /**
     * Checks that the intent names the expected activity before building it, so a wrong screen
     * fails here rather than with a cast or lookup error.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return BillPayTest.opened(Robolectric.buildActivity(type, intent)).setup().get();
    }

    /**
     * Scans the desk's payees for the given id and fails the test with an AssertionError when none
     * matches, rather than returning null.
     */
    private JsonObject payeeAtServer(String id) {
        for (JsonElement payee : server.desk(BillPayDesk.class).getPayees("alice")) {
            if (id.equals(payee.getAsJsonObject().get("id").getAsString())) {
                return payee.getAsJsonObject();
            }
        }
        throw new AssertionError("no payee " + id);
    }

    private JsonObject paymentAtServer(String id) {
        for (JsonElement payment : server.desk(BillPayDesk.class).getPayments("alice")) {
            if (id.equals(payment.getAsJsonObject().get("id").getAsString())) {
                return payment.getAsJsonObject();
            }
        }
        throw new AssertionError("no payment " + id);
    }

    /** Taps the row of the hub's payment list at that position; the payment's details open. */
    private static ActivityController<BillPayPaymentDetailsActivity> openPayment(
            ActivityController<BillPayPayeeOptionsActivity> hub, int position) throws Exception {
        RecyclerView history = (RecyclerView) hub.get().findViewById(R.id.payment_history_list);
        // The height is left unspecified so every row of the list is laid out; without a layout
        // findViewHolderForAdapterPosition would find no holder.
        history.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        history.layout(0, 0, 480, history.getMeasuredHeight());
        history.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent details = AppHost.next(shadowOf(hub.get()));
        // The hub is paused and stopped as it would be behind the details screen, so a later
        // restart and resume in the tests run its return path.
        hub.pause().stop();
        assertEquals(BillPayPaymentDetailsActivity.class.getName(), details.getComponent().getClassName());
        return BillPayTest.opened(Robolectric.buildActivity(BillPayPaymentDetailsActivity.class, details)).setup();
    }

    /** Chooses the screen's own menu item, as the host's menu hands it on. */
    private static void chooseMenuItem(Activity activity, int itemId) {
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                shadowOf(activity).getOptionsMenu().findItem(itemId));
    }

    private static String rowValue(Activity activity, int rowId) {
        // Each details row holds its value in a bpd_row_value view, so the row is found first and
        // the value inside it.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.bpd_row_value)).getText().toString();
    }

    @Test
    public void editAPayeeAndSeeTheChangeAtTheServer() throws Exception {
        ActivityController<BillPayPayeeOptionsActivity> hub = openPayee(0);
        assertEquals("Electric", ((TextView) hub.get().findViewById(R.id.payee_name_title)).getText().toString());
        // The nickname is changed in the editor, then checked both at the server and in the hub's
        // title.
        editPayee(hub, R.id.edit_payee_nickname_editText, "Power");
        assertEquals("Power", payeeAtServer("PY-1").get("nickname").getAsString());
        assertEquals("Power", ((TextView) hub.get().findViewById(R.id.payee_name_title)).getText().toString());
    }

    /** Edits one field of the payee in its editor, saves, and hands the result back to the hub. */
    private static void editPayee(ActivityController<BillPayPayeeOptionsActivity> hub, int fieldId, String text) throws Exception {
        chooseMenuItem(hub.get(), R.id.payee_options_edit_item);
        Intent edit = AppHost.next(shadowOf(hub.get()));
        BillPayEditPayeeDetailsActivity editor = open(BillPayEditPayeeDetailsActivity.class, edit);
        ((EditText) editor.findViewById(fieldId)).setText(text);
        editor.findViewById(R.id.edit_payee_fab_btn).performClick();
        // The editor finishes only after its save completes, so its result intent is read after
        // that.
        AppHost.runUntil(editor::isFinishing);
        shadowOf(hub.get()).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    @Test
    public void deleteAPayeeAndItsScheduledPaymentsAtTheServer() throws Exception {
        // The payee at position 1 has a scheduled payment, PM-905, which the server marks
        // cancelled when the payee is deleted.
        ActivityController<BillPayPayeeOptionsActivity> hub = openPayee(1);
        chooseMenuItem(hub.get(), R.id.payee_options_delete_item);
        AppHost.runOnce();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete the hub finishes and starts the Pay Bills screen again, and only one
        // payee is left at the server.
        AppHost.runUntil(hub.get()::isFinishing);
        assertEquals(BillPayActivity.class.getName(), AppHost.next(shadowOf(hub.get())).getComponent().getClassName());
        assertEquals(1, server.desk(BillPayDesk.class).getPayees("alice").size());
        assertEquals("CANCELLED", paymentAtServer("PM-905").get("status").getAsString());
    }

    @Test
    public void anAddressWithAMissingNameOrABadZipIsRefused() throws Exception {
        ActivityController<BillPayPayeeOptionsActivity> hub = openPayee(1);
        hub.get().findViewById(R.id.payee_details_address_layout).performClick();
        // Tapping the address opens a map with a geo URI that searches for the street address.
        assertTrue(AppHost.next(shadowOf(hub.get())).getData().toString().startsWith("geo:0,0?q=100 Main Street"));
        chooseMenuItem(hub.get(), R.id.payee_options_edit_item);
        BillPayEditPayeeDetailsActivity editor = open(BillPayEditPayeeDetailsActivity.class, AppHost.next(shadowOf(hub.get())));
        ((EditText) editor.findViewById(R.id.edit_payee_name_editText)).setText("");
        ((EditText) editor.findViewById(R.id.edit_payee_address_zip_editText)).setText("455");
        editor.findViewById(R.id.edit_payee_fab_btn).performClick();
        AppHost.runOnce();

        // An empty name is reported first; the zip is checked only after the name is filled in
        // again.
        assertEquals(editor.getString(R.string.bill_pay_edit_payee_field_is_required),
                String.valueOf(((TextInputLayout) editor.findViewById(R.id.edit_payee_name_layout)).getError()));
        ((EditText) editor.findViewById(R.id.edit_payee_name_editText)).setText("Metro Water");
        editor.findViewById(R.id.edit_payee_fab_btn).performClick();
        AppHost.runOnce();
        assertEquals(editor.getString(R.string.bill_pay_edit_payee_address_invalid_zip),
                String.valueOf(((TextInputLayout) editor.findViewById(R.id.edit_payee_address_zip_layout)).getError()));
        // Both refusals keep the editor open and leave the zip saved at the server unchanged.
        assertTrue(!editor.isFinishing());
        assertEquals("45501", payeeAtServer("PY-2").getAsJsonObject("address").get("postalCode").getAsString());
    }

    @Test
    public void theMapIsAskedForTheWholeAddressWithItsUnitNumber() throws Exception {
        ActivityController<BillPayPayeeOptionsActivity> hub = openPayee(1);
        editPayee(hub, R.id.edit_payee_address1_editText, "100 Main Street #4");

        hub.get().findViewById(R.id.payee_details_address_layout).performClick();
        Uri map = AppHost.next(shadowOf(hub.get())).getData();
        // A '#' in the unit number would otherwise start a URI fragment and cut off the rest of
        // the address, so the URI must have no fragment. The query must hold the street with its
        // unit, a line break and the city.
        assertNull(map.getFragment());
        assertTrue(map.getSchemeSpecificPart(), map.getSchemeSpecificPart().startsWith("0,0?q=100 Main Street #4\nSpringfield"));
    }

    @Test
    public void thePayeesPaymentsListEditOneAndCancelAnother() throws Exception {
        ActivityController<BillPayPayeeOptionsActivity> hub = openPayee(1);
        RecyclerView recent = (RecyclerView) hub.get().findViewById(R.id.payment_history_list);
        // The hub shows the payee's 3 most recent payments, and View All lists all 5 of them.
        assertEquals(3, recent.getAdapter().getItemCount());
        hub.get().findViewById(R.id.payment_view_all).performClick();
        BillPayPayeeHistoryActivity all = open(BillPayPayeeHistoryActivity.class, AppHost.next(shadowOf(hub.get())));
        RecyclerView history = (RecyclerView) all.findViewById(R.id.history_list);
        AppHost.runUntil(() -> history.getAdapter() != null);
        assertEquals(5, history.getAdapter().getItemCount());

        // The latest payment, scheduled: its amount is changed.
        ActivityController<BillPayPaymentDetailsActivity> latest = openPayment(hub, 0);
        BillPayPaymentDetailsActivity details = latest.get();
        assertEquals("$48.00", rowValue(details, R.id.payment_amount_layout));
        details.findViewById(R.id.edit_payment_btn).performClick();
        Intent edit = AppHost.next(shadowOf(details));
        BillPayEditPaymentActivity editor = open(BillPayEditPaymentActivity.class, edit);
        // The editor is usable only once its update button is shown, the session holds the
        // business date and the amount field is prefilled from the payment.
        AppHost.runUntil(() -> editor.findViewById(R.id.update_payment_btn).getVisibility() == View.VISIBLE
                && AppSession.getInstance().getDataContainer(BusinessDateDataContainer.class.getName()) != null
                && ((EditText) editor.findViewById(R.id.bill_pay_amount_entry)).length() > 0);
        // The update button stays disabled until something is changed, so it is checked before the
        // new amount is entered.
        assertTrue(!editor.findViewById(R.id.update_payment_btn).isEnabled());
        ((EditText) editor.findViewById(R.id.bill_pay_amount_entry)).setText("50.00");
        editor.findViewById(R.id.update_payment_btn).performClick();
        // The update asks for confirmation, and the positive button sends the change to the
        // server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(editor::isFinishing);
        assertEquals("50.00", paymentAtServer("PM-905").get("amount").getAsString());
        // Handing the editor's result back makes the details screen show the new amount without
        // being opened again.
        shadowOf(details).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("$50.00", rowValue(details, R.id.payment_amount_layout));

        // The one before it is cancelled.
        latest.pause().stop().destroy();
        hub.restart().resume();
        BillPayPaymentDetailsActivity other = openPayment(hub, 1).get();
        other.findViewById(R.id.bill_pay_details_cancel_button).performClick();
        AppHost.runOnce();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(other::isFinishing);
        // Cancelling PM-904 leaves the edited PM-905 still scheduled.
        assertEquals("CANCELLED", paymentAtServer("PM-904").get("status").getAsString());
        assertEquals("SCHEDULED", paymentAtServer("PM-905").get("status").getAsString());
    }
}
