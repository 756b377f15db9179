package com.banking.navigation;

import android.graphics.drawable.Drawable;

import com.banking.navigation.NavigationManager.LinkDestination;
import com.banking.navigation.NavigationManager.LinkType;
import com.banking.utils.AppUtils;

/**
 * A menu entry for one of the app's own screens (accounts, transfers, bill pay, ...). Its id,
 * label and icon come from its LinkDestination; createItem has already checked that the feature
 * is on.
 */
public final class DynamicNavigationItem extends NavigationItem {
    private final LinkDestination destination;
    private Drawable icon;

    public DynamicNavigationItem(NavigationGroup section, LinkDestination destination) {
        super(section);
        this.destination = destination;
    }

    @Override
    public String getNavigationId() {
        return destination.trackingName;
    }

    @Override
    public LinkType getItemType() {
        return LinkType.STANDARD;
    }

    @Override
    public Drawable getIcon() {
        if (icon == null && destination.iconRes != -1) {
            icon = loadIconResource(destination.iconRes);
        }
        return icon;
    }

    @Override
    public String getLabel() {
        return (destination.titleRes != -1) ? AppUtils.resolveStringId(destination.titleRes) : super.getLabel();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public AppLinkData getLaunchInfo() {
        return null;
    }
}
