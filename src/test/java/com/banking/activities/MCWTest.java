/*
 * Tests Mobile Cash withdrawal against the stub server. Each test logs the test user in, picks
 * Mobile Cash from the accounts menu and builds MCWActivity from the intent that starts. The
 * stub's MCWDesk keeps the withdrawals staged for each customer, and the tests read it to prove
 * whether a withdrawal was sent. The screen's controller is kept in a field so tearDown can pause,
 * stop and destroy it after every test, while alertAfter and messageTitles wrap the wait-then-read
 * steps for dialogs and for the messages list.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.model.datacontainer.common.BaseMessage;
import com.banking.stubserver.MCWDesk;
import com.banking.utils.MobileCashUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Mobile cash withdrawal: stage one, the server's refusal, the amount checks. */
@RunWith(RobolectricTestRunner.class)
public class MCWTest extends StubServerCase {

    /**
     * Set by openMobileCash; it stays null in a test that never opens the screen, which tearDown
     * checks.
     */
    private ActivityController<MCWActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            // Destroying the screen is how it leaves the event bus; JUnit runs @After even when a
            // test fails, so a failed test's screen is destroyed too.
            screen.pause().stop().destroy();
        }
    }

    /** Logs alice in and opens Mobile Cash; the screen leaves the app's event bus when the test ends. */
    private MCWActivity openMobileCash() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        AppHost.select(accounts, "Mobile Cash");
        screen = Robolectric.buildActivity(MCWActivity.class, AppHost.next(shadowOf(accounts))).setup();
        return screen.get();
    }

    private static String alertAfter(Runnable action) throws Exception {
        // The dialog shown before the action is kept so that the wait ends only on a different
        // one, and no dialog left from earlier steps is read.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the messages from the menu and gives the titles of the messages it lists. */
    private static List<String> messageTitles(MCWActivity mcw) throws Exception {
        // Picks the navigation-center item from the Mobile Cash menu and builds the messages
        // screen from the intent that starts.
        AppHost.select(mcw, mcw.getString(R.string.navigation_center));
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, AppHost.next(shadowOf(mcw))).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.listNotificationList);
        // Messages load after setup, so the wait ends once the list has an adapter with at least
        // one row.
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each title is the message's notification category, read from the adapter item cast
            // to BaseMessage.
            titles.add(((BaseMessage) list.getAdapter().getItem(i)).getNotificationCategory());
        }
        return titles;
    }

    @Test
    public void stageAWithdrawal() throws Exception {
        MCWActivity mcw = openMobileCash();
        // The checking account is selected when the screen opens.
        assertEquals("Everyday Checking", ((TextView) mcw.findViewById(R.id.account_name_top_line)).getText().toString());
        // The fixed $40 amount is chosen and confirmed.
        mcw.findViewById(R.id.dollar40).performClick();
        mcw.findViewById(R.id.mcw_confirm).performClick();

        TextView status = (TextView) mcw.findViewById(R.id.mcw_status);
        AppHost.runUntil(() -> status.getText().toString().contains("ready"));
        // The desk holds exactly one withdrawal for customer C-1001, on account A-1001-1 for
        // 40.00, and the app keeps its id as the pending one.
        JsonArray withdrawals = server.desk(MCWDesk.class).getWithdrawals("C-1001");
        assertEquals(1, withdrawals.size());
        JsonObject staged = withdrawals.get(0).getAsJsonObject();
        assertEquals("A-1001-1", staged.get("accountId").getAsString());
        assertEquals("40.00", staged.get("amount").getAsString());
        assertTrue(status.getText().toString().contains("$40.00"));
        assertTrue(MobileCashUtils.hasPendingMcwTransaction());
        assertEquals(staged.get("id").getAsString(), MobileCashUtils.getPendingMcwId());
        // The accounts are loaded again, with the withdrawal held on the checking account.
        AppHost.runUntil(() -> MobileCashUtils.findAccountByIdentifier("A-1001-1") != null
                && "2410.75".equals(MobileCashUtils.findAccountByIdentifier("A-1001-1").getAvailableBalance()));

        // The messages list shows it as pending until it expires, two days on.
        String pending = mcw.getString(R.string.notification_center_mcw_pending_title);
        // The pending title is listed while the stored timeout lies ahead.
        assertTrue(messageTitles(mcw).contains(pending));
        // Setting the stored timeout one millisecond in the past makes the withdrawal count as
        // expired, so its title leaves the list and no pending transaction remains.
        MobileCashUtils.getMcwPreferences().putLong("KEY_MCW_STAGED_TRANS_TIMEOUT", System.currentTimeMillis() - 1);
        assertFalse(messageTitles(mcw).contains(pending));
        assertFalse(MobileCashUtils.hasPendingMcwTransaction());
    }

    @Test
    public void anAccountTheServerRefusesShowsTheBadRequestError() throws Exception {
        MCWActivity mcw = openMobileCash();
        // The account selector opens a list dialog, and item 1 is Savings, an account the server
        // refuses for Mobile Cash.
        mcw.findViewById(R.id.account_selector).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Savings", ((TextView) mcw.findViewById(R.id.account_name_top_line)).getText().toString());
        mcw.findViewById(R.id.dollar40).performClick();

        // The refusal shows the app's bad-request string, and the desk stays empty.
        assertEquals(mcw.getString(R.string.mcw_initiate_bad_request_error),
                alertAfter(() -> mcw.findViewById(R.id.mcw_confirm).performClick()));
        assertEquals(0, server.desk(MCWDesk.class).getWithdrawals("C-1001").size());
    }

    @Test
    public void zeroAndAnAmountOverTheMaximumAreRefused() throws Exception {
        MCWActivity mcw = openMobileCash();
        // Confirming with no amount chosen is refused on the screen with the zero-amount string.
        assertEquals(mcw.getString(R.string.mcw_amount_zero),
                alertAfter(() -> mcw.findViewById(R.id.mcw_confirm).performClick()));

        // The other-amount row opens an edit field, and the done action takes the typed 600.
        mcw.findViewById(R.id.mcw_amnt_row).performClick();
        EditText other = (EditText) mcw.findViewById(R.id.mcw_amnt_edit);
        other.setText("600");
        other.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 600 is over the 500.00 maximum, so the message states the limit; in neither case does
        // anything reach the desk.
        assertEquals("The most you can withdraw is $500.00.",
                alertAfter(() -> mcw.findViewById(R.id.mcw_confirm).performClick()));
        assertEquals(0, server.desk(MCWDesk.class).getWithdrawals("C-1001").size());
    }
}
