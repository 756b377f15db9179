package com.banking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.widget.TextView;

import com.banking.utils.AppPrefs;
import com.banking.wearplugin.services.MobileMessageListenerService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * The watch app and the phone's wear plugin, talking through the wearable data layer. Google Play
 * services, which carries the messages between the two, does not run here: the test plays it. Its
 * message and node APIs (shadowed below) take what each side sends, and the test hands each
 * message to the other side's listener service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WearTest.ShadowMessageApi.class, WearTest.ShadowNodeApi.class})
public class WearTest extends StubServerCase {

    /** A message on its way: who sent it (the phone's wear plugin or the watch), path and data. */
    static final class Sent implements MessageEvent {
        final boolean fromPhone;
        final String path;
        final byte[] data;

        Sent(boolean fromPhone, String path, byte[] data) {
            this.fromPhone = fromPhone;
            this.path = path;
            this.data = data;
        }

        @Override public int getRequestId() { return 1; }
        @Override public String getPath() { return path; }
        @Override public byte[] getData() { return data; }
        @Override public String getSourceNodeId() { return fromPhone ? "phone" : "watch"; }
    }

    static final ConcurrentLinkedQueue<Sent> sent = new ConcurrentLinkedQueue<>();
    /** Whether the other device is in reach. */
    static volatile boolean paired = true;

    private MobileMessageListenerService phone;
    private WearMessageListenerService watch;

    @Before
    public void start() throws Exception {
        sent.clear();
        paired = true;
    }

    @Test
    public void watchEnablesQuickBalanceAndShowsBalancesAndTransactions() throws Exception {
        AppHost.logIn("alice", "Orchard-42");
        phone = Robolectric.buildService(MobileMessageListenerService.class).create().get();
        watch = Robolectric.buildService(WearMessageListenerService.class).create().get();
        final AccountsListActivity accounts = Robolectric.buildActivity(AccountsListActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        // The watch pings; once the phone has the pre-login configuration it answers that quick
        // balance is not on for the watch yet (9): the first-time card offers to enable it.
        carryUntil(() -> accounts.findViewById(R.id.first_time_card).getVisibility() == View.VISIBLE);
        accounts.findViewById(R.id.enable_button).performClick();

        final GridViewPager pager = (GridViewPager) accounts.findViewById(R.id.pager);
        carryUntil(() -> pager.getChildCount() == 3);
        View checking = pager.getChildAt(0);
        assertEquals("Everyday Checking", text(checking, R.id.wear_account_name));
        assertEquals("$2,450.75", text(checking, R.id.wear_account_balance));

        checking.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("A-1001-1", opened.getStringExtra("accountId"));
        final TransactionDetailsActivity transactions = Robolectric.buildActivity(TransactionDetailsActivity.class, opened)
                .setup().get();
        carryUntil(() -> transactions.findViewById(R.id.transaction_3).getVisibility() == View.VISIBLE);
        assertEquals("Pending", text(transactions, R.id.transaction_status_1));
        assertEquals("Coffee Corner", text(transactions, R.id.transaction_location_name_1));
        assertEquals("-$4.50", text(transactions, R.id.transaction_account_current_wear_balance_1));
        assertEquals("$1,850.00", text(transactions, R.id.transaction_account_current_wear_balance_2));
    }

    @Test
    public void watchWithoutAnAnswerShowsDisconnected() throws Exception {
        paired = false;
        // Started with no action at all, it pings just the same.
        AccountsListActivity accounts = Robolectric.setupActivity(AccountsListActivity.class);
        assertEquals(accounts.getString(R.string.checking_label), text(accounts, R.id.loadingText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(accounts.getString(R.string.peer_disconnected_title), text(accounts, R.id.card_title));
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.cardViewLayout).getVisibility());
    }

    @Test
    public void watchWhoseBalancesNeverCameChecksThePhoneAgainOnReturn() throws Exception {
        AppHost.logIn("alice", "Orchard-42");
        AppPrefs.putBoolean("isWearPermissionEnabled", true);
        phone = Robolectric.buildService(MobileMessageListenerService.class).create().get();
        watch = Robolectric.buildService(WearMessageListenerService.class).create().get();
        ActivityController<AccountsListActivity> screen = Robolectric.buildActivity(AccountsListActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        final AccountsListActivity accounts = screen.get();

        // The phone says the watch may show balances; the watch asks for them, but the phone goes
        // out of reach before they come.
        carryUntil(() -> accounts.getString(R.string.loading_label).equals(text(accounts, R.id.loadingText)));
        paired = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(accounts.getString(R.string.peer_disconnected_title), text(accounts, R.id.card_title));

        screen.pause().resume();
        assertEquals(accounts.getString(R.string.checking_label), text(accounts, R.id.loadingText));
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.loadingPanel).getVisibility());
    }

    /** Runs the app and carries the messages each side sends to the other until the condition holds. */
    private void carryUntil(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppHost.runUntil(() -> {
            Sent message;
            while ((message = sent.poll()) != null) {
                if (message.fromPhone) {
                    watch.onMessageReceived(message);
                } else {
                    phone.onMessageReceived(message);
                }
            }
            return condition.call();
        });
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id)
                : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** A result that is there at once. */
    static final class Done<R extends Result> extends PendingResult<R> {
        private final R result;

        Done(R result) {
            this.result = result;
        }

        @Override public R await() { return result; }
        @Override public R await(long time, TimeUnit unit) { return result; }
        @Override public void cancel() { }
        @Override public boolean isCanceled() { return false; }
        @Override public void setResultCallback(ResultCallback<? super R> callback) { callback.onResult(result); }
        @Override public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) { callback.onResult(result); }
    }

    /** Play services' message API: keeps what is sent, with the side that sent it. */
    @Implements(className = "com.google.android.gms.wearable.internal.zzfc")
    public static class ShadowMessageApi {
        @Implementation
        public PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            String sender = client.getContext().getClass().getName();
            sent.add(new Sent(sender.startsWith("com.banking.wearplugin."), path, data));
            return new Done<MessageApi.SendMessageResult>(new MessageApi.SendMessageResult() {
                @Override public int getRequestId() { return 1; }
                @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
            });
        }
    }

    /** Play services' node API: the other device, while it is in reach. */
    @Implements(className = "com.google.android.gms.wearable.internal.zzfp")
    public static class ShadowNodeApi {
        @Implementation
        public PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes = paired ? Collections.<Node>singletonList(new Node() {
                @Override public String getId() { return "peer"; }
                @Override public String getDisplayName() { return "peer"; }
                @Override public boolean isNearby() { return true; }
            }) : Collections.<Node>emptyList();
            return new Done<NodeApi.GetConnectedNodesResult>(new NodeApi.GetConnectedNodesResult() {
                @Override public List<Node> getNodes() { return nodes; }
                @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
            });
        }
    }
}
