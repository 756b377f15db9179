/*
 * Supplies the navigation menu as a list of sections, choosing the first non-empty source. That is
 * the links parsed into this object, then the user navigation from ConfigCache, then a built-in
 * default that depends on whether the session is logged in. Whatever source wins is stored in
 * mNavigationSections, so later calls return that same list without consulting the cache or login
 * state again. The two built-in defaults are parsed from JSON strings on first use and kept in
 * their own fields.
 */
package com.banking.model.JSON.navigation;

import com.banking.model.JSON.fiConfiguration.FIConfiguration;
import com.banking.model.JSON.userConfiguration.FeatureConfiguration;
import com.banking.session.AppSession;
import com.banking.utils.ConfigCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NavigationConfiguration implements FIConfiguration, FeatureConfiguration {
    /**
     * Both defaults are one "Section" with id "SH0" whose links are all "Standard"; the pre-login
     * one offers only Settings and RecoverCredentials.
     */
    private static final String DEFAULT_POST_LOGIN_CONFIGURATION = "[{\"id\":\"SH0\",\"type\":\"Section\",\"links\":[{\"id\":\"Accounts\",\"type\":\"Standard\"},{\"id\":\"Transfers\",\"type\":\"Standard\"},{\"id\":\"BillPay\",\"type\":\"Standard\"},{\"id\":\"RDC\",\"type\":\"Standard\"},{\"id\":\"P2P\",\"type\":\"Standard\"},{\"id\":\"Messages\",\"type\":\"Standard\"},{\"id\":\"Rewards\",\"type\":\"Standard\"},{\"id\":\"Locations\",\"type\":\"Standard\"},{\"id\":\"Settings\",\"type\":\"Standard\"}]}]";
    private static final String DEFAULT_PRE_LOGIN_CONFIGURATION = "[{\"id\":\"SH0\",\"type\":\"Section\",\"links\":[{\"id\":\"Settings\",\"type\":\"Standard\"},{\"id\":\"RecoverCredentials\",\"type\":\"Standard\"}]}]";
    @SerializedName("links")
    private List<NavigationSection> mNavigationSections;
    private List<NavigationSection> mPreLoginDefaultNavigation;
    private List<NavigationSection> mPostLoginDefaultNavigation;

    public NavigationConfiguration() {
        mNavigationSections = new ArrayList<>();
        mPreLoginDefaultNavigation = new ArrayList<>();
        mPostLoginDefaultNavigation = new ArrayList<>();
    }

    public List<NavigationSection> getNavigationSections() {
        List<NavigationSection> navigationSections;

        // Once mNavigationSections is non-empty, from the JSON or from an earlier call, it is
        // returned as is, so a later change in login state does not switch the menu.
        if (!mNavigationSections.isEmpty()) {
            navigationSections = mNavigationSections;
        } else {
            if (ConfigCache.hasUserConfiguration()) {
                NavigationConfiguration userNavigationConfiguration = ConfigCache.getUserNavigationConfiguration();
                if (!userNavigationConfiguration.mNavigationSections.isEmpty()) {
                    // Shares the cached configuration's list instance rather than copying it.
                    mNavigationSections = userNavigationConfiguration.mNavigationSections;
                } else {
                    // Lets ConfigCache react when a user configuration exists but carries no
                    // links; the code then falls through to the defaults.
                    ConfigCache.onEmptyUserNavigation();
                }
            }

            if (mNavigationSections.isEmpty()) {
                // use default nav based on login state
                mNavigationSections = AppSession.getInstance().isLoggedIn ? getPostLoginDefaultNavigationSections() : getPreLoginDefaultNavigationSections();
            }
            navigationSections = mNavigationSections;
        }
        return navigationSections;
    }

    /**
     * Builds a fresh Gson for each call and parses the JSON array into an ArrayList of
     * NavigationSection.
     */
    private List<NavigationSection> getNavigationSections(String navigationConfigJson) {
        final Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<ArrayList<NavigationSection>>() {
        }.getType();
        return gson.fromJson(navigationConfigJson, type);
    }

    private List<NavigationSection> getPreLoginDefaultNavigationSections() {
        // Parses the constant only while the cached list is empty, so the JSON is read once per
        // instance.
        if (mPreLoginDefaultNavigation.isEmpty()) {
            mPreLoginDefaultNavigation = getNavigationSections(DEFAULT_PRE_LOGIN_CONFIGURATION);
        }
        return mPreLoginDefaultNavigation;
    }

    private List<NavigationSection> getPostLoginDefaultNavigationSections() {
        if (mPostLoginDefaultNavigation.isEmpty()) {
            mPostLoginDefaultNavigation = getNavigationSections(DEFAULT_POST_LOGIN_CONFIGURATION);
        }
        return mPostLoginDefaultNavigation;
    }
}
