/*
 * Tests the marketing push campaign through the app's screens against the stub server, reading the
 * campaign SDK manager's public flags and the stub MarketingDesk's recorded statuses. start() runs
 * the splash and returns the login intent it started, which AppHost.logIn takes so the login
 * belongs to that launch. link() builds the VIEW intents that deep links arrive as;
 * DeepLinkActivity finishes at once and either forwards to login, opens a screen after login, or
 * starts nothing. Settings are switched through the push-alerts screen, reached from the messages
 * card.
 */
package com.banking.pushcampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.LoginActivity;
import com.banking.activities.MessagesActivity;
import com.banking.activities.PushNotificationActivity;
import com.banking.activities.SplashActivity;
import com.banking.activities.TransferActivity;
import com.banking.notifications.MessagesTest;
import com.banking.model.datacontainer.common.BaseMessage;
import com.banking.pushcampaign.marketing.TimestampedLink;
import com.banking.pushcampaign.ui.DeepLinkActivity;
import com.banking.stubserver.MarketingDesk;
import com.banking.utils.AppPrefs;
import com.google.gson.Gson;
import com.obvora.external.pulsate.factory.PulsateFactory;
import com.obvora.external.pulsate.manager.PulsateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The marketing push campaign: its session, the priming (declined by AppHost.logIn), the feed, deep
 * links. The campaign's state lasts the process (PushCampaignFactory), so these run in a
 * process of their own (instrumenting the SDK's package gives them their own sandbox). Google Play
 * services, which the alerts settings need, is present.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessagesTest.PlayServicesHost.class,
        instrumentedPackages = {"com.obvora", "com.google.android.gms.common"})
public class MarketingPushTest extends StubServerCase {

    private static PulsateManager pulsate() {
        // The factory's singleton is cast to the manager type so the tests can read its fields
        // directly.
        return (PulsateManager) PulsateFactory.getInstance();
    }

    /** The login screen of the app's start: the pre-login configuration is loaded. */
    private static Intent start() throws Exception {
        // Runs the splash through setup and returns the next intent it started, the login screen
        // with its configuration loaded.
        return AppHost.next(shadowOf(Robolectric.setupActivity(SplashActivity.class)));
    }

    private static Intent link(String url) {
        // An outside link reaches the app as ACTION_VIEW with the parsed URI as data.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void theSessionRunsFromLoginToLogoutAndTheDeclinedPrimingIsRecorded() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn(start(), "alice", "Orchard-42");
        PulsateManager pulsate = pulsate();
        // After login the campaign is tied to the customer id and authorised.
        assertEquals("C-1001", pulsate.alias);
        assertTrue(pulsate.authorized);
        // The declined priming reaches the service asynchronously, so the test waits for status
        // "N".
        AppHost.runUntil(() -> "N".equals(server.desk(MarketingDesk.class).status("C-1001", "PUSH_MKT_ACCEPTED")));
        // Declining leaves marketing push disabled and location off.
        assertTrue(pulsate.pushDisabled);
        assertFalse(pulsate.gpsEnabled);

        AppHost.select(accounts, accounts.getString(R.string.navigation_marketing_feed));
        // Each opening of the feed adds one; one selection gives 1.
        assertEquals(1, pulsate.feedShown);

        AppHost.select(accounts, accounts.getString(R.string.logout));
        // Logout withdraws authorisation and turns in-app messages off.
        assertFalse(pulsate.authorized);
        assertFalse(pulsate.inAppEnabled);
    }

