/*
 * Exercises the scheduled-transfers tab of TransferActivity against the stub server's
 * ScheduleDesk. Every test expects the desk to start with one monthly transfer for C-1001.
 * openScheduled logs alice in, switches the pager to the second tab and waits for the list.
 * Robolectric starts no activity by itself, so each child screen is built with start from the
 * intent its parent recorded, and each result is handed back with receiveResult, innermost screen
 * first. schedule walks the whole create flow across three nested screens and the confirmation
 * dialog. Checks look at both the screens and desk.schedules, whose entries join id, frequency,
 * amount and end type with colons.
 */
package com.banking.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.SRTCreateSubscriptionConfigurationActivity;
import com.banking.activities.SRTCreateSubscriptionEndsConfigurationActivity;
import com.banking.activities.SRTEditSubscriptionActivity;
import com.banking.activities.SRTViewActivity;
import com.banking.activities.TransferActivity;
import com.banking.stubserver.ScheduleDesk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** Scheduled recurring transfers: the list of the transfer screen's second tab, view, cancel, create, edit. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledTransferFragmentTest extends StubServerCase {

    /**
     * Set in setUp; it holds the stub server's state for scheduled transfers.
     */
    private ScheduleDesk desk;
    /**
     * transfers and list are set by openScheduled, so each test calls openScheduled before using
     * either.
     */
    private TransferActivity transfers;
    private ListView list;
    /** The request that opened the last new transfer's screen. */
    private ShadowActivity.IntentForResult editRequest;

    @Before
    public void setUp() throws Exception {
        // Each test reads the desk of the server that StubServerCase started for that test.
        desk = server.desk(ScheduleDesk.class);
    }

    /** Logs alice in and opens the scheduled transfers tab once it lists count transfers. */
    private void openScheduled(final int count) throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        AppHost.select(accounts, "Transfers");
        transfers = Robolectric.buildActivity(TransferActivity.class, AppHost.next(shadowOf(accounts))).setup().get();
        ((ViewPager) transfers.findViewById(R.id.transfer_pager)).setCurrentItem(1);
        list = (ListView) transfers.findViewById(R.id.schedule_transfer_list);
        awaitRows(count);
    }

    /**
     * Example: openScheduled(1) waits for an adapter count of 2, and after a transfer is added,
     * awaitRows(2) waits for 3. Requiring at least one child view means the rows are laid out, so
     * getChildAt(0) returns a row.
     */
    private void awaitRows(final int count) throws Exception {
        // The list's rows and the footer that keeps the last row clear of the add button.
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1
                && list.getChildCount() > 0);
    }

    /** The next activity of that class that the app starts; others started before it are passed over. */
    private Intent awaitStarted(final Class<?> type) throws Exception {
        final Intent[] started = new Intent[1];
        // Each poll takes one started intent from the queue, so activities of other classes are
        // consumed until one of the wanted class turns up.
        AppHost.runUntil(() -> {
            Intent next = shadowOf(transfers).getNextStartedActivity();
            started[0] = next;
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return started[0];
    }

    private static <T extends Activity> T start(Class<T> type, ShadowActivity.IntentForResult started) {
        // Fails if the recorded intent targets a different screen; otherwise it builds that screen
        // from the same intent, so a later receiveResult can match the request.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Opens a row's account sheet and taps the account of that title. */
    private static void choose(Activity activity, int rowId, String title) throws Exception {
        activity.findViewById(rowId).performClick();
        RecyclerView sheet = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The sheet's RecyclerView binds rows only when measured and laid out; a 480-pixel width
        // and up to 4000 pixels of height give room for every account row.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 480, sheet.getMeasuredHeight());
        for (int i = 0; i < sheet.getChildCount(); i++) {
            View row = sheet.getChildAt(i);
            // Compares the row title's CharSequence by content, so any text type matches.
            if (title.contentEquals(((TextView) row.findViewById(R.id.transfer_row_title)).getText())) {
                row.performClick();
                return;
            }
        }
        // Reached only when no row of the sheet has that title.
        throw new AssertionError("no account " + title);
    }

    /** Picks a date in the date picker now showing. */
    private static void pickDate(Calendar date) throws Exception {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker's date and then presses its positive button, so the date reaches the
        // listener the screen gave the dialog.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending work so the screen shows the picked date before the next step.
        AppHost.runOnce();
    }

    private static Calendar daysFromToday(int days) {
        // Dates are relative to the current day, so the picked start and end dates move with the
        // day the test runs.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        return date;
    }

    /**
     * On the new transfer's screen: from, to and amount, then its schedule (weekly on Friday),
     * starting today + startDays, ending after a number of transfers or, when endDays is not
     * null, on that date; then the schedule button.
     */
    private SRTEditSubscriptionActivity schedule(String transfersOrEnd, Integer endDays, int startDays) throws Exception {
        transfers.findViewById(R.id.schedule_transfer_btn).performClick();
        // Kept in the field so a test can return the screen's result to the transfers screen
        // later.
        editRequest = shadowOf(transfers).getNextStartedActivityForResult();
        SRTEditSubscriptionActivity edit = start(SRTEditSubscriptionActivity.class, editRequest);
        choose(edit, R.id.tr_from_row, "Everyday Checking");
        choose(edit, R.id.tr_to_row, "Savings");
        // The amount is typed after its row is opened, as a user would.
        edit.findViewById(R.id.tr_amount_row).performClick();
        ((EditText) edit.findViewById(R.id.tfrAmntEditTxt)).setText("150.00");

        edit.findViewById(R.id.tr_srt_config_row).performClick();
        ShadowActivity.IntentForResult configRequest = shadowOf(edit).getNextStartedActivityForResult();
        SRTCreateSubscriptionConfigurationActivity config = start(SRTCreateSubscriptionConfigurationActivity.class, configRequest);
        ((Spinner) config.findViewById(R.id.srt_config_frequency)).setSelection(0);
        // Runs the work posted by the frequency change before the repeats-on entry is chosen.
        AppHost.runOnce();
        ((Spinner) config.findViewById(R.id.srt_config_repeats_on)).setSelection(4);

        config.findViewById(R.id.srt_config_ends).performClick();
        ShadowActivity.IntentForResult endRequest = shadowOf(config).getNextStartedActivityForResult();
        SRTCreateSubscriptionEndsConfigurationActivity ends = start(SRTCreateSubscriptionEndsConfigurationActivity.class, endRequest);
        // Exactly one end is set: a transfer count, confirmed with the keyboard's done action, or
        // an end date from the picker.
        if (endDays == null) {
            EditText count = (EditText) ends.findViewById(R.id.no_of_transfers_value);
            count.setText(transfersOrEnd);
            count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            ends.findViewById(R.id.end_date_row).performClick();
            pickDate(daysFromToday(endDays));
        }
        // A valid entry makes the ends screen finish by itself; its result is then passed back to
        // the schedule screen.
        assertTrue(ends.isFinishing());
        shadowOf(config).receiveResult(endRequest.intent, shadowOf(ends).getResultCode(), shadowOf(ends).getResultIntent());
        // A startDays of 0 leaves the screen's default start date untouched.
        if (startDays != 0) {
            config.findViewById(R.id.srt_config_start_date).performClick();
            pickDate(daysFromToday(startDays));
        }
        config.findViewById(R.id.srt_config_done).performClick();
        // The schedule screen's result goes back to the transfer screen, which now has the whole
        // schedule.
        shadowOf(edit).receiveResult(configRequest.intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());

        edit.findViewById(R.id.Btn_TransferAmt).performClick();
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog repeats the chosen frequency; pressing its positive button sends
        // the new transfer.
        assertEquals("Weekly", ((TextView) confirmation.findViewById(R.id.srt_frequency_value)).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return edit;
    }

    @Test
    public void aNewScheduledTransferIsKeptAtTheServerAndListed() throws Exception {
        openScheduled(1);
        // Six weekly transfers of 150.00 starting on the default date, which the desk then lists
        // under id S-C-1001-1 with the NUMBEROFEXECUTIONS end type.
        SRTEditSubscriptionActivity edit = schedule("6", null, 0);

        Intent success = awaitStarted(SRTViewActivity.class);
        assertEquals(SRTViewActivity.class.getName(), success.getComponent().getClassName());
        // The receipt screen is opened in its SUCCESS mode with the success header.
        assertEquals("SUCCESS", success.getStringExtra("EDIT_SUBSCRIPTION_MODE_KEY"));
        assertEquals(Arrays.asList("S-C-1001-0:MONTHLY:200.00:NOENDDATE", "S-C-1001-1:WEEKLY:150.00:NUMBEROFEXECUTIONS"),
                desk.schedules("C-1001"));
        SRTViewActivity receipt = Robolectric.buildActivity(SRTViewActivity.class, success).setup().get();
        assertEquals(receipt.getString(R.string.ts_success_text), ((TextView) receipt.findViewById(R.id.header_text)).getText().toString());

        // The list reloads when the new transfer's screen reports it added one.
        shadowOf(transfers).receiveResult(editRequest.intent, shadowOf(edit).getResultCode(), null);
        awaitRows(2);
    }

    @Test
    public void aScheduledTransferIsViewedAndCancelled() throws Exception {
        openScheduled(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult viewRequest = shadowOf(transfers).getNextStartedActivityForResult();
        SRTViewActivity view = start(SRTViewActivity.class, viewRequest);
        // Joins the visible texts of the view screen's entry rows, so that a whole line such as
        // "Amount $200.00" can be matched.
        LinearLayoutText entries = new LinearLayoutText(view.findViewById(R.id.transaction_entries));
        assertTrue(entries.text, entries.text.contains("From Everyday Checking"));
        assertTrue(entries.text, entries.text.contains("Amount $200.00"));
        assertTrue(entries.text, entries.text.contains("Repeats Monthly 15th"));

        view.findViewById(R.id.terminal_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling is confirmed in a dialog and answered by the server, after which the view
        // screen finishes with code 104.
        AppHost.runUntil(view::isFinishing);
        assertEquals(104, shadowOf(view).getResultCode());
        assertEquals(Collections.emptyList(), desk.schedules("C-1001"));

        // Handing the same code to the transfers screen reloads the list, which now shows its
        // empty-state text.
        shadowOf(transfers).receiveResult(viewRequest.intent, 104, null);
        AppHost.runUntil(() -> transfers.findViewById(R.id.no_transfer_txt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLeftSwipeOnARowOffersToCancelIt() throws Exception {
        openScheduled(1);
        View row = list.getChildAt(0);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // y is the row's vertical centre in screen coordinates, and the gesture starts 10 pixels
        // inside the row's right edge.
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float right = at[0] + row.getWidth() - 10;
        // Down, move and up events 30 ms apart take the finger 300 pixels to the left, a left
        // swipe across the row.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, right - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, right - 300, y, 0));
        AppHost.runOnce();
        // The swipe reveals the row's remove button.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.transfer_remove_btn).getVisibility());

        // With the button showing, a tap on the row asks to cancel instead of opening the view
        // screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(transfers.getString(R.string.srt_cancel_message), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppHost.runUntil(() -> transfers.findViewById(R.id.no_transfer_txt).getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), desk.schedules("C-1001"));
    }

    @Test
    public void aScheduledTransferIsEdited() throws Exception {
        openScheduled(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        SRTViewActivity view = start(SRTViewActivity.class, shadowOf(transfers).getNextStartedActivityForResult());
        view.findViewById(R.id.edit_transfer_btn).performClick();
        SRTEditSubscriptionActivity edit = start(SRTEditSubscriptionActivity.class, shadowOf(view).getNextStartedActivityForResult());
        // The update button stays disabled until a field changes from the transfer's saved values.
        View update = edit.findViewById(R.id.update_transfer_fab);
        assertEquals("Savings", ((TextView) edit.findViewById(R.id.tr_to_top_line)).getText().toString());
        assertEquals(false, update.isEnabled());

        ((EditText) edit.findViewById(R.id.tfrAmntEditTxt)).setText("250.00");
        assertTrue(update.isEnabled());
        update.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppHost.runUntil(edit::isFinishing);
        // Updating finishes the edit screen with code 105, and the desk then shows the same
        // transfer with the new amount.
        assertEquals(105, shadowOf(edit).getResultCode());
        assertEquals(Arrays.asList("S-C-1001-0:MONTHLY:250.00:NOENDDATE"), desk.schedules("C-1001"));
    }

    @Test
    public void anEndDateBeforeTheStartIsRefused() throws Exception {
        openScheduled(1);
        // The end is chosen first, then the start is moved past it.
        schedule(null, 10, 30);
        // Waits until the latest dialog is neither the progress dialog nor the confirmation, whose
        // layout holds the frequency field; that dialog is the server's refusal.
        AppHost.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.srt_frequency_value) == null);
        assertEquals("The end date must be after the start date.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused transfer is not stored, so only the starting transfer remains.
        assertEquals(1, desk.schedules("C-1001").size());
    }

    @Test
    public void aCountOfZeroTransfersCannotBeEntered() throws Exception {
        openScheduled(1);
        transfers.findViewById(R.id.schedule_transfer_btn).performClick();
        SRTEditSubscriptionActivity edit = start(SRTEditSubscriptionActivity.class, shadowOf(transfers).getNextStartedActivityForResult());
        edit.findViewById(R.id.tr_srt_config_row).performClick();
        SRTCreateSubscriptionConfigurationActivity config = start(SRTCreateSubscriptionConfigurationActivity.class,
                shadowOf(edit).getNextStartedActivityForResult());
        config.findViewById(R.id.srt_config_ends).performClick();
        SRTCreateSubscriptionEndsConfigurationActivity ends = start(SRTCreateSubscriptionEndsConfigurationActivity.class,
                shadowOf(config).getNextStartedActivityForResult());
        EditText count = (EditText) ends.findViewById(R.id.no_of_transfers_value);
        count.setText("0");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A count of 0 is cleared from the field, and the ends screen stays open instead of
        // returning a result.
        assertEquals("", count.getText().toString());
        assertTrue(!ends.isFinishing());
    }

    /** The text of a layout's rows, each row's texts joined by blanks, rows by " | ". */
    private static final class LinearLayoutText {
        final String text;

        /**
         * Every child of the layout must be a ViewGroup, because each one is cast to one; within a
         * row only direct TextView children that are visible count.
         */
        LinearLayoutText(View layout) {
            StringBuilder all = new StringBuilder();
            android.view.ViewGroup rows = (android.view.ViewGroup) layout;
            for (int i = 0; i < rows.getChildCount(); i++) {
                android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(i);
                StringBuilder line = new StringBuilder();
                for (int j = 0; j < row.getChildCount(); j++) {
                    if (row.getChildAt(j) instanceof TextView && row.getChildAt(j).getVisibility() == View.VISIBLE) {
                        // Puts a blank between texts only after the first, so "From" and "Everyday
                        // Checking" become "From Everyday Checking".
                        line.append(line.length() > 0 ? " " : "").append(((TextView) row.getChildAt(j)).getText());
                    }
                }
                all.append(all.length() > 0 ? " | " : "").append(line);
            }
            text = all.toString();
        }
    }
}
