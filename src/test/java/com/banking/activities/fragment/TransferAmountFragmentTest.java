/*
 * Drives the transfer screen end to end against the stub server's transfer desk, checking both
 * what the screens show and the balances and recipients the desk then holds. Each test logs in and
 * opens the transfer activity from the accounts screen's Transfers item. It then picks the from
 * and to sides from their sheets, enters an amount and answers the dialogs that follow. The
 * helpers poll with AppHost.runUntil, because dialogs, sheet rows and server answers arrive only
 * after queued work has run. Started activities are built by hand from the intents AppHost.next
 * takes, so each test moves from screen to screen itself.
 */
package com.banking.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.AddIntraFIRecipientActivity;
import com.banking.activities.TransferActivity;
import com.banking.activities.TransferDetailActivity;
import com.banking.adapters.TransferRowAdapter;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.session.AppSession;
import com.banking.stubserver.TransferDesk;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** One-time transfers between accounts and to intra-FI recipients, from the menu's Transfers. */
@RunWith(RobolectricTestRunner.class)
public class TransferAmountFragmentTest extends StubServerCase {

    /**
     * Read after each transfer to check the balances and recipient lists the server now holds.
     */
    private TransferDesk desk;
    private TransferActivity activity;
    private AccountDetailActivity accounts;

    @Before
    public void setUp() throws Exception {
        desk = server.desk(TransferDesk.class);
    }

    /**
     * Pausing the accounts screen before the transfer screen is built matches it going behind, so
     * the first test can later resume it as if the user came back.
     */
    private void openTransfers(String user, String password) throws Exception {
        accounts = AppHost.logIn(user, password);
        AppHost.select(accounts, "Transfers");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(accounts);
        // The transfer activity is created from the intent the accounts screen started, so it
        // receives whatever extras the menu put in.
        activity = Robolectric.buildActivity(TransferActivity.class, AppHost.next(shadowOf(accounts))).setup().get();
    }

    /** Opens a row's sheet and taps the row of that title once the sheet lists it. */
    private void choose(int rowId, final String title) throws Exception {
        // The sheet opened by this click is taken as the latest dialog, so nothing else may open a
        // dialog between the click and the lookup.
        activity.findViewById(rowId).performClick();
        final RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The sheet fills its list asynchronously, so the title is polled for until it appears
        // before the row is tapped.
        AppHost.runUntil(() -> row(list, title) != null);
        row(list, title).performClick();
    }