    @Test
    public void theMarketingSettingTurnsPushOnAndOff() throws Exception {
        // The first launch ends without a login, so the second's shows every feature's card.
        start();
        AccountDetailActivity accounts = AppHost.logIn(start(), "alice", "Orchard-42");
        PulsateManager pulsate = pulsate();
        AppHost.select(accounts, accounts.getString(R.string.navigation_center));
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, AppHost.next(shadowOf(accounts))).setup().get();
        ListView cards = (ListView) messages.findViewById(R.id.listNotificationList);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            // Clicks the card whose category matches the notification_center_pn_title string,
            // which starts the alerts settings.
            if (messages.getString(R.string.notification_center_pn_title).equals(((BaseMessage) cards.getAdapter().getItem(i)).getNotificationCategory())) {
                cards.performItemClick(null, i, i);
            }
        }
        PushNotificationActivity alerts = Robolectric.buildActivity(PushNotificationActivity.class, AppHost.next(shadowOf(messages))).setup().get();
        final StickyListHeadersListView list = (StickyListHeadersListView) alerts.findViewById(R.id.push_notification_list);
        // The settings list gets its adapter only after loading, so the rows are read once it is
        // set.
        AppHost.runUntil(() -> list.getAdapter() != null);

        // The marketing setting is the last row, after the alerts.
        ListAdapter rows = list.getAdapter();
        // The sticky-headers view wraps a plain list, which is passed as the parent; count - 1 is
        // the last row, with 3 rows for example its index is 2.
        Switch marketing = (Switch) rows.getView(rows.getCount() - 1, null, list.getWrappedList()).findViewById(R.id.channel_switch);
        assertFalse(marketing.isChecked());
        marketing.setChecked(true);
        // Turning the setting on enables push in the SDK and records "Y" at the service; turning
        // it off reverses both.
        AppHost.runUntil(() -> !pulsate.pushDisabled);
        assertEquals("Y", server.desk(MarketingDesk.class).status("C-1001", "PUSH_MKT_SETTING"));

        marketing.setChecked(false);
        AppHost.runUntil(() -> pulsate.pushDisabled);
        assertEquals("N", server.desk(MarketingDesk.class).status("C-1001", "PUSH_MKT_SETTING"));
    }

    @Test
    public void aLinkWhileLoggedOutOpensItsScreenAfterLogin() throws Exception {
        Intent login = start();
        // The link arrives before any login.
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link("banking://transfers")).setup().get();
        assertTrue(deepLink.isFinishing());
        // While logged out the link leads to the login screen and the link itself is kept for
        // after login.
        assertEquals(LoginActivity.class.getName(), shadowOf(deepLink).getNextStartedActivity().getComponent().getClassName());

        AccountDetailActivity accounts = AppHost.logIn(login, "alice", "Orchard-42");
        // The first screen the accounts screen starts after login is the transfers screen the link
        // named.
        assertEquals(TransferActivity.class.getName(), AppHost.next(shadowOf(accounts)).getComponent().getClassName());
    }

    @Test
    public void aStaleOrUnknownLinkOpensNothing() throws Exception {
        start();
        DeepLinkActivity stale = Robolectric.buildActivity(DeepLinkActivity.class, link("banking://transfers")).setup().get();
        // The link came six minutes ago: past the 300 seconds it is kept for.
        AppPrefs.putString("LAST_UNAUTHORISED_DEEP_LINK",
                new Gson().toJson(new TimestampedLink("banking://transfers", System.currentTimeMillis() - 360000)));
        // The login screen the stale link started is the one logged in from.
        AccountDetailActivity accounts = AppHost.logIn(shadowOf(stale).getNextStartedActivity(), "alice", "Orchard-42");
        AppHost.runOnce();
        // The stale link is dropped, so the accounts screen starts nothing.
        assertNull(shadowOf(accounts).getNextStartedActivity());

        // Logged in: a link to no section, or to one this user does not have (rewards), opens nothing.
        for (String url : new String[] {"banking://nowhere", "banking://rewards"}) {
            DeepLinkActivity unknown = Robolectric.buildActivity(DeepLinkActivity.class, link(url)).setup().get();
            assertTrue(unknown.isFinishing());
            // Each unknown or unavailable link finishes its activity without starting a screen.
            assertNull(shadowOf(unknown).getNextStartedActivity());
        }
    }

    @Test
    public void aLinkToTheBanksPagesWithoutAPageOpensNothing() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn(start(), "alice", "Orchard-42");
        // Started intents are recorded for the whole application, so those left from login are
        // cleared before the link's result is checked.
        shadowOf(accounts.getApplication()).clearNextStartedActivities();
        DeepLinkActivity sso = Robolectric.buildActivity(DeepLinkActivity.class, link("banking://sso")).setup().get();
        assertTrue(sso.isFinishing());
        assertNull(shadowOf(sso).getNextStartedActivity());
    }
}
