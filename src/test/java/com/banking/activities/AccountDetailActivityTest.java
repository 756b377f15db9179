/*
 * Checks the accounts screen against a session that already holds accounts, with no server
 * involved. Before each test, the accounts part of a login reply is parsed from XML into the
 * session, and after each test the session is reset. Each test opens the screen with a loading
 * dialog requested and drains the main looper. It then reads the list's rows by adapter position.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.banking.R;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.session.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;
import org.simpleframework.xml.core.Persister;


@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest {

    /** The accounts part of a login reply, as the server sends it. */
    private static final String ACCOUNTS_XML = "<Accounts>"
            + account("1", "CHECKING", "DEPOSIT", "Everyday Checking", "Bills", "*1234", "100.00")
            + account("2", "SAVINGS", "DEPOSIT", "Savings", "", "*5678", "2500.50")
            + account("3", "", "LOAN", "Car Loan", "", "*9012", "7.00")
            + "</Accounts>";

    /**
     * Builds one account element with every field the test reads. The summary display flag is
     * always true, and the number is written twice: once as the display number and once as the
     * nested display value. An empty type or nickname gives an empty element, not a missing one.
     */
    private static String account(String id, String type, String category, String description,
                                  String nickName, String number, String balance) {
        return "<account><id>" + id + "</id><accountType>" + type + "</accountType><category>" + category
                + "</category><description>" + description + "</description><nickName>" + nickName
                + "</nickName><displayAccountNumber>" + number + "</displayAccountNumber>"
                + "<currentBalance>" + balance + "</currentBalance><displayFlag><summary>true</summary></displayFlag>"
                + "<accountNumber><displayValue>" + number + "</displayValue></accountNumber></account>";
    }

    /**
     * Runs before the screen is built, so its creation already finds the accounts in the session.
     * The false argument makes the read non-strict, so elements the container does not map are
     * skipped rather than failing the parse.
     */
    @Before
    public void logIn() throws Exception {
        // Kept the way NetworkService keeps the data container of a reply.
        AppSession.getInstance().put(new Persister().read(AccountDetailsDataContainer.class, ACCOUNTS_XML, false));
    }

    /**
     * Resetting drops the container put in by logIn, so no test sees another test's accounts.
     */
    @After
    public void logOut() {
        AppSession.getInstance().reset();
    }

    /**
     * Asks for the loading dialog so the test can check that it is gone afterwards. Idling the
     * main looper runs what the screen posted during setup before any row is read.
     */
    private static AccountDetailActivity open() {
        Intent intent = new Intent().putExtra("SHOW_LOADING_DIALOG", true);
        AccountDetailActivity activity = Robolectric.buildActivity(AccountDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Joins a bound row's name text and number text with one space.
     * findViewHolderForAdapterPosition gives no holder for a row that is not laid out, so this
     * reads only rows that setup has laid out.
     */
    private static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.account_name_text)).getText() + " "
                + ((TextView) row.findViewById(R.id.account_number_text)).getText();
    }

    @Test
    public void listsTheAccountsOfTheLoginReply() {
        RecyclerView list = (RecyclerView) open().findViewById(R.id.account_list);

        // All three accounts count, including the loan whose empty type the view model cannot
        // convert.
        assertEquals(3, list.getAdapter().getItemCount());
        // Named by the view model, the nickname before the description, with the balance it
        // labels; an account it cannot convert (no account type) is still listed, under its own
        // name and number.
        assertEquals("Bills *1234  Current balance: $100.00", row(list, 0));
        // The nickname is empty here, so the description names the row. The balance 2500.50 from
        // the XML is shown grouped and with a dollar sign, as $2,500.50.
        assertEquals("Savings *5678  Current balance: $2,500.50", row(list, 1));
        // The unconverted loan has no balance label, so its text ends at the number.
        assertEquals("Car Loan *9012", row(list, 2));
        // The accounts screen is no sorting list: no drag handle, no quick-balance switch.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, first.findViewById(R.id.account_drag_handle).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.account_enabled_switch).getVisibility());
        // The dialog requested in open exists but is no longer showing once the list is up.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }
}
