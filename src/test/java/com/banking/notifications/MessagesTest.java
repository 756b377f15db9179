/*
 * Runs the banking app end to end under Robolectric against the stub server of StubServerCase,
 * from splash and login through AppHost to the messages screen and the push-alerts settings opened
 * from it. Helpers flatten list adapters into "type|category|text" lines, find a settings row by
 * account, event type and a test of its state, and read the stub AlertsDesk's stored subscriptions
 * as JSON, so each test can compare the screen with what the service now holds. Lists fill
 * asynchronously, so tests wait through AppHost.runUntil for the wanted state before asserting.
 * Each test pauses the activity it ends on.
 */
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

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.MessagesActivity;
import com.banking.activities.PushNotificationActivity;
import com.banking.activities.SplashActivity;
import com.banking.model.datacontainer.common.BaseMessage;
import com.banking.notifications.mais.EventTypeEnum;
import com.banking.session.AppSession;
import com.banking.stubserver.AlertsDesk;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Messages and balance alerts, from the app's start against the stub server's alerts service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessagesTest.PlayServicesHost.class, instrumentedPackages = "com.google.android.gms.common")
public class MessagesTest extends StubServerCase {

    /** Google Play services, the host app that push registration needs, is present on the device. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesHost {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // 0 is the Play services success result, so the availability check passes for every
            // caller while this shadow is installed.
            return 0;
        }
    }

    /**
     * Logs alice in at the app's second launch: the first, right after install, ended without a
     * login, so every feature is still new and the messages list shows its card.
     */
    private static AccountDetailActivity logInAfterAnEarlierLaunch() throws Exception {
        // The splash's next intent is taken and thrown away, so this launch stops before the login
        // screen.
        AppHost.next(shadowOf(Robolectric.setupActivity(SplashActivity.class)));
        return AppHost.logIn("alice", "Orchard-42");
    }

    private static ActivityController<MessagesActivity> openMessages(AccountDetailActivity accounts) throws Exception {
        // Selecting the navigation item labelled navigation_center starts the messages screen; the
        // intent it started is then built into a MessagesActivity and taken through create, start
        // and resume by setup().
        AppHost.select(accounts, accounts.getString(R.string.navigation_center));
        return Robolectric.buildActivity(MessagesActivity.class, AppHost.next(shadowOf(accounts))).setup();
    }

    /**
     * Writes one "type|category|text" line per adapter item so tests can match rows with contains,
     * for example "ALERT|Low balance|...". A null adapter gives an empty string instead of
     * failing; every item is cast to BaseMessage.
     */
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
        AccountDetailActivity accounts = logInAfterAnEarlierLaunch();
        Context context = RuntimeEnvironment.getApplication();
        // Delivers a push message as a broadcast of the C2DM receive action, limited to the app's
        // package, with a low-balance alert as JSON in its "message" extra.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("message", "{\"alertType\":\"LOWBAL\",\"defaultText\":{\"title\":\"Low balance\",\"body\":\"Checking is low.\"}}"));
        // Lets the receiver handle the broadcast before the notification is looked up.
        AppHost.runOnce();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null result here would mean the pushed alert was never posted as a notification under
        // id 9999.
        Notification pushed = shadowOf(notifications).getNotification(9999);
        assertNotNull(pushed);
        // One pushed message so far, so the notification's count is 1.
        assertEquals(1, pushed.number);

