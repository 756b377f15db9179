package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.banking.AppHost;
import com.banking.R;
import com.banking.session.AppSession;
import com.banking.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashMap;

/** After login: the menu, logging out and the session timeout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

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

    private static Intent next(final ShadowActivity activity) throws Exception {
        final Intent[] next = new Intent[1];
        AppHost.runUntil(() -> (next[0] = activity.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app, logs alice in and opens the accounts screen it lands on. */
    private static AccountDetailActivity logIn() throws Exception {
        Intent loginIntent = next(shadowOf(Robolectric.setupActivity(SplashActivity.class)));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("Orchard-42");
        login.findViewById(R.id.login_button).performClick();
        return Robolectric.buildActivity(AccountDetailActivity.class, next(shadowOf(login))).setup().get();
    }

    private static void select(AccountDetailActivity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        AccountDetailActivity accounts = logIn();
        select(accounts, "Transfers");
        assertEquals(TransferActivity.class.getName(), next(shadowOf(accounts)).getComponent().getClassName());

        select(accounts, "Partner Offers");
        Intent sso = next(shadowOf(accounts));
        assertEquals(SSOBrowserActivity.class.getName(), sso.getComponent().getClassName());
        assertTrue(sso.getStringExtra("KEY_SSO_REQUEST_URL").endsWith("/sso/partner-offers"));
        HashMap<?, ?> headers = (HashMap<?, ?>) sso.getSerializableExtra("KEY_SSO_REQUEST_HEADER");
        assertTrue(String.valueOf(headers.get("Authorization")).contains("oauth_signature="));
    }

    @Test
    public void logoutEndsTheSessionHereAndAtTheServer() throws Exception {
        AccountDetailActivity accounts = logIn();
        final String sessionId = AppSession.getInstance().sessionId;
        select(accounts, accounts.getString(R.string.logout));

        Intent login = next(shadowOf(accounts));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("timeout", false));
        assertFalse(AppSession.getInstance().isLoggedIn);
        AppHost.runUntil(() -> !server.hasSession(sessionId));
    }

    @Test
    public void timeoutReturnsToLogin() throws Exception {
        AccountDetailActivity accounts = logIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                accounts.getResources().getInteger(R.integer.session_timeout_ms)));

        Intent login = next(shadowOf(accounts));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("timeout", false));
        assertFalse(AppSession.getInstance().isLoggedIn);
    }
}
