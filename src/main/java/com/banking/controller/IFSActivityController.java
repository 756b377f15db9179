package com.banking.controller;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v7.app.AppCompatActivity;

import com.banking.R;
import com.banking.navigation.NavigationItem;
import com.banking.navigation.NavigationManager;
import com.banking.utils.ContextUtils;

/**
 * Base of the app's activities: hosts one screen (fragment) and hands the back key to it.
 */
public class IFSActivityController extends AppCompatActivity {

    private static int unreadMessageCount;

    /** The menu section this activity belongs to; null for none. */
    protected NavigationManager.LinkDestination getNavigationSection() {
        return null;
    }

    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public static boolean isTablet() {
        return ContextUtils.isTablet();
    }

    /** Shows the screen in the activity's content, once. */
    protected final void setScreen(Fragment screen) {
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            setContentView(R.layout.activity_host);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, screen).commitNow();
        }
    }

    /** The menu: the configuration's navigation items, pre-login or post-login. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        int index = 0;
        for (NavigationItem item : NavigationManager.getInstance().getItems()) {
            menu.add(Menu.NONE, index++, Menu.NONE, item.getLabel());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        java.util.List<NavigationItem> items = NavigationManager.getInstance().getItems();
        if (menuItem.getItemId() < items.size()) {
            NavigationManager.getInstance().navigate(this, items.get(menuItem.getItemId()));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (screen instanceof BaseController && ((BaseController) screen).onBackRequested()) {
            return;
        }
        super.onBackPressed();
    }
}
