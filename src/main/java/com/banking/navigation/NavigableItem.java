package com.banking.navigation;

import android.graphics.drawable.Drawable;

import com.banking.navigation.NavigationManager.LinkType;

/**
 * What the menu and NavigationManager.navigate need from an entry: its link id, its kind, how it
 * is shown, whether it may be shown, and (for SSO, public and app links) where it leads.
 */
public interface NavigableItem {

    /**
     * The link id from the configuration (e.g. "BillPay"); navigate matches it without regard to case.
     */
    String getNavigationId();

    LinkType getItemType();

    Drawable getIcon();

    String getLabel();

    boolean isAvailable();

    /**
     * The target of an SSO, public or app link; null for the app's own screens.
     */
    AppLinkData getLaunchInfo();
}
