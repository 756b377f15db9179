package com.banking.controller;

import android.content.Intent;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v7.app.AppCompatActivity;

import com.banking.R;
import com.banking.activities.LoginActivity;
import com.banking.callbacks.ItemSelectionListener;
import com.banking.model.request.beans.LogoutInfoObj;
import com.banking.navigation.NavigationItem;
import com.banking.navigation.NavigationManager;
import com.banking.pushcampaign.PushCampaignFactory;
import com.banking.services.NetworkService;
import com.banking.session.AppSession;
import com.banking.utils.ContextUtils;
import com.banking.utils.SessionTimer;

/**
 * Base of the app's activities: hosts one screen (fragment) and hands the back key to it.
 */
public class IFSActivityController extends AppCompatActivity {

    private static final int LOGOUT_ITEM_ID = 1000;
    /** The group of the navigation items and the logout item in the menu. */
    private static final int NAVIGATION_GROUP = 1;

    private static int unreadMessageCount;

    /** The menu section this activity belongs to; null for none. */
    protected NavigationManager.LinkDestination getNavigationSection() {
        return null;
    }

    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** The user has seen the alerts: the count of unread ones starts again. */
    public static void resetNotificationCount() {
        unreadMessageCount = 0;
    }

    /** One more alert arrived; returns the count of unread ones. */
    public static int addNotification() {
        return ++unreadMessageCount;
    }

    public static boolean isTablet() {
        return ContextUtils.isTablet();
    }

    /** Shows the screen in the activity's content, once; a recreated activity gets its content back. */
    protected final void setScreen(Fragment screen) {
        if (findViewById(R.id.content_frame) == null) {
            setContentView(R.layout.activity_host);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, screen).commitNow();
        }
    }

    /** The menu: the configuration's navigation items, pre-login or post-login. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the navigation group is redrawn: the screen's own items stay.
        menu.removeGroup(NAVIGATION_GROUP);
        int index = 0;
        for (NavigationItem item : NavigationManager.getInstance().getItems()) {
            menu.add(NAVIGATION_GROUP, index++, Menu.NONE, item.getLabel());
        }
        if (AppSession.getInstance().isLoggedIn) {
            menu.add(NAVIGATION_GROUP, LOGOUT_ITEM_ID, Menu.NONE, R.string.logout).setIcon(R.drawable.icon_log);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == LOGOUT_ITEM_ID) {
            logout(false);
            return true;
        }
        java.util.List<NavigationItem> items = NavigationManager.getInstance().getItems();
        if (menuItem.getItemId() < items.size()) {
            NavigationManager.getInstance().navigate(this, items.get(menuItem.getItemId()));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /** While logged in, the screen in front is the one that the session timeout ends. */
    @Override
    protected void onResume() {
        super.onResume();
        SessionTimer timer = SessionTimer.getInstance();
        if (!AppSession.getInstance().isLoggedIn) {
            return;
        }
        if (timer.isSessionTimedOut(System.currentTimeMillis())) {
            logout(true);
            return;
        }
        timer.listener = new ItemSelectionListener() {
            @Override
            public void onItemSelected(int i) {
                Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (!(screen instanceof BaseFragment) || !((BaseFragment) screen).onSessionTimeout()) {
                    logout(true);
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onPause() {
        SessionTimer.getInstance().listener = null;
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (AppSession.getInstance().isLoggedIn) {
            SessionTimer.getInstance().reset();
            SessionTimer.getInstance().start();
        }
    }

    /**
     * Ends the session: the server and the marketing push campaign are told, the session is
     * cleared and the login screen opens, saying so when the session timed out.
     */
    public void logout(boolean timedOut) {
        SessionTimer.getInstance().stop();
        SessionTimer.getInstance().listener = null;
        AppSession session = AppSession.getInstance();
        if (session.isLoggedIn) {
            NetworkService.send(new LogoutInfoObj(session.sessionId), null);
        }
        PushCampaignFactory.getInstance(this).deauthorize();
        session.reset();
        Intent login = new Intent(this, LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (timedOut) {
            login.putExtra("timeout", true);
            login.putExtra("keyRestartGroup", true);
        }
        startActivity(login);
        finish();
    }

    /** The screen sees each key first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return screen instanceof BaseFragment && ((BaseFragment) screen).onKeyDown(keyCode, event)
                || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (screen instanceof BaseFragment) {
            ((BaseFragment) screen).onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (screen instanceof BaseController && ((BaseController) screen).onBackRequested()) {
            return;
        }
        if (screen instanceof BaseFragment && (((BaseFragment) screen).onBackPressed()
                || ((BaseFragment) screen).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))) {
            return;
        }
        super.onBackPressed();
    }
}
