/*
 * Turns one configured NavigationLink into an SSO menu entry. Its id and label come from the link,
 * and its icon is the link's remote icon with a bundled fallback. Its launch target is the link's
 * URI, captured once at construction.
 */
package com.banking.navigation;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.banking.R;
import com.banking.model.JSON.navigation.NavigationLink;
import com.banking.navigation.NavigationManager.LinkType;

/**
 * A configured link to a partner web page that opens signed-on (SSO) in SSOBrowserActivity. It can
 * be shown only when it has an address.
 */
public class SsoNavigationItem extends NavigationItem {
    private final NavigationLink link;
    private final AppLinkData launchInfo;
    private Drawable icon;

    public SsoNavigationItem(NavigationGroup section, NavigationLink data) {
        super(section);
        this.link = data;
        launchInfo = new AppLinkData();
        // The URI is read once here, and isAvailable and getLaunchInfo both use this stored value.
        launchInfo.uri = link.getUri();
    }

    @Override
    public String getNavigationId() {
        return link.getId();
    }

    @Override
    public LinkType getItemType() {
        return LinkType.SSO;
    }

    @Override
    public Drawable getIcon() {
        // The icon is loaded on the first call and cached. When the remote icon comes back null,
        // the bundled external-app icon is used.
        if (icon == null) {
            Drawable remoteIcon = loadRemoteIcon(link.getIcon());
            icon = (remoteIcon != null) ? remoteIcon : loadIconResource(R.drawable.ic_external_app);
        }
        return icon;
    }

    @Override
    public String getLabel() {
        return resolveLabel(link.getLabel());
    }

    @Override
    public boolean isAvailable() {
        Uri uri = launchInfo.uri;
        // A null address, or one that prints as empty text, hides the entry.
        return uri != null && !TextUtils.isEmpty(uri.toString());
    }

    @Override
    public AppLinkData getLaunchInfo() {
        return launchInfo;
    }
}