        ActivityController<MessagesActivity> messages = openMessages(accounts);
        final ListView list = (ListView) messages.get().findViewById(R.id.listNotificationList);
        // The service's alerts reach the list after the screen opens, so the rows are read only
        // once an ALERT row is present.
        AppHost.runUntil(() -> rows(list).contains("ALERT|"));
        String shown = rows(list);
        // The push-alerts feature card is still listed because this login follows an earlier
        // launch that never logged in.
        assertTrue(shown, shown.contains("NEW_FEATURE|Push alerts|"));
        // The service's alerts are shown with the account's name and masked number; the
        // large-deposit alert's text spans two lines.
        assertTrue(shown, shown.contains("ALERT|Low balance|Everyday Checking (*4567) balance is below your alert amount: $85.20."));
        assertTrue(shown, shown.contains("ALERT|Large deposit|Large deposit to Savings (*4321):\nPayroll deposit $2,400.00"));
        // Without the account number, the high-balance alert shows the service's own text.
        assertTrue(shown, shown.contains("ALERT|High balance|Your Savings balance is above $10,000.00."));
        assertFalse("older than seven days: " + shown, shown.contains("Your Savings balance is high."));
        // While the list has content, no placeholder row is added.
        assertFalse(shown, shown.contains("NO_MESSAGES_NOTIFICATION"));
        // Opening the messages screen clears the pushed notification.
        assertNull(shadowOf(notifications).getNotification(9999));
        messages.pause();
    }

    /**
     * Clicks each row whose category is "Push alerts", takes the intent that click started, and
     * pauses the messages screen before building the alerts settings from that intent.
     */
    private static ActivityController<PushNotificationActivity> openAlerts(AccountDetailActivity accounts) throws Exception {
        ActivityController<MessagesActivity> messages = openMessages(accounts);
        ListView list = (ListView) messages.get().findViewById(R.id.listNotificationList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Push alerts".equals(((BaseMessage) list.getAdapter().getItem(i)).getNotificationCategory())) {
                // No view is passed; position and id are both the row index.
                list.performItemClick(null, i, i);
            }
        }
        Intent next = AppHost.next(shadowOf(messages.get()));
        messages.pause();
        return Robolectric.buildActivity(PushNotificationActivity.class, next).setup();
    }

    /** The row of the account's alert of that type, once the alerts list shows it as the test wants. */
    private static View row(PushNotificationActivity alerts, String account, EventTypeEnum type,
                            Predicate<SubscriptionLink> wanted) throws Exception {
        final StickyListHeadersListView list = (StickyListHeadersListView) alerts.findViewById(R.id.push_notification_list);
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must report the index it found. If several rows match, the last one is kept.
        final int[] position = {-1};
        AppHost.runUntil(() -> {
            // The alerts' rows come first; the marketing setting follows them.
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object link = adapter.getItem(i);
                // A row counts only when it is a SubscriptionLink for that account and event type
                // and the caller's test accepts its current state, so the wait also covers changes
                // the service has not confirmed yet.
                if (link instanceof SubscriptionLink && ((SubscriptionLink) link).accountIdentifier.equals(account)
                        && ((SubscriptionLink) link).eventType == type && wanted.test((SubscriptionLink) link)) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        // Asks the adapter for a fresh view of the found position, with no view to reuse, so the
        // caller can work its switch or amount control.
        return list.getAdapter().getView(position[0], null, list);
    }

    /** The service's subscription of the customer's account to that event, or null. */
    private JsonObject subscription(String account, String type) {
        // The stub's subscriptions for customer C-1001, the customer the logged-in user belongs
        // to; the first whose event type and ACCOUNT condition match is returned.
        for (JsonElement element : server.desk(AlertsDesk.class).subscriptions("C-1001")) {
            JsonObject subscription = element.getAsJsonObject();
            if (type.equals(subscription.get("eventTypeId").getAsString())
                    && account.equals(subscription.getAsJsonObject("conditions").get("ACCOUNT").getAsString())) {
                return subscription;
            }
        }
        return null;
    }

    /**
     * CONTACTID of the first action whose PROTOCOL is PUSH, or null when the subscription has no
     * push action, which is how the tests tell the device was dropped from an alert.
     */
    private static String pushContact(JsonObject subscription) {
        for (JsonElement action : subscription.getAsJsonArray("actions")) {
            JsonObject attributes = action.getAsJsonObject().getAsJsonObject("attributes");
            if ("PUSH".equals(attributes.get("PROTOCOL").getAsString())) {
                return attributes.get("CONTACTID").getAsString();
            }
        }
        return null;
    }

    @Test
    public void turningAlertsOnSubscribesAndTheUserSetsAnAlert() throws Exception {
        ActivityController<PushNotificationActivity> screen = openAlerts(logInAfterAnEarlierLaunch());
        PushNotificationActivity alerts = screen.get();

        // First set-up: the checking account gets the FI's default alert, sent to this device.
        row(alerts, "A-1001-1", EventTypeEnum.LOWBAL, link -> link.isPushOn);
        JsonObject first = subscription("A-1001-1", "LOWBAL");
        // The default alert's threshold as the service stored it.
        assertEquals("100.00", first.getAsJsonObject("conditions").get("THRESHOLD").getAsString());
        assertNotNull(pushContact(first));

        // A low-balance alert on savings, at 250 dollars.
        ((Switch) row(alerts, "A-1001-2", EventTypeEnum.LOWBAL, link -> !link.isPushOn).findViewById(R.id.channel_switch)).setChecked(true);
        // An amount that is no number is refused.
        row(alerts, "A-1001-2", EventTypeEnum.LOWBAL, link -> link.subscriptionId != null).findViewById(R.id.condition_target).performClick();
        // The dialog just opened; its custom view is the EditText for the amount.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("abc");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the input be checked; the newest dialog is then the error message.
        AppHost.runOnce();
        assertEquals("Please enter a valid value.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row(alerts, "A-1001-2", EventTypeEnum.LOWBAL, link -> true).findViewById(R.id.condition_target).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("$250");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View changed = row(alerts, "A-1001-2", EventTypeEnum.LOWBAL, link -> "$250.00".equals(link.subscriptionCondition.getDisplayText()));
        assertEquals("250.00", subscription("A-1001-2", "LOWBAL").getAsJsonObject("conditions").get("THRESHOLD").getAsString());
        // The savings alert is sent to the same device contact as checking's.
        assertEquals(pushContact(first), pushContact(subscription("A-1001-2", "LOWBAL")));

        // Off again: the device's destination leaves the alert.
        ((Switch) changed.findViewById(R.id.channel_switch)).setChecked(false);
        // Waits until the row shows push off while it still has its subscription id.
        row(alerts, "A-1001-2", EventTypeEnum.LOWBAL, link -> !link.isPushOn && link.subscriptionId != null);
        assertNull(pushContact(subscription("A-1001-2", "LOWBAL")));
        // Both subscriptions remain, checking's and savings', and savings' now has no push action.
        assertEquals(2, server.desk(AlertsDesk.class).subscriptions("C-1001").size());
        screen.pause();
    }

    @Test
    public void theListIsStillShownAfterARotation() throws Exception {
        // Logs in without the earlier launch, so the check rests only on an alert from the
        // service.
        ActivityController<MessagesActivity> messages = openMessages(AppHost.logIn("alice", "Orchard-42"));
        // recreate() destroys the activity and builds a new one as a rotation does, so the list is
        // looked up on the new instance.
        messages.recreate();
        final ListView list = (ListView) messages.get().findViewById(R.id.listNotificationList);
        assertNotNull(list);
        AppHost.runUntil(() -> rows(list).contains("ALERT|Low balance|"));
        messages.pause();
    }

    @Test
    public void historyTheServiceRefusesShowsItsError() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        // The session ends at the bank (signed out elsewhere); the alerts service then refuses.
        HttpURLConnection logout = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/service").openConnection();
        // With output enabled, HttpURLConnection sends the body as a POST.
        logout.setDoOutput(true);
        logout.getOutputStream().write(("requestType=1010&sessionId=" + AppSession.getInstance().sessionId).getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request and waits for it, so the session has ended
        // before the messages screen asks for its history.
        assertEquals(200, logout.getResponseCode());

        ActivityController<MessagesActivity> messages = openMessages(accounts);
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your session has ended. Please log in again.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // With the history refused, the list falls back to its placeholder row.
        assertTrue(rows((ListView) messages.get().findViewById(R.id.listNotificationList)).contains("NO_MESSAGES_NOTIFICATION|"));
        messages.pause();
    }
}
