/*
 * Drives quick balance end to end against the stub server that StubServerCase provides. turnOn
 * logs alice in, flips the settings switch and waits until the prefs hold the flag and a token,
 * and four of the tests start from that state. From there the tests do one of three things: read
 * the login screen's balance list after logout, edit the order in the sorting fragment and check
 * what the server's QuickBalanceDesk stored, or create widgets through Robolectric's shadow
 * AppWidgetManager and read their views and row factory. AppPrefs keys are read and written
 * directly to arrange or check the shared state, so the key strings here must match the ones the
 * app uses.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.fragment.QuickBalanceSortingFragment;
import com.banking.stubserver.QuickBalanceDesk;
import com.banking.utils.AppPrefs;
import com.banking.utils.QuickBalanceManager;
import com.banking.widget.QuickBalanceWidgetProvider;
import com.banking.widget.QuickBalanceWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import di.com.commonmodule.datacontainers.WearBalance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Quick balance: turned on after login, the balance peek before login, sorting, the takeover, the widget. */
@RunWith(RobolectricTestRunner.class)
public class QuickBalanceTest extends StubServerCase {

    /**
     * The id the test expects under qb_enabled_id once alice has turned quick balance on; the
     * server's saved order is also looked up under it.
     */
    private static final String ALICE = "3f6c1d2e-8a41-4c3b-9d57-1a2b3c4d5e01";

