/*
 * Drives the login screen end to end against the stub server that StubServerCase supplies. Each
 * test opens LoginActivity the way the app does, from the intent SplashActivity starts, then types
 * credentials and taps login. The helpers share one pattern: after an action, AppHost.runUntil is
 * given a condition, such as a started activity or a shown dialog, so pending work can run before
 * the assertions read the result. What the tests check is the next activity's class name,
 * AppSession's logged-in state and the text of dialogs. ConfigCache is cleared before every test,
 * and the remember-me test clears it again before it reopens the screen.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.activities.fragment.MFAPollStatusFragment;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.UsernameCredentials;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.session.AppSession;
import com.banking.utils.ConfigCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StubServerCase {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the opening of the login screen in one test does not start
        // from configuration cached by an earlier test.
        ConfigCache.clear();
    }

    /** The login screen as the app opens it, once the FI's pre-login configuration is in. */
    private static LoginActivity openLogin() throws Exception {
        // The login screen is reached only through the intent the splash screen starts, so the
        // splash runs its full lifecycle first.
        final ShadowActivity splash = shadowOf(Robolectric.setupActivity(SplashActivity.class));
        // A one-element array, because a lambda can only capture effectively final locals; the
        // condition stores the intent it finds there for use after the wait.
        final Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so the assignment
        // inside the condition is the only place it is kept; the wait ends on the first non-null
        // intent.
        AppHost.runUntil(() -> (next[0] = splash.getNextStartedActivity()) != null);
        // The screen is built from the splash's own intent, so any extras the splash passes reach
        // it, and setup() takes it through create, start and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        // One more pass so that work posted during the screen's setup has run before a test types
        // into it.
        AppHost.runOnce();
        return login;
    }

    /**
     * Only fills the form and taps login, without waiting for any answer, so callers follow it
     * with nextActivity or dialogMessage.
     */
    private static void logIn(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The user name field takes in an edit once the main thread gets to it.
        AppHost.runOnce();
        // The click comes after that pass, so the username field's edit is in place when the form
        // is read.
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Waits until the login screen starts another activity and returns that activity's class name;
     * because the intent is consumed, a second call waits for the next start.
     */
    private static String nextActivity(LoginActivity login) throws Exception {
        final ShadowActivity shadow = shadowOf(login);
        final Intent[] next = new Intent[1];
        AppHost.runUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** The message of the dialog the screen shows, once one other than the progress is shown. */
    private static String dialogMessage() throws Exception {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; without that check the
        // wait could end on the progress dialog, which has no message to read.
        AppHost.runUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        // The latest dialog is read again after the wait, and it is the one the condition
        // accepted.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    @Config(shadows = AppHost.MarketingOff.class)
    public void loginLandsOnTheAccountsWithTheServersAccounts() throws Exception {
        // Runs with the AppHost.MarketingOff shadow, as the other tests here that reach the
        // accounts screen do.
        LoginActivity login = openLogin();
        logIn(login, "alice", "Orchard-42");

        // The accounts screen opens and the login screen finishes, so back does not lead to it
        // again.
        assertEquals(AccountDetailActivity.class.getName(), nextActivity(login));
        assertTrue(AppSession.isLoggedIn());
        assertTrue(login.isFinishing());
        // The server's accounts are held in the session's data container, keyed by the container
        // class name: three accounts, the first with an available balance of the string 2450.75.
        AccountDetailsDataContainer accounts = (AccountDetailsDataContainer) AppSession.getInstance()
                .getDataContainer(AccountDetailsDataContainer.class.getName());
        assertEquals(3, accounts.getList().size());
        assertEquals("2450.75", accounts.getList().get(0).getAvailableBalance());
        // The device's consumer secret is in the user's credential store, for signing.
        assertNotNull(ConfigLoader.load(UsernameCredentials.class).getValue("ConsumerSecret"));
    }

    @Test
    @Config(shadows = AppHost.MarketingOff.class)
    public void rememberMeShowsTheUserIdMaskedAtTheNextStartAndLogsInWithIt() throws Exception {
        // Remember me is checked before the login, so the user id is kept for the next start.
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.remember_me)).setChecked(true);
        logIn(login, "alice", "Orchard-42");
        assertEquals(AccountDetailActivity.class.getName(), nextActivity(login));

        // Resetting the session and clearing the cache imitate a fresh start of the app before the
        // screen is opened again.
        AppSession.getInstance().reset();
        ConfigCache.clear();
        LoginActivity again = openLogin();
        // With remember me on, the reopened field is filled from the stored id instead of being
        // left empty.
        EditText userId = (EditText) again.findViewById(R.id.username);
        // The FI masks the first three characters.
        assertEquals("***ce", userId.getText().toString());
        ((EditText) again.findViewById(R.id.password)).setText("Orchard-42");
        // Only the password is typed; the login still reaches the accounts with the remembered id
        // behind the masked text.
        again.findViewById(R.id.login_button).performClick();
        assertEquals(AccountDetailActivity.class.getName(), nextActivity(again));

        // Editing a masked user id starts it afresh.
        LoginActivity third = openLogin();
        userId = (EditText) third.findViewById(R.id.username);
        // Appending one character to the masked text clears the whole field instead of keeping the
        // mask plus the new character.
        userId.append("x");
        AppHost.runOnce();
        assertEquals("", userId.getText().toString());
    }

    @Test
    public void pendingConditionsOpenThemBeforeTheAccounts() throws Exception {
        LoginActivity login = openLogin();
        // This user has conditions pending on the server, so login opens the conditions screen
        // first, and the session is already logged in at that point.
        logIn(login, "new.terms", "Fresh-Start-8");

        assertEquals(PostLoginConditionsActivity.class.getName(), nextActivity(login));
        assertTrue(AppSession.isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        // The password differs from the valid one by its last character, so the server refuses it;
        // the dialog shows the server's own text and no screen is started.
        logIn(login, "alice", "Orchard-43");

        assertEquals("The user name or password is incorrect.", dialogMessage());
        assertFalse(AppSession.isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedOnTheForm() throws Exception {
        LoginActivity login = openLogin();
        // An empty password is refused on the form with the app's own string, and the application
        // has no started service.
        logIn(login, "alice", "");

        assertEquals(login.getString(R.string.login_empty_fields), dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void refusalsThatNeedAnotherStepOpenIt() throws Exception {
        LoginActivity login = openLogin();
        // An expired password opens the reset screen while the login screen stays open, so the
        // same screen serves the next two logins.
        logIn(login, "expired.pw", "Winter-2019");
        assertEquals(PasswordResetActivity.class.getName(), nextActivity(login));
        assertFalse(login.isFinishing());

        logIn(login, "legacy.user", "Old-Bank-1");
        assertEquals(AdaptiveConversionActivity.class.getName(), nextActivity(login));
        // The conversion screen is set up on its own, and the first child of its content view is
        // the WebView holding the conversion page.
        ViewGroup content = (ViewGroup) Robolectric.setupActivity(AdaptiveConversionActivity.class)
                .findViewById(android.R.id.content);
        assertEquals("https://www.bank.example/convert", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        logIn(login, "no.phone", "Quiet-Line-5");
        // A user with no phone destinations gets a dialog with the app's string instead of a new
        // screen.
        assertEquals(login.getString(R.string.no_phone_destinations_error_message), dialogMessage());
    }

    @Test
    public void anExpiredPasswordIsChangedThenTheNewOneLogsIn() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "expired.pw", "Winter-2019");
        // AppHost.next hands over the intent the login started, and the reset screen is built from
        // it.
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, AppHost.next(shadowOf(login))).setup().get();
        EditText newPassword = reset.findViewById(R.id.password_reset_new);
        // Submitting with no new password sets an error on the field instead of sending anything.
        reset.findViewById(R.id.password_reset_submit).performClick();
        assertEquals(reset.getString(R.string.password_reset_empty), String.valueOf(newPassword.getError()));

        newPassword.setText("Spring-2027");
        reset.findViewById(R.id.password_reset_submit).performClick();
        // The wait ends once the reset screen finishes after accepting the new password.
        AppHost.runUntil(reset::isFinishing);
        logIn(login, "expired.pw", "Winter-2019");
        // From then on the old password is refused with the server's message, and the new one logs
        // in through AppHost.logIn.
        assertEquals("The user name or password is incorrect.", dialogMessage());
        AppHost.logIn("expired.pw", "Spring-2027");
    }

    @Test
    @Config(shadows = AppHost.MarketingOff.class)
    public void outOfBandApprovalEndsLoggedIn() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "oob.user", "Approve-77");
        // This user's login needs approval out of band, so the screen shows the polling fragment
        // in its content frame.
        AppHost.runUntil(() -> login.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof MFAPollStatusFragment);
        // A poll of the approval status (request type 1029) is answered: still pending.
        AppHost.runUntil(() -> AppSession.getInstance().getError(1029) != null);
        // While the approval is pending, the session is not logged in.
        assertFalse(AppSession.isLoggedIn());

        // Once the stub server approves, the following poll answers and the accounts screen opens.
        assertTrue(server.approveOutOfBand("oob.user"));

        assertEquals(AccountDetailActivity.class.getName(), nextActivity(login));
        assertTrue(AppSession.isLoggedIn());
    }

    @Test
    @Config(shadows = AppHost.MarketingOff.class)
    public void startingOverWhileTheApprovalIsPendingSendsTheLoginAgain() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "oob.user", "Approve-77");
        AppHost.runUntil(() -> login.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof MFAPollStatusFragment);

        // Back during polling asks whether to start over, and the positive button confirms it.
        login.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login is sent again, and the server asks for the approval again; no screen opens.
        AppHost.runOnce();
        assertNull(shadowOf(login).getNextStartedActivity());
        // The approval prompt comes back as a dialog with the server's text.
        assertEquals("Approve this login on your registered phone.", dialogMessage());
        assertFalse(AppSession.isLoggedIn());

        assertTrue(server.approveOutOfBand("oob.user"));
        assertEquals(AccountDetailActivity.class.getName(), nextActivity(login));
        assertTrue(AppSession.isLoggedIn());
    }

    @Test
    public void theConversionPageIsStillShownAfterARotation() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "legacy.user", "Old-Bank-1");
        // The conversion screen is built from the intent that login started, then recreated as a
        // rotation would; the WebView must still hold the conversion URL.
        ActivityController<AdaptiveConversionActivity> conversion = Robolectric
                .buildActivity(AdaptiveConversionActivity.class, AppHost.next(shadowOf(login))).setup();
        conversion.recreate();
        ViewGroup content = (ViewGroup) conversion.get().findViewById(android.R.id.content);
        assertEquals("https://www.bank.example/convert", ((WebView) content.getChildAt(0)).getUrl());
    }
}