    /**
     * Returns null when no laid-out row carries the title, which lets callers poll with it and
     * also check that a row has gone.
     */
    private static View row(RecyclerView list, String title) {
        // A RecyclerView creates no child views until it is measured and laid out, and Robolectric
        // does not do this on its own. The width is fixed at 480 and the height may grow to 4000,
        // enough for every row of these lists to be laid out as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Compares the row's title view by content, since getText returns a CharSequence and
            // not necessarily a String.
            if (title.contentEquals(((TextView) row.findViewById(R.id.transfer_row_title)).getText())) {
                return row;
            }
        }
        return null;
    }

    private void enterAmountAndTransfer(String amount) throws Exception {
        // The amount row is tapped first so the amount field is active before its text is set.
        activity.findViewById(R.id.tr_amount_row).performClick();
        ((EditText) activity.findViewById(R.id.tfrAmntEditTxt)).setText(amount);
        activity.findViewById(R.id.Btn_TransferAmt).performClick();
    }

    /** Waits for the confirmation (dialog 104) and answers Yes; returns it. */
    private static AlertDialog confirm() throws Exception {
        // The confirmation is told apart from the progress dialog and other alerts by its from
        // field; the loop waits until that dialog is both the latest and showing.
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Txt_DialogFrom) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts the transfer at the server, so callers check balances only
        // after this.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Waits for an alert that is neither the progress nor the confirmation; returns it. */
    private static AlertDialog awaitAlert() throws Exception {
        // Stops waiting only when the latest alert is not the progress dialog and has no from
        // field. That leaves the server's answer, such as a refusal or a payoff question.
        AppHost.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Txt_DialogFrom) == null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aTransferMovesTheMoneyAndTheAccountsShowTheNewBalances() throws Exception {
        openTransfers("alice", "Orchard-42");
        choose(R.id.tr_from_row, "Everyday Checking");
        choose(R.id.tr_to_row, "Savings");
        ((EditText) activity.findViewById(R.id.tr_memo_text)).setText("Rent");
        enterAmountAndTransfer("100.00");

        AlertDialog confirmation = confirm();
        // The confirmation names the accounts as the user knows them.
        assertEquals("Everyday Checking", text(confirmation, R.id.Txt_DialogFrom));
        assertEquals("Savings", text(confirmation, R.id.Txt_DialogTo));
        assertEquals("$100.00", text(confirmation, R.id.Txt_DialogAmount));

        // The receipt is started only after the server accepts the transfer, so taking its intent
        // also shows that the transfer went through.
        Intent receipt = AppHost.next(shadowOf(activity));
        assertEquals(TransferDetailActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("Everyday Checking", receipt.getStringExtra("from Account"));
        // 2350.75 is the 2450.75 that the refusal test expects to stay untouched, less the 100.00
        // sent.
        assertEquals("2350.75", desk.availableBalance("C-1001", "A-1001-1"));
        assertEquals("10300.00", desk.availableBalance("C-1001", "A-1001-2"));

        Robolectric.buildActivity(TransferDetailActivity.class, receipt).setup();
        // Building the receipt refreshes the account details held in the session; the test waits
        // until the first account's available balance there shows the transfer.
        AppHost.runUntil(() -> "2350.75".equals(((AccountDetailsDataContainer) AppSession.getInstance()
                .getDataContainer(AccountDetailsDataContainer.class.getName())).getList().get(0).getAvailableBalance()));
        // Back from the receipt, the accounts screen is in front again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(accounts);
        // One pass of queued work lets the resumed accounts screen rebind its list from the
        // refreshed data.
        AppHost.runOnce();
        RecyclerView list = (RecyclerView) accounts.findViewById(R.id.account_list);
        assertEquals("*4567  Current balance: $2,410.25", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.account_number_text)).getText().toString());
    }

    @Test
    public void aTooSmallAmountIsStoppedHereAndTooLargeOneRefusedByTheServer() throws Exception {
        openTransfers("alice", "Orchard-42");
        choose(R.id.tr_from_row, "Everyday Checking");
        choose(R.id.tr_to_row, "Savings");
        // An amount of 0 is refused on the screen with the minimum amount in the message, and no
        // confirmation is answered before the check.
        enterAmountAndTransfer("0");
        AlertDialog minimum = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Invalid_ammount_filled, "$0.01"), shadowOf(minimum).getMessage().toString());

        // 5000.00 passes the screen's check, so the confirmation appears and the server refuses
        // the transfer.
        enterAmountAndTransfer("5000.00");
        confirm();
        assertEquals("The available balance of Checking is too low for this transfer.",
                shadowOf(awaitAlert()).getMessage().toString());
        // After the refusal the transfer button is enabled again and the checking balance keeps
        // its earlier value.
        assertTrue(activity.findViewById(R.id.Btn_TransferAmt).isEnabled());
        assertEquals("2450.75", desk.availableBalance("C-1001", "A-1001-1"));
    }

    @Test
    public void aTransferToARecipientGoesToTheirAccount() throws Exception {
        openTransfers("alice", "Orchard-42");
        choose(R.id.tr_from_row, "Everyday Checking");
        choose(R.id.tr_to_row, "Owen");
        // Choosing a recipient as the to side fills the recipient line with that name.
        assertEquals("Owen", ((TextView) activity.findViewById(R.id.tr_to_recipient_line)).getText().toString());
        enterAmountAndTransfer("50.00");
        assertEquals("Owen", text(confirm(), R.id.Txt_DialogTo));

        AppHost.next(shadowOf(activity));
        // 2400.75 is 2450.75 less the 50.00 sent, and the amount reaches the recipient's account
        // at the other customer.
        assertEquals("2400.75", desk.availableBalance("C-1001", "A-1001-1"));
        assertEquals("865.40", desk.availableBalance("C-1002", "A-1002-1"));
    }

    @Test
    public void aRecipientIsAddedAndRemoved() throws Exception {
        openTransfers("alice", "Orchard-42");
        choose(R.id.tr_to_row, "Add a recipient");
        // The add form is started for a result, so its outcome must be delivered back to this
        // activity by hand below.
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity form = Robolectric.buildActivity(AddIntraFIRecipientActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.recipient_nickname)).setText("Tess");
        ((EditText) form.findViewById(R.id.recipient_account_number)).setText("0007000111");
        ((EditText) form.findViewById(R.id.recipient_last_name)).setText("Transfer");
        form.findViewById(R.id.recipient_add_button).performClick();
        // Robolectric does not return results between activities built separately, so the form's
        // result code and intent are passed to the transfer activity here.
        shadowOf(activity).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        // The new recipient is chosen as the to side.
        AppHost.runUntil(() -> "Tess".contentEquals(((TextView) activity.findViewById(R.id.tr_to_recipient_line)).getText()));
        // The desk lists recipients as nickname and account joined by a colon, with the new one
        // after the existing one.
        assertEquals(Arrays.asList("Owen:A-1002-1", "Tess:A-1008-1"), desk.recipients("C-1001"));

        // A swipe far enough opens the row's remove control; Remove is confirmed.
        activity.findViewById(R.id.tr_to_row).performClick();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, "Tess"));
        TransferAmountFragment screen = (TransferAmountFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Reports a swipe of 150 pixels to the screen and then tells the adapter the row was
        // swiped left. Together these stand in for an ItemTouchHelper gesture that opens the row's
        // remove control.
        screen.onSwipeProgress(holder, 150f, ItemTouchHelper.ACTION_STATE_SWIPE);
        ((TransferRowAdapter) list.getAdapter()).onItemSwiped(holder, ItemTouchHelper.LEFT);
        AppHost.runOnce();
        // The other row's height is taken before the removal so the test can check that removing
        // one row does not change the height of the rows left.
        int height = row(list, "Owen").getHeight();
        row(list, "Tess").findViewById(R.id.transfer_row_remove).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Tess from your recipients?", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for both the server removal and the row disappearing from the sheet, since these
        // happen at different times.
        AppHost.runUntil(() -> desk.recipients("C-1001").size() == 1 && row(list, "Tess") == null);
        assertEquals(Arrays.asList("Owen:A-1002-1"), desk.recipients("C-1001"));
        // The rows left after the removal keep their height: every one of them is laid out.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        assertEquals(height, row(list, "Owen").getHeight());
        // The removed recipient was the chosen to side, so the recipient line is hidden
        // afterwards.
        assertFalse(activity.findViewById(R.id.tr_to_recipient_layout).isShown());
    }

    @Test
    public void aLoanPayoffTransfersTheAmountTheServerGives() throws Exception {
        openTransfers("tess", "Ledger-31");
        choose(R.id.tr_from_row, "Checking");
        choose(R.id.tr_to_row, "Auto Loan");
        activity.findViewById(R.id.tr_transfer_type).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Position 1 of the transfer type list is the payoff type, as the next assertion checks.
        shadowOf(types).performItemClick(1);
        assertEquals("Payoff", ((TextView) activity.findViewById(R.id.tr_transfer_type_input)).getText().toString());
        enterAmountAndTransfer("100.00");
        confirm();

        // The payoff test answers 5251.18; the user is asked to transfer that amount instead.
        AlertDialog question = awaitAlert();
        // The server answers a payoff with its own amount, and the question names both the entered
        // amount and the one from the server.
        assertEquals(activity.getString(R.string.payoff_confirmation_message, "$100.00", "$5,251.18"),
                shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppHost.next(shadowOf(activity));
        // The checking balance is checked once the server's amount has been accepted and the
        // receipt started.
        assertEquals("2748.82", desk.availableBalance("C-1008", "A-1008-1"));
    }
}
