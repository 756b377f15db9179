package com.banking;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.banking.activities.AccountDetailActivity;
import com.banking.activities.LoginActivity;
import com.banking.activities.PostLoginConditionsActivity;
import com.banking.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the host's part under Robolectric: starts the services that the app asked for and runs
 * the main looper while the app's background work (network, image loading) goes on.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Runs the app until the condition holds; fails after thirty seconds, time enough for a loaded machine. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            runOnce();
            Thread.sleep(10);
        }
    }

    /** Starts the services asked for so far and idles the main looper. */
    @SuppressWarnings("unchecked")
    public static void runOnce() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }

    /** The next activity that the activity starts, once the app has started one. */
    public static Intent next(final ShadowActivity activity) throws Exception {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = activity.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from SplashActivity, logs the user in and opens the accounts screen it lands on. */
    public static AccountDetailActivity logIn(String user, String password) throws Exception {
        return logIn(next(shadowOf(Robolectric.setupActivity(SplashActivity.class))), user, password);
    }

    /** Opens the login screen of that intent, logs the user in and opens the accounts screen it lands on. */
    public static AccountDetailActivity logIn(Intent loginIntent, String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Intent next = next(shadowOf(login));
        if (PostLoginConditionsActivity.class.getName().equals(next.getComponent().getClassName())) {
            // The marketing push priming that this FI's build shows after login: the user declines it.
            PostLoginConditionsActivity priming = Robolectric.buildActivity(PostLoginConditionsActivity.class, next).setup().get();
            priming.findViewById(R.id.refuse_location_access_button).performClick();
            next = next(shadowOf(priming));
        }
        return Robolectric.buildActivity(AccountDetailActivity.class, next).setup().get();
    }

    /** For a test that needs this FI's build with marketing push off (R.bool.marketing_notifications_enabled). */
    @Implements(Resources.class)
    public static class MarketingOff extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            return id != R.bool.marketing_notifications_enabled && reflector(ResourcesReflector.class, resources).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }

    /** The titles of the activity's options menu. */
    public static List<String> menu(Activity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    /** Chooses the options menu item with that title. */
    public static void select(Activity activity, String title) {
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
}
