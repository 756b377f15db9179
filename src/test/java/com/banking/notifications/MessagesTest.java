package com.banking.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.MessagesActivity;
import com.banking.activities.PushNotificationActivity;
import com.banking.adapters.SubscriptionListAdapter;
import com.banking.model.datacontainer.common.BaseMessage;
import com.banking.notifications.mais.EventTypeEnum;
import com.banking.session.AppSession;
import com.banking.stubserver.AlertsDesk;
import com.banking.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Messages and balance alerts, from the app's start against the stub server's alerts service. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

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

    private static MessagesActivity openMessages(AccountDetailActivity accounts) throws Exception {
        AppHost.select(accounts, accounts.getString(R.string.navigation_center));
        return Robolectric.buildActivity(MessagesActivity.class, AppHost.next(shadowOf(accounts))).setup().get();
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            BaseMessage message = (BaseMessage) adapter.getItem(i);
            rows.append(message.getMessageType()).append('|').append(message.getNotificationCategory()).append('|')
                    .append(message.getNotificationText()).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void pushedAlertIsShownAndTheListShowsTheServersAlerts() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("message", "{\"alertType\":\"LOWBAL\",\"defaultText\":{\"title\":\"Low balance\",\"body\":\"Checking is low.\"}}"));
        AppHost.runOnce();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification pushed = shadowOf(notifications).getNotification(9999);
        assertNotNull(pushed);
        assertEquals(1, pushed.number);

        MessagesActivity messages = openMessages(accounts);
        final ListView list = (ListView) messages.findViewById(R.id.listNotificationList);
        AppHost.runUntil(() -> rows(list).contains("ALERT|"));
        String shown = rows(list);
        assertTrue(shown, shown.contains("NEW_FEATURE|Push alerts|"));
        assertTrue(shown, shown.contains("ALERT|Low balance|Everyday Checking (*4567) balance is below your alert amount: $85.20."));
        assertTrue(shown, shown.contains("ALERT|Large deposit|Large deposit to Savings (*4321):\nPayroll deposit $2,400.00"));
        assertFalse("older than seven days: " + shown, shown.contains("High balance"));
        assertFalse(shown, shown.contains("NO_MESSAGES_NOTIFICATION"));
        assertNull(shadowOf(notifications).getNotification(9999));
    }
}