    /** Logs alice in and turns quick balance on in its settings, as the message center's card opens them. */
    private static AccountDetailActivity turnOn() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        QuickBalanceSettingsActivity settings = Robolectric.setupActivity(QuickBalanceSettingsActivity.class);
        settings.findViewById(R.id.btn_qb_switch).performClick();
        // Waits for both the flag and the token before checking the id, so every caller continues
        // with all three prefs set.
        AppHost.runUntil(() -> AppPrefs.getBoolean("is_quickbalance_on") && AppPrefs.contains("qb_oauth_token"));
        assertEquals(ALICE, AppPrefs.getString("qb_enabled_id"));
        return accounts;
    }

    @Test
    public void turnedOnTheLoginScreenShowsBalancesAndTransactions() throws Exception {
        AccountDetailActivity accounts = turnOn();
        AppHost.select(accounts, accounts.getString(R.string.logout));
        // Builds the login screen from the intent that logout started, so it opens with quick
        // balance already on and no one logged in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppHost.next(shadowOf(accounts))).setup().get();

        final ListView list = (ListView) login.findViewById(R.id.quick_balance_list);
        // Three rows are expected, one per account the stub server returns for alice.
        AppHost.runUntil(() -> list.getAdapter().getCount() == 3);
        // A ListView creates its child rows only during layout; a 480 by 2000 layout is tall
        // enough for all three, so getChildAt(0) is the first account.
        list.layout(0, 0, 480, 2000);
        assertEquals("Everyday Checking", ((TextView) list.getChildAt(0).findViewById(R.id.text_account_title)).getText().toString());
        assertEquals("$2,450.75", ((TextView) list.getChildAt(0).findViewById(R.id.text_available_credit_val)).getText().toString());

        list.getChildAt(0).findViewById(R.id.showTransactionsLayout).performClick();
        // The transactions arrive after the tap, so each poll lays the list out again before
        // counting the expanded row's transaction views.
        AppHost.runUntil(() -> {
            list.layout(0, 0, 480, 2000);
            return ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.transactionsLayout)).getChildCount() == 3;
        });
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.transaction_description);
        assertEquals("Coffee Corner", first.getText().toString());
    }

    @Test
    public void sortingSavesTheOrderAtTheGateway() throws Exception {
        turnOn();
        QuickAccessActivity access = Robolectric.setupActivity(QuickAccessActivity.class);
        final QuickBalanceSortingFragment sorting = (QuickBalanceSortingFragment) access.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The fragment's adapter is filled once the accounts load; until then the menu has nothing
        // to edit.
        AppHost.runUntil(() -> sorting.adapter != null);
        // Opening the menu prepares it again, now with the accounts in.
        access.supportInvalidateOptionsMenu();
        // Lets the invalidated menu be prepared again before "Edit" is selected from it.
        AppHost.runOnce();
        AppHost.select(access, "Edit");
        RecyclerView list = (RecyclerView) access.findViewById(R.id.sorting_list);
        list.layout(0, 0, 480, 2000);
        // Switches the account in the second row off; the saved order below shows it as the one
        // marked off.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.account_enabled_switch).performClick();
        // Drags the first row to the last position through the adapter's move callback, as a
        // drag-and-drop gesture would.
        sorting.adapter.onItemMove(list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        AppHost.runOnce();
        AppHost.select(access, "Done");

        // Saving reaches the server asynchronously, so the test waits until the desk has an order
        // for alice before comparing it.
        AppHost.runUntil(() -> server.desk(QuickBalanceDesk.class).savedOrder(ALICE) != null);
        // Leaving edit mode puts the accounts that stay on first.
        assertEquals(Arrays.asList("A-1001-3 on", "A-1001-1 on", "A-1001-2 off"),
                server.desk(QuickBalanceDesk.class).savedOrder(ALICE));
        // After Done the list shows only the two accounts still switched on.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void turningOnWhileAnotherUserHoldsItAsksForTheTakeover() throws Exception {
        AppHost.logIn("alice", "Orchard-42");
        // Another user turned it off on this device while the watch kept it.
        AppPrefs.putString("qb_enabled_id", "3f6c1d2e-8a41-4c3b-9d57-1a2b3c4d5e02");
        AppPrefs.putString("qb_oauth_token", "their-token");
        AppPrefs.putBoolean("isWearPermissionEnabled", true);
        QuickBalanceSettingsActivity settings = Robolectric.setupActivity(QuickBalanceSettingsActivity.class);
        // With another id already stored, the switch asks for the takeover instead of turning on
        // at once.
        settings.findViewById(R.id.btn_qb_switch).performClick();

        AlertDialog takeover = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.disable_qb_for_others_message), shadowOf(takeover).getMessage().toString());
        takeover.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the takeover stores alice's id and a fresh token in place of the other user's.
        AppHost.runUntil(() -> ALICE.equals(AppPrefs.getString("qb_enabled_id")) && !"their-token".equals(AppPrefs.getString("qb_oauth_token")));
        assertTrue(AppPrefs.getBoolean("is_quickbalance_on"));
        // The takeover also clears the wear permission flag that the other user had left on.
        assertFalse(AppPrefs.getBoolean("isWearPermissionEnabled"));
    }

    @Test
    public void turningOnWithoutATokenLeavesItOff() throws Exception {
        AppHost.logIn("alice", "Orchard-42");
        QuickBalanceSettingsActivity settings = Robolectric.setupActivity(QuickBalanceSettingsActivity.class);
        // The gateway can't be reached, so no token comes.
        server.stop();
        settings.findViewById(R.id.btn_qb_switch).performClick();
        // The progress dialog is captured right after the tap; its dismissal marks the end of the
        // failed attempt.
        final Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.runUntil(() -> !progress.isShowing());
        assertFalse(AppPrefs.getBoolean("is_quickbalance_on"));
        // The switch is set back to unchecked as well, so the screen matches the pref.
        assertFalse(((CompoundButton) settings.findViewById(R.id.btn_qb_switch)).isChecked());
    }

    @Test
    public void widgetShowsTheGatewaysBalances() throws Exception {
        turnOn();
        ShadowAppWidgetManager widgets = widgets();
        final int id = widgets.createWidget(QuickBalanceWidgetProvider.class, R.layout.quick_balance_widget_layout);
        // The widget fills in once the balances load, which is when its content view becomes
        // visible.
        AppHost.runUntil(() -> widgets.getViewFor(id).findViewById(R.id.quick_balance_content).getVisibility() == View.VISIBLE);

        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The row factory comes from the widget service with the widget's id in the intent, as the
        // widget host would request it.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(QuickBalanceWidgetService.class).onGetViewFactory(intent);
        // RemoteViewsFactory loads its data in onDataSetChanged, so getCount and getViewAt are
        // only meaningful after this call.
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        // Applying the RemoteViews inflates a real view, with a FrameLayout as its parent, so its
        // text views can be read.
        View row = rows.getViewAt(1).apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Savings", text(row, R.id.qb_widget_account_name));
        assertEquals("10200.00", text(row, R.id.qb_widget_account_available_balance));
    }

    @Test
    public void widgetShowsWhyThereAreNoBalances() throws Exception {
        ShadowAppWidgetManager widgets = widgets();
        int id = widgets.createWidget(QuickBalanceWidgetProvider.class, R.layout.quick_balance_widget_layout);
        // With quick balance never turned on, the widget shows the enable message as soon as it is
        // created, with no server round trip.
        assertEquals(string(R.string.qb_widget_enable_message), text(widgets.getViewFor(id), R.id.qb_widget_message));

        // A token the gateway no longer takes.
        AppPrefs.putBoolean("is_quickbalance_on", true);
        AppPrefs.putString("qb_enabled_id", ALICE);
        AppPrefs.putString("qb_oauth_token", "expired");
        // The second widget loads with the rejected token, and its message changes to the
        // expired-token text only after the server answers.
        final int expired = widgets.createWidget(QuickBalanceWidgetProvider.class, R.layout.quick_balance_widget_layout);
        AppHost.runUntil(() -> string(R.string.qb_oauth_token_expired_message).equals(text(widgets.getViewFor(expired), R.id.qb_widget_message)));
    }

    @Test
    public void widgetWithEveryAccountOffOpensTheAppFromItsMessage() throws Exception {
        turnOn();
        List<WearBalance> off = new ArrayList<>();
        // Builds a sort order for the three account ids with each one switched off.
        for (String accountId : new String[] {"A-1001-1", "A-1001-2", "A-1001-3"}) {
            WearBalance account = new WearBalance();
            account.setId(accountId);
            account.setQuickBalanceEnabled(false);
            off.add(account);
        }
        // Sends that order through the manager, with no callback, and then waits for the server to
        // store it.
        QuickBalanceManager.getInstance().setSortOrder(RuntimeEnvironment.getApplication(), off, null);
        AppHost.runUntil(() -> server.desk(QuickBalanceDesk.class).savedOrder(ALICE) != null);

        final ShadowAppWidgetManager widgets = widgets();
        final int id = widgets.createWidget(QuickBalanceWidgetProvider.class, R.layout.quick_balance_widget_layout);
        // With no account left on, the widget shows the no-accounts message instead of balances.
        AppHost.runUntil(() -> string(R.string.qb_no_accounts_message).equals(text(widgets.getViewFor(id), R.id.qb_widget_message)));
        // Clears the activities started so far, so the next one read is the one the tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        widgets.getViewFor(id).findViewById(R.id.quick_balance_widget_empty).performClick();
        // Tapping the empty-state view opens the app at its splash screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static ShadowAppWidgetManager widgets() {
        // The shadow of the application's AppWidgetManager, which can create widgets and return
        // their current views.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
