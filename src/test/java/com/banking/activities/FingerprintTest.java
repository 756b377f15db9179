/*
 * Drives fingerprint login end to end against the stub server under Robolectric: each test logs in
 * with a password, then enrols a finger through the post-login offer or the settings screen, and
 * then logs in with it, fails with it or resets it. setUp puts an in-memory AES key store provider
 * ahead of all others, reports a sensor with one enrolled finger and drops the helper's cached
 * instance, so every test starts with an empty key store and fresh lookups. tearDown removes the
 * provider and empties its static key map. enrolAndLogOut is shared by the tests that need a login
 * screen with fingerprint login already on, and offers counts the offer dialogs shown so far.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.TextView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.fingerprint.FingerprintController;
import com.banking.fingerprint.FingerprintHelper;
import com.banking.session.AppSession;
import com.banking.stubserver.AlternateCredentialDesk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** Fingerprint login: the offer after a password login, enrolment from its settings screen, login with a finger, a failed finger, reset. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest extends StubServerCase {

    /** The device's key store as the run plays it: AES keys kept in memory under the AndroidKeyStore name. */
    public static final class SoftwareKeyStore extends Provider {
        /**
         * Static and shared by Generator and Store, so a key made by the key generator is found by
         * alias through the key store. It outlives each test, which is why tearDown clears it.
         */
        static final Map<String, SecretKey> keys = new HashMap<>();

        public SoftwareKeyStore() {
            // The two service entries map the KeyStore type AndroidKeyStore and the AES key
            // generator to the nested classes, which the security framework instantiates by class
            // name through reflection.
            super("AndroidKeyStore", "1.0", "keys of the test run");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        /**
         * Makes a random 256-bit AES key and files it in the shared map under the alias taken at
         * init, so the key store can return it later.
         */
        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                // Only this init overload records an alias; the cast means any spec other than a
                // KeyGenParameterSpec throws ClassCastException. The size and random overloads
                // below ignore their arguments.
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(int size, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // 32 bytes give a 256-bit key. Generating again under the same alias replaces the
                // earlier key in the map.
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                keys.put(alias, key);
                return key;
            }
        }

        /**
         * Key-only store over the shared map: certificates, creation dates and raw byte entries
         * are not kept, and load and store do nothing, so loading with null streams succeeds and
         * the map is the whole store.
         */
        public static final class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            /**
             * The cast requires a SecretKey; any other key type throws ClassCastException.
             */
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, (SecretKey) key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
            @Override public int engineSize() { return keys.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }

    /**
     * Robolectric's shadow of the app's FingerprintManager; tests call authenticationSucceeds or
     * authenticationFails on it to play a finger on the sensor once the app has started listening.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        // Position 1 puts this provider ahead of every installed one, so lookups by type without a
        // provider name also reach it first.
        Security.insertProviderAt(new SoftwareKeyStore(), 1);
        // Both the package feature flag and the shadow's hardware and enrolled-finger settings are
        // set, so a check through either path sees a usable sensor.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // The helper looks up the sensor and key store once: a new one for each run.
        Field instance = FingerprintHelper.class.getDeclaredField("instance");
        // setAccessible lets reflection write the field past its access modifier; a static field
        // takes null as the target object.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // insertProviderAt does nothing when a provider with the same name is already installed,
        // so removing it here lets the next setUp put its own in front again.
        Security.removeProvider("AndroidKeyStore");
        // The map is static, so without this the keys from this test would still be found by alias
        // in the next one.
        SoftwareKeyStore.keys.clear();
    }

    /** Logs alice in, turns fingerprint login on with a recognised finger and logs out; returns the login screen. */
    private LoginActivity enrolAndLogOut() throws Exception {
        AppHost.logIn("alice", "Orchard-42");
        FingerPrintSettingsActivity settings = Robolectric.buildActivity(FingerPrintSettingsActivity.class).setup().get();
        settings.findViewById(R.id.fingerprint_enable).performClick();
        // The finger is played only after the enable click, once the settings screen has asked the
        // sensor to listen.
        sensor.authenticationSucceeds();
        // Enrolment finishes asynchronously, so the app's pending work is run until
        // FingerprintController.isSameDevice() returns true before the server is checked.
        AppHost.runUntil(() -> FingerprintController.isSameDevice());
        // The stub server must hold exactly one alternate credential for the user, of type
        // ANDROID_FINGERPRINT.
        assertEquals(Collections.singletonList("ANDROID_FINGERPRINT"), server.desk(AlternateCredentialDesk.class).credentialTypes("alice"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.fingerprint_reset).getVisibility());

        AppHost.select(settings, settings.getString(R.string.logout));
        // The login screen is built from the intent the logout started, not a bare one, so it gets
        // whatever the app passed along with it.
        return Robolectric.buildActivity(LoginActivity.class, AppHost.next(shadowOf(settings))).setup().get();
    }

    /** How often the app has offered fingerprint login after a login. */
    private static long offers() {
        // Counts, over every dialog shown since the test began, the alert dialogs titled
        // Fingerprint login; String.valueOf turns a null title into the text null, so untitled
        // dialogs just don't match.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && "Fingerprint login".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))).count();
    }

    @Test
    public void theFirstPasswordLoginAfterInstallOffersFingerprintLoginAndTheNextDoesNot() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        assertEquals(1, offers());
        // Accepting the offer must lead to the fingerprint settings screen, read from the next
        // activity the accounts screen started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(FingerPrintSettingsActivity.class.getName(), AppHost.next(shadowOf(accounts)).getComponent().getClassName());

        AppHost.select(accounts, accounts.getString(R.string.logout));
        // The second login starts from the login screen that the logout opened.
        AppHost.logIn(AppHost.next(shadowOf(accounts)), "alice", "Orchard-42");
        // The count covers every dialog of the test, so staying at 1 means the second login showed
        // no new offer.
        assertEquals(1, offers());
    }

    /**
     * The extra shadow AppHost.MarketingOff is in force here and in the next test, the two that
     * reach the accounts screen after a finger login.
     */
    @Test
    @Config(shadows = AppHost.MarketingOff.class)
    public void anEnrolledFingerLogsInAndLandsOnTheAccounts() throws Exception {
        LoginActivity login = enrolAndLogOut();
        // Fingerprint login shows on the login screen once a credential is enrolled; the reset
        // test checks that it is GONE again afterwards.
        assertEquals(View.VISIBLE, login.findViewById(R.id.fingerprint_login).getVisibility());
        login.findViewById(R.id.fingerprint_login).performClick();
        // No user name or password is typed, yet the session must end up logged in as the enrolled
        // user.
        sensor.authenticationSucceeds();

        Intent accounts = AppHost.next(shadowOf(login));
        assertEquals(AccountDetailActivity.class.getName(), accounts.getComponent().getClassName());
        assertTrue(AppSession.isLoggedIn());
        assertEquals("alice", AppSession.getInstance().username);
    }

    @Test
    @Config(shadows = AppHost.MarketingOff.class)
    public void afterAFingerLoginFingerprintLoginTurnsOffAndOnAgain() throws Exception {
        LoginActivity login = enrolAndLogOut();
        login.findViewById(R.id.fingerprint_login).performClick();
        sensor.authenticationSucceeds();
        // The started intent is consumed without checks; this test only needs the logged-in
        // session for the settings screen.
        AppHost.next(shadowOf(login));
        FingerPrintSettingsActivity settings = Robolectric.buildActivity(FingerPrintSettingsActivity.class).setup().get();
        settings.findViewById(R.id.fingerprint_reset).performClick();
        // Reset also finishes asynchronously, so the work is run until isSameDevice() turns false.
        AppHost.runUntil(() -> !FingerprintController.isSameDevice());

        // A fresh settings screen is built so its views start from the reset state and not the one
        // shown before it.
        settings = Robolectric.buildActivity(FingerPrintSettingsActivity.class).setup().get();
        settings.findViewById(R.id.fingerprint_enable).performClick();
        sensor.authenticationSucceeds();
        AppHost.runUntil(() -> FingerprintController.isSameDevice());
        // The enabled status text and a single fingerprint credential on the server show that
        // reset followed by enrolment replaces the credential rather than adding a second one.
        assertEquals(settings.getString(R.string.fingerprint_enabled_status),
                ((TextView) settings.findViewById(R.id.fingerprint_status)).getText().toString());
        assertEquals(Collections.singletonList("ANDROID_FINGERPRINT"), server.desk(AlternateCredentialDesk.class).credentialTypes("alice"));
    }

    @Test
    public void aFailedFingerKeepsTheLoginScreen() throws Exception {
        LoginActivity login = enrolAndLogOut();
        login.findViewById(R.id.fingerprint_login).performClick();
        // authenticationFails reports an unrecognised finger; one pass of the queued work is
        // enough for the message to be posted.
        sensor.authenticationFails();
        AppHost.runOnce();

        assertEquals(login.getString(R.string.fingerprint_not_recognized),
                ((TextView) login.findViewById(R.id.fingerprint_message)).getText().toString());
        // No activity started and no session exists, so a failed finger neither navigates nor logs
        // in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!AppSession.isLoggedIn());
    }

    @Test
    public void resetDeletesTheCredentialAndTheLoginAsksForTheUserNameAgain() throws Exception {
        AppHost.logIn("alice", "Orchard-42");
        FingerPrintSettingsActivity settings = Robolectric.buildActivity(FingerPrintSettingsActivity.class).setup().get();
        settings.findViewById(R.id.fingerprint_enable).performClick();
        sensor.authenticationSucceeds();
        AppHost.runUntil(() -> FingerprintController.isSameDevice());

        // Reset is pressed on the same settings screen that did the enrolment, without logging out
        // first.
        settings.findViewById(R.id.fingerprint_reset).performClick();
        AppHost.runUntil(() -> !FingerprintController.isSameDevice());
        // isEmpty also requires that the desk returns a list, not null, once the credential is
        // gone.
        assertTrue(server.desk(AlternateCredentialDesk.class).credentialTypes("alice").isEmpty());

        AppHost.select(settings, settings.getString(R.string.logout));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppHost.next(shadowOf(settings))).setup().get();
        // With no credential the login screen hides fingerprint login and shows the user name
        // field again.
        assertEquals(View.GONE, login.findViewById(R.id.fingerprint_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.username).getVisibility());
    }
}
