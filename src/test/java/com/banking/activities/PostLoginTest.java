/*
 * Tests what follows login against the stub server: the conditions screen that a user with pending
 * terms or profile updates must clear before the accounts, and the SSO browser opened from the
 * accounts menu. conditionsIntent runs splash and login in turn and returns the intent the login
 * starts, and openConditions builds the screen from it. Robolectric's WebView loads nothing, so
 * fillInPage and the SSO tests fetch pages themselves with HttpURLConnection, using the URL and
 * headers the WebView last received, and hand any next URL back through the WebView's client. The
 * stub's PostLoginDesk records accepted disclosures and the PIN, which the tests read.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.session.AppSession;
import com.banking.stubserver.PostLoginDesk;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** After login: the conditions to accept before the accounts, and the SSO pages of the menu. */
@RunWith(RobolectricTestRunner.class)
public class PostLoginTest extends StubServerCase {

    @Test
    @Config(shadows = AppHost.MarketingOff.class)
    public void acceptingTheTermsLeadsToTheAccounts() throws Exception {
        // The terms are loaded in the sso_browser WebView from a URL ending in /disclosures/terms.
        PostLoginConditionsActivity conditions = openConditions("new.terms", "Fresh-Start-8");
        WebView page = conditions.findViewById(R.id.sso_browser);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/disclosures/terms"));

        // Accepting opens the accounts and records one disclosure on the server, of type
        // SECONDARY_DISCLOSURE with status Y.
        conditions.findViewById(R.id.terms_accept).performClick();
        Intent next = AppHost.next(shadowOf(conditions));
        assertEquals(AccountDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"type\":\"SECONDARY_DISCLOSURE\",\"status\":\"Y\"}",
                server.desk(PostLoginDesk.class).disclosuresOf("new.terms").get(0).toString());
    }

    @Test
    @Config(shadows = AppHost.MarketingOff.class)
    public void theTermsAreStillShownAfterARotation() throws Exception {
        // The controller is kept so the activity can be recreated, as on a rotation.
        ActivityController<PostLoginConditionsActivity> conditions = Robolectric.buildActivity(
                PostLoginConditionsActivity.class, conditionsIntent("new.terms", "Fresh-Start-8")).setup();
        WebView page = conditions.get().findViewById(R.id.sso_browser);
        // The page has loaded, as the WebView would record it.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());

        conditions.recreate();
        // The WebView is looked up again because the old view belongs to the destroyed instance;
        // the new one is visible and on the terms page.
        page = conditions.get().findViewById(R.id.sso_browser);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(page.getUrl().endsWith("/disclosures/terms"));
    }

    @Test
    public void decliningTheTermsLogsOut() throws Exception {
        PostLoginConditionsActivity conditions = openConditions("new.terms", "Fresh-Start-8");
        // The session id is kept so the test can check that the server ends that session after
        // logout.
        final String sessionId = AppSession.getInstance().sessionId;
        conditions.findViewById(R.id.terms_decline).performClick();
        // Declining asks for confirmation, and the positive button gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runOnce();

        // The user is back at login and logged out, the server drops the session, and no
        // disclosure was recorded.
        assertEquals(LoginActivity.class.getName(), AppHost.next(shadowOf(conditions)).getComponent().getClassName());
        assertFalse(AppSession.isLoggedIn());
        AppHost.runUntil(() -> !server.hasSession(sessionId));
        assertEquals(0, server.desk(PostLoginDesk.class).disclosuresOf("new.terms").size());
    }

    @Test
    @Config(shadows = AppHost.MarketingOff.class)
    public void pinThenEmailUpdatesComeBeforeTheAccounts() throws Exception {
        final PostLoginConditionsActivity conditions = openConditions("new.profile", "Profile-Due-5");
        // The PIN 2468 is sent through the PIN page's form.
        fillInPage((WebView) conditions.findViewById(R.id.pin_prompt_web_view), "pin=2468");
        // The PIN page restarts the conditions, read again from the server: the e-mail is left.
        AppHost.runUntil(() -> conditions.findViewById(R.id.email_prompt_web_view) != null);
        // The e-mail is sent URL-encoded, with %40 for the at sign.
        fillInPage((WebView) conditions.findViewById(R.id.email_prompt_web_view), "email=pat%40new-mail.example");

        // After both updates the accounts open, and the server holds the new PIN.
        assertEquals(AccountDetailActivity.class.getName(), AppHost.next(shadowOf(conditions)).getComponent().getClassName());
        assertEquals("2468", server.desk(PostLoginDesk.class).pinOf("new.profile"));
    }

