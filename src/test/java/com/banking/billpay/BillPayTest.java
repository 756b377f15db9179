package com.banking.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.BillPayActivity;
import com.banking.activities.BillPayConfirmationActivity;
import com.banking.session.AppSession;
import com.banking.stubserver.BillPayDesk;
import com.banking.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Bill pay from the menu: paying a bill, the form's checks, payees and registration. */
@RunWith(RobolectricTestRunner.class)
public class BillPayTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        AppSession.getInstance().reset();
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        AppSession.getInstance().reset();
    }

    /** Logs the user in and opens Pay Bills, once its data has loaded. */
    static BillPayActivity openBillPay(String user, String password) throws Exception {
        AccountDetailActivity accounts = AppHost.logIn(user, password);
        AppHost.select(accounts, "Pay Bills");
        BillPayActivity billPay = Robolectric.buildActivity(BillPayActivity.class, AppHost.next(shadowOf(accounts))).setup().get();
        AppHost.runUntil(() -> billPay.findViewById(R.id.bill_pay_to_row) != null
                || billPay.findViewById(R.id.billpay_registration_view) != null);
        return billPay;
    }

    /** Taps the row of the form and picks the item at that position from the sheet it opens. */
    private static void pick(BillPayActivity billPay, int rowId, int position) throws Exception {
        billPay.findViewById(rowId).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_list);
        shadowOf(list).performItemClick(position);
        AppHost.runOnce();
    }

    /** Picks the first business date the server gave for the payee. */
    private static void pickFirstDate(BillPayActivity billPay) throws Exception {
        billPay.findViewById(R.id.bill_pay_date_row).performClick();
        AppHost.runOnce();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(picker.getDatePicker().getMinDate());
        picker.updateDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runOnce();
    }

    @Test
    public void payABillAndSeeItScheduled() throws Exception {
        BillPayActivity billPay = openBillPay("alice", "Orchard-42");
        pick(billPay, R.id.bill_pay_to_row, 0);
        AppHost.runUntil(() -> AppSession.getInstance().getDataContainer(
                com.banking.model.datacontainer.billpay.ExpeditedPaymentOptionsDataContainer.class.getName()) != null);
        pickFirstDate(billPay);
        billPay.findViewById(R.id.bill_pay_amount_row).performClick();
        ((android.widget.EditText) billPay.findViewById(R.id.bill_pay_amount_entry)).setText("25.00");
        ((android.widget.EditText) billPay.findViewById(R.id.bill_pay_memo_entry)).setText("June bill");
        billPay.findViewById(R.id.bill_pay_button).performClick();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Electric", ((android.widget.TextView) confirm.findViewById(R.id.bill_pay_dialog_to_payee_name)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent confirmation = AppHost.next(shadowOf(billPay));
        assertEquals(BillPayConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("25.00", confirmation.getStringExtra("bill amount"));
        JsonObject payment = server.desk(BillPayDesk.class).getPayments("alice").get(0).getAsJsonObject();
        assertEquals("PY-1", payment.get("payeeId").getAsString());
        assertEquals("A-1001-1", payment.get("fundingAccountId").getAsString());
        assertEquals("25.00", payment.get("amount").getAsString());
        assertEquals("June bill", payment.get("memo").getAsString());
        assertEquals("SCHEDULED", payment.get("status").getAsString());
    }
}
