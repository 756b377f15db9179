/*
 * Exercises an account's transaction history against the stub server's HistoryDesk: tests log in,
 * open an account from the accounts list and wait until the history fragment's sticky-header list
 * holds a given number of rows. The helpers read rows and headers by asking the adapter to build
 * each view, so they see the text the list would show without it being on screen. Paging is driven
 * by scrolling the wrapped ListView to its end, and failures are played by switching the desk's
 * availability off and on, with the error alerts picked out of the shown dialogs.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.fragment.TransactionHistoryFragment;
import com.banking.stubserver.HistoryDesk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** An account's history: its pages of transactions, the search over them and the check images. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends StubServerCase {

    /** Taps the account at that place of the accounts screen and waits for its history's rows. */
    private static TransactionHistoryFragment open(AccountDetailActivity accounts, int position, int rows) throws Exception {
        RecyclerView list = (RecyclerView) accounts.findViewById(R.id.account_list);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // position must be an account currently on the list.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling the main looper lets the fragment transaction commit before the fragment is
        // looked up in content_frame.
        shadowOf(Looper.getMainLooper()).idle();
        final TransactionHistoryFragment history = (TransactionHistoryFragment) accounts.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        waitForRows(history.historyList, rows);
        return history;
    }

    /**
     * Waits until the adapter exists and reports exactly rows items. The AssertionError from
     * AppHost.runUntil is rethrown with the count actually reached, or null when no adapter was
     * set, keeping the original as its cause.
     */
    private static void waitForRows(final StickyListHeadersListView list, final int rows) throws Exception {
        try {
            AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        } catch (AssertionError e) {
            throw new AssertionError("rows: " + (list.getAdapter() == null ? null : list.getAdapter().getCount()), e);
        }
    }

    /** Scrolls the list down to its end, as a finger would. */
    private static void scrollToEnd(StickyListHeadersListView list) throws Exception {
        ListView rows = list.getWrappedList();
        // At most 20 steps of one list height each, stopping once the last item is visible; the
        // cap stops a list that never reaches its end from looping for ever, and runOnce after
        // each step lets the scroll and any page load it triggers proceed.
        for (int i = 0; i < 20 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
            rows.scrollListBy(rows.getHeight());
            AppHost.runOnce();
        }
    }

    /** The row's description, amount and running balance as the list shows them. */
    private static String row(StickyListHeadersListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so the result does not depend on
        // which rows are on screen.
        View row = ((ListAdapter) list.getAdapter()).getView(position, null, list.getWrappedList());
        TextView balance = (TextView) row.findViewById(R.id.txt_balanceView);
        // The balance is appended only when its view is VISIBLE; pending rows hide it, which is
        // why row 0 reads "Corner Coffee -$4.75" with no third part.
        return ((TextView) row.findViewById(R.id.txt_description)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_amount)).getText()
                + (balance.getVisibility() == View.VISIBLE ? " " + balance.getText() : "");
    }

    private static String header(StickyListHeadersListView list, int position) {
        // Builds the sticky header of the section holding this row, so rows under the same date
        // return the same text.
        View header = list.getAdapter().getHeaderView(position, null, list.getWrappedList());
        return ((TextView) header.findViewById(R.id.account_info_header)).getText().toString();
    }

    /**
     * Returns the first row whose text starts with rowStart, scanning the adapter's current items
     * in order; a missing row fails the test instead of returning -1.
     */
    private static int indexOf(StickyListHeadersListView list, String rowStart) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).startsWith(rowStart)) {
                return i;
            }
        }
        throw new AssertionError("no row " + rowStart);
    }

    @Test
    public void anAccountShowsItsTransactionsAndPagesBack() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        TransactionHistoryFragment history = open(accounts, 0, 15);
        StickyListHeadersListView list = history.historyList;

        assertEquals("Everyday Checking *4567", ((TextView) history.headerView.findViewById(R.id.account_name)).getText());
        assertEquals("$2,510.25", ((TextView) history.headerView.findViewById(R.id.account_current_balance_value)).getText());
        // The transfer button on the history screen starts TransferActivity from the hosting
        // accounts activity.
        history.getView().findViewById(R.id.pay_transfer_money_btn).performClick();
        assertEquals(TransferActivity.class.getName(), AppHost.next(shadowOf(accounts)).getComponent().getClassName());
        // Pending first, then the posted ones newest first under their dates, each with the
        // balance after it.
        assertEquals("Corner Coffee -$4.75", row(list, 0));
        assertEquals("Pending", header(list, 0));
        // Balances run from older to newer rows: 722.39 after the check plus 1,850.00 gives
        // 2,572.39 after the deposit, minus 62.14 for Green Market gives 2,510.25, the account's
        // current balance.
        assertEquals("Green Market -$62.14 $2,510.25", row(list, 2));
        // 86400000 ms is one day, so the header over row 2 must be yesterday's date in the EEE,
        // MMM d pattern.
        assertEquals(new SimpleDateFormat("EEE, MMM d", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L)),
                header(list, 2));
        assertEquals("Payroll Deposit / Acme Corp $1,850.00 $2,572.39", row(list, 3));
        assertEquals("Check #1042 Check -$120.00 $722.39", row(list, 4));

        // Scrolling to the end asks for the 30 days before and merges them.
        scrollToEnd(list);
        // 19 rows means the next page added 4 rows to the first 15.
        waitForRows(list, 19);
        assertEquals("Corner Coffee -$4.75", row(list, 0));
        // Balances carry across the page boundary: rent leaves 445.83 on row 16, and 445.83 plus
        // the 1,850.00 deposit gives 2,295.83 on row 15.
        assertEquals("Payroll Deposit / Acme Corp $1,850.00 $2,295.83", row(list, 15));
        assertEquals("Rent / Monthly rent -$1,200.00 $445.83", row(list, 16));

        // An account without transactions says so once its 180 days are asked for.
        accounts.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back returns to the accounts list; opening position 2 with 0 rows waits for an adapter
        // with no items.
        history = open(accounts, 2, 0);
        final TextView noResult = (TextView) history.getView().findViewById(R.id.no_result_view);
        // The no-result view may appear only after further requests, so the test waits until it is
        // shown.
        AppHost.runUntil(() -> noResult.isShown());
        assertEquals(accounts.getString(R.string.No_transaction_found), noResult.getText());
    }

    @Test
    public void searchNarrowsTheLoadedRows() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        StickyListHeadersListView list = open(accounts, 0, 15).historyList;
        SearchView search = (SearchView) accounts.findViewById(R.id.transaction_search_view);

        // setQuery with submit false filters as the text changes; the mixed-case query still finds
        // both Green Market rows, so matching ignores case.
        search.setQuery("green MARKET", false);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Green Market -$62.14 $2,510.25", row(list, 0));
        assertEquals("Green Market -$54.31 $2,429.97", row(list, 1));
        // "1,850" matches the amount as displayed, thousands separator included.
        search.setQuery("1,850", false);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("Payroll Deposit"));
        search.setQuery("", false);
        // An empty query brings back all 15 loaded rows.
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void aCheckRowOpensTheCheckImages() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        StickyListHeadersListView list = open(accounts, 0, 15).historyList;
        int check = indexOf(list, "Check #1042");
        StickyListHeadersAdapter adapter = list.getAdapter();
        // The check row must be enabled for clicks.
        assertTrue(((ListAdapter) adapter).isEnabled(check));

        // The wrapped ListView counts its own header views in its positions, so the adapter index
        // is shifted by getHeaderViewsCount to click the check row.
        list.getWrappedList().performItemClick(null, check + list.getHeaderViewsCount(), 0);
        Intent intent = AppHost.next(shadowOf(accounts));
        assertEquals(CheckImageDisplayActivity.class.getName(), intent.getComponent().getClassName());
        CheckImageDisplayActivity images = Robolectric.buildActivity(CheckImageDisplayActivity.class, intent).setup().get();
        final ImageView front = (ImageView) images.findViewById(R.id.check_front_image);
        final ImageView back = (ImageView) images.findViewById(R.id.check_back_image);
        // Both images load asynchronously; the wait ends when each ImageView holds a bitmap.
        AppHost.runUntil(() -> front.getDrawable() instanceof BitmapDrawable && back.getDrawable() instanceof BitmapDrawable);
        assertEquals(240, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());
        assertTrue(((TextView) images.findViewById(R.id.check_details)).getText().toString().contains("Check #1042"));
    }

    @Test
    public void aFailedPageKeepsTheRowsAndIsAskedForAgain() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        StickyListHeadersListView list = open(accounts, 0, 15).historyList;

        // With the desk unavailable the next page request fails.
        server.desk(HistoryDesk.class).setAvailable(false);
        scrollToEnd(list);
        // A one-element array lets the lambda hand the dialog it found out of runUntil;
        // ProgressDialog extends AlertDialog, so it is excluded to pick the error alert and not
        // the loading dialog.
        final AlertDialog[] error = new AlertDialog[1];
        AppHost.runUntil(() -> (error[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
                .findFirst().orElse(null)) != null);
        assertEquals("Account history is not available right now.", shadowOf(error[0]).getMessage().toString());
        // The 15 rows already loaded stay after the failure.
        assertEquals(15, list.getAdapter().getCount());

        server.desk(HistoryDesk.class).setAvailable(true);
        scrollToEnd(list);
        waitForRows(list, 19);
        // Row 15 is again the deposit, so the failed page is asked for again and not skipped.
        assertTrue(row(list, 15).startsWith("Payroll Deposit"));
    }

    @Test
    public void aFailedFirstPageIsAskedForAgainFromToday() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        open(accounts, 0, 15);
        accounts.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // While the history service is down, the savings account and then the checking account
        // are opened; each first page fails.
        server.desk(HistoryDesk.class).setAvailable(false);
        RecyclerView accountList = (RecyclerView) accounts.findViewById(R.id.account_list);
        // The account at position 1 is opened first and fails, then the one at position 0.
        accountList.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForErrors(1);
        accounts.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        accountList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // waitForErrors counts every error alert shown so far, so the second wait needs 2.
        waitForErrors(2);

        // Once it is back, the checking account's last 30 days are loaded.
        server.desk(HistoryDesk.class).setAvailable(true);
        // The fragment is looked up after the service is back; no further taps are made, so its
        // failed first page is asked for again and row 0 is the newest pending row, as on a normal
        // first load.
        StickyListHeadersListView list = ((TransactionHistoryFragment) accounts.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).historyList;
        waitForRows(list, 15);
        assertEquals("Corner Coffee -$4.75", row(list, 0));
    }

    private static void waitForErrors(final int count) throws Exception {
        // Counts AlertDialogs that are not ProgressDialogs among all dialogs shown in the test; at
        // least count is enough, so extra alerts don't fail the wait.
        AppHost.runUntil(() -> ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)).count() >= count);
    }
}
