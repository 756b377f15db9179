/*
 * Checks navigation and how a session ends, starting from AppHost.logIn. Menu entries and settings
 * rows are selected, and the intent each one started is read back from the shadow activity. Logout
 * and the timeout are both told apart by the LoginActivity intent's timeout extra and AppSession's
 * isLoggedIn flag; logout is also checked at the stub server's session list.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.session.AppSession;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

/** The menu and its settings, logging out and the session timeout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends StubServerCase {

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        AppHost.select(accounts, "Transfers");
        assertEquals(TransferActivity.class.getName(), AppHost.next(shadowOf(accounts)).getComponent().getClassName());

        AppHost.select(accounts, "Partner Offers");
        Intent sso = AppHost.next(shadowOf(accounts));
        // Partner Offers opens the single sign-on browser screen with a request URL and a map of
        // request headers as extras.
        assertEquals(SSOBrowserActivity.class.getName(), sso.getComponent().getClassName());
        assertTrue(sso.getStringExtra("KEY_SSO_REQUEST_URL").endsWith("/sso/partner-offers"));
        HashMap<?, ?> headers = (HashMap<?, ?>) sso.getSerializableExtra("KEY_SSO_REQUEST_HEADER");
        // The Authorization header must carry an OAuth signature for the SSO request to be checked
        // as signed.
        assertTrue(String.valueOf(headers.get("Authorization")).contains("oauth_signature="));
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        AppHost.select(accounts, "Settings");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, AppHost.next(shadowOf(accounts))).setup().get();
        // The settings screen's list is the first child of the activity's content view, and its
        // rows are plain strings.
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Push alerts", rows.getItemAtPosition(0));
        // Clicks the first row by position; no row view is needed for the item click to be
        // handled.
        rows.performItemClick(null, 0, 0);
        assertEquals(PushNotificationActivity.class.getName(), AppHost.next(shadowOf(settings)).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordOpensTheRecoveryPage() throws Exception {
        // The login screen is built from the splash screen's intent, the path a fresh start takes.
        Intent loginIntent = AppHost.next(shadowOf(Robolectric.setupActivity(SplashActivity.class)));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        AppHost.select(login, "Forgot Password?");
        Intent page = AppHost.next(shadowOf(login));
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Reads the page at the data URL of the ACTION_VIEW intent and checks that it holds the
        // recovery text.
        assertTrue(IOUtils.toString(new URL(page.getDataString()), StandardCharsets.UTF_8).contains("Forgot your password?"));
    }

    @Test
    public void logoutEndsTheSessionHereAndAtTheServer() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        // The session id is kept before logout so the server can be checked for it afterwards.
        final String sessionId = AppSession.getInstance().sessionId;
        AppHost.select(accounts, accounts.getString(R.string.logout));

        Intent login = AppHost.next(shadowOf(accounts));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A logout by the user opens login without the timeout flag, unlike the timeout case
        // below.
        assertFalse(login.getBooleanExtra("timeout", false));
        assertFalse(AppSession.getInstance().isLoggedIn);
        // The server ends the session asynchronously, so the test polls until the id is gone.
        AppHost.runUntil(() -> !server.hasSession(sessionId));
    }

    @Test
    public void eachUserGetsTheirOwnMenu() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        assertTrue(AppHost.menu(accounts).contains("Transfers"));
        AppHost.select(accounts, accounts.getString(R.string.logout));

        // The login screen after logout shows the pre-login menu; the next user gets their own.
        Intent loginIntent = AppHost.next(shadowOf(accounts));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertEquals(Arrays.asList("Locations", "Settings", "Forgot Password?", "Call Us"), AppHost.menu(login));
        AccountDetailActivity bobs = AppHost.logIn(loginIntent, "bob", "Harbor-31");
        // Bob's menu has no Transfers entry, unlike alice's, so each user's menu comes from their
        // own login.
        assertEquals(Arrays.asList("Accounts", "Locations", "Settings", bobs.getString(R.string.logout)), AppHost.menu(bobs));
    }

    @Test
    public void timeoutReturnsToLogin() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        // Advances the main looper by exactly the configured session timeout with no user input in
        // between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                accounts.getResources().getInteger(R.integer.session_timeout_ms)));

        Intent login = AppHost.next(shadowOf(accounts));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A timeout opens login with the timeout extra set to true, while a logout leaves it
        // false.
        assertTrue(login.getBooleanExtra("timeout", false));
        assertFalse(AppSession.getInstance().isLoggedIn);
    }
}
