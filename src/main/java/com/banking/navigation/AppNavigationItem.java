package com.banking.navigation;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.banking.R;
import com.banking.model.JSON.navigation.NavigationLink;
import com.banking.navigation.NavigationManager.LinkType;

/**
 * UI class for a navigation link which launches another Android app. If a copy of the target app is found on the device, the link is navigable and launches the app. If not, the link launches the Google
 * Play Store.
 */
public final class AppNavigationItem extends NavigationItem {

    /**
     * Only the app id is copied into launchInfo. navigate uses it as the package name for the
     * launch intent and for the store link.
     */
    public AppNavigationItem(NavigationGroup section, NavigationLink data) {
        super(section);
        this.link = data;
        launchInfo = new AppLinkData();
        launchInfo.appId = link.getAppId();
        launchInfo = launchInfo;
    }

    private Drawable icon;
    private NavigationLink link;
    private AppLinkData launchInfo;

    @Override
    public String getNavigationId() {
        return link.getId();
    }

    @Override
    public LinkType getItemType() {
        return LinkType.APP;
    }

    @Override
    public Drawable getIcon() {
        // Load, cache, and return the icon (from the remote source or the bundled resource)
        if (icon == null) {
            Drawable defaultIcon = loadRemoteIcon(link.getIcon());
            icon = (defaultIcon != null) ? defaultIcon : loadIconResource(R.drawable.ic_external_app);
        }
        return icon;
    }

    @Override
    public String getLabel() {
        return resolveLabel(link.getLabel());
    }

    /**
     * Requires both a non-empty section id and an app id. populateItems drops app links that fail
     * this check.
     */
    @Override
    public boolean isAvailable() {
        // Any external app link without an app ID is disabled
        return !TextUtils.isEmpty(this.section.id) && !TextUtils.isEmpty(link.getAppId());
    }

    @Override
    public AppLinkData getLaunchInfo() {
        return launchInfo;
    }
}
