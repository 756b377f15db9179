package com.banking.navigation;

import com.banking.model.JSON.navigation.NavigationLink;
import com.banking.navigation.NavigationManager.LinkType;

/**
 * A configured public link: a web page opened in the browser, a tel: number to call or a mailto:
 * address to write to. It can be shown only when it has an address.
 */
public final class PublicNavigationItem extends SsoNavigationItem {

    public PublicNavigationItem(NavigationGroup section, NavigationLink data) {
        super(section, data);
    }

    @Override
    public LinkType getItemType() {
        return LinkType.PUBLIC;
    }
}