    @Test
    public void ssoItemLoadsItsPageSignedOn() throws Exception {
        SSOBrowserActivity browser = openPartnerOffers();
        WebView page = browser.findViewById(R.id.sso_browser);
        // The page is loaded with extra headers, and the Authorization header carries an OAuth
        // signature.
        String url = shadowOf(page).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertTrue(url.endsWith("/sso/partner-offers"));
        assertTrue(headers.get("Authorization").contains("oauth_signature="));

        // The page the stub server gives the browser for these headers.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        assertEquals(200, connection.getResponseCode());
        assertTrue(IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8).contains("href=\"statement\""));
    }

    @Test
    public void ssoLinksToPhoneAndMailLeaveThePage() throws Exception {
        SSOBrowserActivity browser = openPartnerOffers();
        WebView page = browser.findViewById(R.id.sso_browser);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A device without telephony says so; the number is not loaded as a page.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:18005550100"));
        assertEquals(browser.getString(R.string.AlertMessage_TelephoneNotPresent), ShadowToast.getTextOfLatestToast());
        // A mailto link is overridden as well and starts an activity whose intent wraps another in
        // EXTRA_INTENT, with the address as the first EXTRA_EMAIL entry.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:offers@partner.example"));
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals("offers@partner.example", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Other pages load in the browser itself.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://www.partner.example/offers"));
    }

    @Test
    public void ssoDownloadIsSavedForAViewer() throws Exception {
        SSOBrowserActivity browser = openPartnerOffers();
        WebView page = browser.findViewById(R.id.sso_browser);
        // The WebView keeps the cookie of the signed-on page, which the download sends.
        String url = shadowOf(page).getLastLoadedUrl();
        // The signed-on page is fetched for its Set-Cookie header, which is stored in the
        // CookieManager as the WebView would after loading it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : shadowOf(page).getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        CookieManager.getInstance().setCookie(url, connection.getHeaderField("Set-Cookie"));

        // A PDF download is started through the page's download listener, for the page URL with
        // partner-offers replaced by statement.
        shadowOf(page).getDownloadListener().onDownloadStart(url.replace("partner-offers", "statement"),
                "agent", null, "application/pdf", 0);
        // The wait ends on the toast saying no supported application was found, shown once the
        // download has been handled.
        AppHost.runUntil(() -> browser.getString(R.string.supported_applications_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // Saved in the external cache, or the internal one where there is no external storage.
        File saved = new File(browser.getExternalCacheDir(), "offer-statement.pdf");
        // Falls back to the internal cache when the file is not in the external one.
        if (!saved.exists()) {
            saved = new File(browser.getCacheDir(), "offer-statement.pdf");
        }
        assertEquals("%PDF-1.4 offer statement", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedSsoPageShowsTheErrorScreen() throws Exception {
        SSOBrowserActivity browser = openPartnerOffers();
        WebView page = browser.findViewById(R.id.sso_browser);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A timeout on the loaded URL is reported to the client.
        client.onReceivedError(page, WebViewClient.ERROR_TIMEOUT, "timed out", shadowOf(page).getLastLoadedUrl());

        // The browser starts the SSO error screen and finishes itself.
        Intent error = AppHost.next(shadowOf(browser));
        assertEquals(SSOErrorActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(browser.isFinishing());
        SSOErrorActivity errorScreen = Robolectric.buildActivity(SSOErrorActivity.class, error).setup().get();
        // The error screen shows a logout button, and it leads back to login.
        View logout = errorScreen.findViewById(R.id.sso_logout_button);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        assertEquals(LoginActivity.class.getName(), AppHost.next(shadowOf(errorScreen)).getComponent().getClassName());
    }

    /** Logs the user with pending conditions in, from the app's start, and opens the conditions screen. */
    private static PostLoginConditionsActivity openConditions(String user, String password) throws Exception {
        return Robolectric.buildActivity(PostLoginConditionsActivity.class, conditionsIntent(user, password)).setup().get();
    }

    /** Logs the user with pending conditions in, from the app's start; the intent of the conditions screen. */
    private static Intent conditionsIntent(String user, String password) throws Exception {
        // Starts the app at splash and takes the login intent it starts.
        Intent loginIntent = AppHost.next(shadowOf(Robolectric.setupActivity(SplashActivity.class)));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // One pass before the click, as in the login tests, so the username field's edit is in
        // place.
        AppHost.runOnce();
        login.findViewById(R.id.login_button).performClick();
        Intent next = AppHost.next(shadowOf(login));
        assertEquals(PostLoginConditionsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Plays the WebView on an update page: loads it with the screen's headers, sends its form with
     * the field, and hands the screen the page the answer leads to.
     */
    private static void fillInPage(WebView page, String field) throws Exception {
        // The WebView's last URL and headers are reused to GET the form page.
        String url = shadowOf(page).getLastLoadedUrl();
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : shadowOf(page).getLastAdditionalHttpHeaders().entrySet()) {
            get.setRequestProperty(header.getKey(), header.getValue());
        }
        // The page's hidden sessionId field is read from its HTML, since the POST must send it
        // back along with the field.
        Matcher session = Pattern.compile("name=\"sessionId\" value=\"([^\"]+)\"")
                .matcher(IOUtils.toString(get.getInputStream(), StandardCharsets.UTF_8));
        assertTrue(session.find());
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST instead of a GET.
        post.setDoOutput(true);
        post.getOutputStream().write(("sessionId=" + session.group(1) + "&" + field).getBytes(StandardCharsets.UTF_8));
        // The answer redirects by a script that sets location, and its target goes to the client
        // as the WebView's next navigation.
        Matcher next = Pattern.compile("location='([^']+)'").matcher(IOUtils.toString(post.getInputStream(), StandardCharsets.UTF_8));
        assertTrue(next.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next.group(1));
        // One pass so the screen handles that navigation before the caller checks it.
        AppHost.runOnce();
    }

    private static SSOBrowserActivity openPartnerOffers() throws Exception {
        // Logs the test user in and opens the Partner Offers item of the accounts menu in the SSO
        // browser.
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        AppHost.select(accounts, "Partner Offers");
        return Robolectric.buildActivity(SSOBrowserActivity.class, AppHost.next(shadowOf(accounts))).setup().get();
    }
}
