/*
 * Base for the entries in the navigation menu. It holds the group an item belongs to and a badge
 * count, and gives subclasses static helpers that load icons from bundled resources or from the
 * bitmap cache by URL. It also resolves a label that falls back to a default string.
 * AppNavigationItem, for example, tries loadRemoteIcon first and falls back to loadIconResource.
 */
package com.banking.navigation;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.banking.R;
import com.banking.components.BitmapCache;
import com.banking.model.JSON.LocalizationLabel;
import com.banking.utils.AppUtils;

import java.net.URL;

public abstract class NavigationItem implements NavigableItem {
    NavigationGroup section;
    /**
     * Starts at 0; NavigationManager.createItem sets it for the messages entry.
     */
    public int badgeCount = 0;

    public NavigationItem(NavigationGroup section) {
        this.section = section;
    }

    public final String getSectionTitle() {
        return section.label.getString();
    }

    /**
     * Constructs a Drawable from the given raw resource ID
     */
    protected final static Drawable loadIconResource(int id) {
        return ResourcesCompat.getDrawable(AppUtils.getContext().getResources(), id, null);
    }

    /**
     * Constructs a Drawable from the given URL
     */
    protected final static Drawable loadRemoteIcon(URL url) {
        Drawable icon = null;

        BitmapCache imageCache = BitmapCache.getInstance();

        if (url != null) {
            // Only a cached bitmap is used, looked up by the URL's string form. When the URL is
            // null or the cache has no bitmap for it, the result is null.
            Bitmap bp = imageCache.getBitmap(url.toString());
            if (bp != null) {
                icon = new BitmapDrawable(AppUtils.getContext().getResources(), bp);
            }
        }
        return icon;
    }

    /**
     * @return the label that should represent this navigation item
     */
    @Override
    public String getLabel() {
        return AppUtils.resolveStringId(R.string.default_link_label);
    }

    protected final String resolveLabel(LocalizationLabel override) {
        // A null override gives the same default label that getLabel returns.
        return (override != null) ? override.getString() : AppUtils.resolveStringId(R.string.default_link_label);
    }
}
