/*
 * Builds and caches the navigation items the app shows, and acts when one is tapped. getItems
 * chooses a list based on whether the session has a shared id, and loadItems fills that list once
 * through populateItems. populateItems maps each link id to a LinkDestination through linksById,
 * which the constructor builds. For unknown ids it builds an SSO, public or app item based on the
 * link's type. navigate resolves a tapped item's id the same way. It then starts an activity,
 * signs and opens an SSO page, dials, composes an email, or opens another app or its store page.
 */
package com.banking.navigation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.TrackingEvent;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.BillPayActivity;
import com.banking.activities.LocationActivity;
import com.banking.activities.MCWActivity;
import com.banking.activities.MessagesActivity;
import com.banking.activities.P2PActivity;
import com.banking.activities.PRListActivity;
import com.banking.activities.RDCGetStartedActivity;
import com.banking.activities.RDCNoCameraActivity;
import com.banking.activities.SSOBrowserActivity;
import com.banking.activities.SettingsActivity;
import com.banking.activities.TransferActivity;
import com.banking.activities.fragment.dialog.AlertDialogFragment;
import com.banking.config.ConfigProvider;
import com.banking.config.ServiceLocator;
import com.banking.model.JSON.fiConfiguration.FISpecificConfiguration;
import com.banking.controller.IFSActivityController;
import com.banking.crypto.HmacSigner;
import com.banking.crypto.SignatureMethod;
import com.banking.session.AppSession;
import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.ConfigStore;
import com.banking.model.JSON.navigation.NavigationConfiguration;
import com.banking.model.JSON.navigation.NavigationLink;
import com.banking.model.JSON.navigation.NavigationSection;
import com.banking.pushcampaign.PushCampaignFactory;
import com.banking.utils.AgentTypes;
import com.banking.utils.AlertDialogUtil;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.FeatureFlags;
import com.banking.utils.PermissionUtils;
import com.di.mobilesdk.exception.SdkException;
import com.di.mobilesdk.location.LocationServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages navigation state for lazy-loading and the creation of new navigation items
 */
public final class NavigationManager {

    /**
     * Single shared instance. Its items lists are filled on first use and reused until clear().
     */
    private static NavigationManager instance;

    /**
     * Package-private, so code outside the package goes through getInstance. The id lookup table
     * is filled before any item is built.
     */
    NavigationManager() {
        indexLinks();
    }

    public static NavigationManager getInstance() {
        // Created lazily on the first call; later calls return the same object with its cached
        // lists.
        if (instance == null) {
            instance = new NavigationManager();
        }
        return instance;
    }

    public static enum LinkType {
        STANDARD("Standard"), SSO("SSO"), PUBLIC("Public"), APP("App");

        private final String displayName;

        LinkType(String str) {
            displayName = str;
        }

        /**
         * Returns the display name. populateItems compares it case-insensitively with each link's
         * type string, so "sso", "Sso" and "SSO" all match SSO.
         */
        @Override
        public String toString() {
            return displayName;
        }
    }

    public static enum SectionMode {
        DEFAULT("Default"), DYNAMIC("Dynamic");

        private String displayName;

        SectionMode(String str) {
            displayName = str;
        }
    }

    /**
     * This enum represents the set of Standard navigation links whose behavior and display is handled by the client. The links in this set have a one-to-one mapping from the link IDs to the internal constants
     * below. They are encoded here. Unknown link IDs are replaced with the DYNAMIC link
     */
    public static enum LinkDestination {
        ACCOUNTS("Accounts", LinkType.STANDARD, R.string.navigation_accounts, R.drawable.account_icon),
        TRANSFERS("Transfers", LinkType.STANDARD, R.string.navigation_transfer, R.drawable.transfer_icon),
        BILL_PAY("BillPay", LinkType.STANDARD, R.string.navigation_paybills, R.drawable.billpay_icon),
        RDC("RDC", LinkType.STANDARD, R.string.navigation_depositcheck, R.drawable.deposit_icon),
        P2P("P2P", LinkType.STANDARD, R.string.navigation_paypeople, R.drawable.popmoney_icon),
        MOBILE_CASH("MobileCash", LinkType.STANDARD, R.string.navigation_mobile_cash, R.drawable.icon_mcw),
        REWARDS("Rewards", LinkType.STANDARD, R.string.navigation_rewards, R.drawable.purchasereward_icon),
        MESSAGES("Messages", LinkType.STANDARD, R.string.navigation_center, R.drawable.messages),
        SETTINGS("Settings", LinkType.STANDARD, R.string.navigation_settings, R.drawable.settings_icon),
        LOCATIONS("Locations", LinkType.STANDARD, R.string.navigation_locations, R.drawable.location_icon),
        RECOVER_CREDENTIALS("RecoverCredentials", LinkType.STANDARD, R.string.forgot_password_label, R.drawable.ic_recover_credentials),
        MARKETING_FEED("Interact", LinkType.STANDARD, R.string.navigation_marketing_feed, R.drawable.interact),
        /**
         * DYNAMIC has a null name, so indexLinks skips it and it is never found by id. It is
         * reached only as the fallback for unknown ids, and createItem returns null for it.
         */
        DYNAMIC(null, null, -1, -1);

        /**
         * indexLinks also lowercases this name and uses it as the link id key in linksById.
         */
        public final String trackingName;
        private final LinkType category;
        final int titleRes;
        final int iconRes;

        private LinkDestination(String name, LinkType category, int titleRes, int iconRes) {
            this.trackingName = name;
            this.category = category;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Keys are lowercased tracking names, for example "billpay" for BILL_PAY. Lookups lowercase
     * the incoming id first, so matching ignores case.
     */
    public Map<String, LinkDestination> linksById = new HashMap<String, LinkDestination>();
    /**
     * Items for a session with a shared id, built from ConfigProvider's configuration.
     */
    public final ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
    /**
     * Items for a session without a shared id, built from ServiceLocator's configuration. Keeping
     * them in a separate list means the two sets never mix.
     */
    private final ArrayList<NavigationItem> defaultItems = new ArrayList<NavigationItem>();

    private void indexLinks() {
        // Index all LinkDestination values that have a link ID by that ID
        for (LinkDestination linkData : LinkDestination.values()) {
            if (linkData.trackingName != null) {
                // Example: "MobileCash" is stored as "mobilecash" and maps to MOBILE_CASH.
                linksById.put(linkData.trackingName.toLowerCase(), linkData);
            }
        }
    }

    /**
     * Forgets the items built so far: the next request builds them from the configuration in force
     * then (the FI's once it has come, the next user's after a logout).
     */
    public void clear() {
        // Both lists are emptied, so loadItems rebuilds whichever one getItems asks for next.
        items.clear();
        defaultItems.clear();
    }

    /**
     * On the first request, parse the navigation configuration and construct the navigation items. Later calls return the already loaded items.
     */
    public ArrayList<NavigationItem> getItems() {
        // Without a shared id only the default items are available; otherwise the items from the service are returned.
        return !AppSession.getInstance().hasSharedId ? loadItems(defaultItems) : loadItems(items);
    }

    private ArrayList<NavigationItem> loadItems(ArrayList<NavigationItem> itemList) {
        // An empty list means the list has not been built yet. If the configuration yields no
        // items, the list stays empty and is rebuilt on every call.
        if (itemList.isEmpty()) {
            // hasSharedId is checked again so the configuration source matches the list getItems
            // chose: ServiceLocator without a shared id, ConfigProvider with one.
            if (!AppSession.getInstance().hasSharedId) {
                NavigationConfiguration config = ServiceLocator.get(NavigationConfiguration.class);
                populateItems(itemList, config.getNavigationSections());
            } else {
                NavigationConfiguration navigationData = ConfigProvider.get(NavigationConfiguration.class);
                populateItems(itemList, navigationData.getNavigationSections());
            }
        }

        return itemList;
    }

    /**
     * Create the navigation items for the given parsed sections and their links and add them to the target list.
     */
    private void populateItems(ArrayList<NavigationItem> targetList, List<NavigationSection> parsedSections) {
        // An empty section list leaves targetList unchanged.
        if (!parsedSections.isEmpty()) {
            // Iterate through the Sections. Create each section and its associated links.
            for (int i = 0; i < parsedSections.size(); ++i) {
                NavigationSection sectionData = parsedSections.get(i);
                List<NavigationLink> parsedLinks = sectionData.getLinks();

                // With a shared id, the first section is marked DEFAULT.
                SectionMode sectionMode = (i == 0) && AppSession.getInstance().hasSharedId ? SectionMode.DEFAULT : SectionMode.DYNAMIC;
                // All items of a section share one group. A section whose links are all dropped
                // adds nothing to targetList.
                NavigationGroup navigationSection = new NavigationGroup(sectionData.getId(), sectionData.getLabel(), sectionMode);

                // Iterate through the Links in the Section.
                for (NavigationLink link : parsedLinks) {
                    NavigationItem item = null;

                    // Map this link ID to a known programmatic destination
                    LinkDestination linkDestination = linksById.get(link.getId().toLowerCase());

                    // If we don't know this link ID, or it corresponds to the generic -DYNAMIC- destination
                    if (linkDestination == null || linkDestination == LinkDestination.DYNAMIC) {
                        // An unknown id is typed by the link's type string. A type other than SSO,
                        // Public or App leaves item null, and the link is skipped.
                        if (link.getType().equalsIgnoreCase(LinkType.SSO.toString())) {
                            item = new SsoNavigationItem(navigationSection, link);
                        } else if (link.getType().equalsIgnoreCase(LinkType.PUBLIC.toString())) {
                            item = new PublicNavigationItem(navigationSection, link);
                        } else if (link.getType().equalsIgnoreCase(LinkType.APP.toString())) {
                            item = new AppNavigationItem(navigationSection, link);
                        }

                        if (item != null) {
                            // App links have an extra gate: even an available one is dropped while
                            // app links are disabled in this context.
                            if (LinkType.APP == item.getItemType()) {
                                // App links are dropped when unavailable or when app links are disabled
                                if (!item.isAvailable() || ContextUtils.isAppLinksDisabled()) {
                                    item = null;
                                }
                            } else if (!item.isAvailable()) {
                                item = null;
                            }
                        }

                    } else {
                        // If we do recognize it, create the Java object that represents it ("fleshing it out")
                        item = createItem(navigationSection, linkDestination);
                    }

                    // Only links that pass their checks are added, in configuration order, section
                    // after section. Example: a section holding Accounts and then an unknown
                    // Public link yields a DynamicNavigationItem followed by a
                    // PublicNavigationItem, if both pass.
                    if (item != null) {
                        targetList.add(item);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the destination's feature is off, for DYNAMIC, and for a null argument;
     * populateItems skips null results.
     */
    public static NavigationItem createItem(NavigationGroup section, LinkDestination linkId) {
        NavigationItem newItem = null;

        // If no mapping exists, assume that it's a dynamic link.
        if (linkId == null) {
            linkId = LinkDestination.DYNAMIC;
        }

        switch (linkId) {
            case LOCATIONS:
                // Locations appear only if the location service reports that it is available.
                if (LocationServiceUtils.isAvailable()) {
                    newItem = createGenericItem(section, linkId);
                }
                break;
            case MESSAGES:
                newItem = createGenericItem(section, linkId);
                // The unread count is captured once, when the item is built. Nothing in this class
                // updates it later, and built items are kept until clear().
                newItem.badgeCount = IFSActivityController.getUnreadMessageCount();
                break;
            case ACCOUNTS:
                newItem = createGenericItem(section, linkId);
                break;
            case BILL_PAY:
                // Bill pay is gated by a resource flag here at build time, and again by
                // FeatureFlags when the item is tapped in navigate.
                if (AppUtils.getBoolean2(R.bool.bill_pay_enabled)) {
                    newItem = createGenericItem(section, linkId);
                }
                break;
            case RDC:
                // A resource flag turns deposit off entirely. The demo-mode camera check below can
                // also remove the item after it is created.
                if (!AppUtils.getBoolean2(R.bool.deposit_enabled)) {
                    break; // Deposit not available
                }

                newItem = createGenericItem(section, linkId);
                // The camera check applies only in demo mode. Outside demo mode the item is kept
                // even on devices without a camera, and navigate then opens the no-camera screen.
                if (ContextUtils.isDemoMode() && !ContextUtils.hasCamera()) {
                    // in demo mode, only show the button if a camera is available.
                    newItem = null;
                }
                break;
            case P2P:
                if (AppUtils.isP2PEnabled()) {
                    newItem = createGenericItem(section, linkId);
                }
                break;
            case MOBILE_CASH:
                if (AppUtils.isMobileCashEnabled()) {
                    newItem = createGenericItem(section, linkId);
                }
                break;
            case REWARDS:
                if (AppUtils.isPurchaseRewardsEnabled()) {
                    newItem = createGenericItem(section, linkId);
                }

                break;
            case SETTINGS:
                newItem = createGenericItem(section, linkId);
                break;
            case TRANSFERS:
                newItem = createGenericItem(section, linkId);
                break;
            case RECOVER_CREDENTIALS:
                if (AppUtils.isCredentialRecoveryAvailable()) {
                    newItem = createGenericItem(section, linkId);
                }
                break;
            case MARKETING_FEED:
                if (AppUtils.isMarketingNotificationsEnabled()) {
                    newItem = createGenericItem(section, linkId);
                }
                break;
            // Every destination except DYNAMIC has its own case, so only DYNAMIC reaches here, and
            // it yields null.
            default:
                break;
        }

        return newItem;
    }

    /**
     * Creates Rewards, Bill Pay, RDC etc
     */
    private static NavigationItem createGenericItem(NavigationGroup section, LinkDestination linkId) {
        // Every recognized destination shares this one item class; the enum passed in is what
        // tells them apart.
        return new DynamicNavigationItem(section, linkId);
    }

    /**
     * Handles navigation when a link is tapped.
     */
    public void navigate(final IFSActivityController activity, NavigationItem linkItem) {
        // Used as the log tag for the errors below.
        String tag = this.getClass().getName();

        // Map this link ID to a known programmatic destination
        LinkDestination linkData = linksById.get(linkItem.getNavigationId().toLowerCase());

        // If we don't know this link ID, it corresponds to the generic -DYNAMIC- destination
        if (linkData == null) {
            // This uses the same case-insensitive lookup as populateItems, so an item keeps the
            // destination it was built for. Unknown ids go to the DYNAMIC branch, which dispatches
            // on the item's own type.
            linkData = LinkDestination.DYNAMIC;
        }

        // Branches that must start something other than a plain activity launch it themselves and
        // leave intent null. Any intent set here is started once, after the switch, inside a try
        // block.
        Intent intent = null;
        switch (linkData) {
            case LOCATIONS: {
                intent = new Intent(activity, LocationActivity.class);
                intent.putExtra("MoreOptionsActivity", true);
                break;
            }
            case MESSAGES: {
                intent = new Intent(activity, MessagesActivity.class);
                break;
            }
            case ACCOUNTS:
                intent = new Intent(activity, AccountDetailActivity.class);
                break;
            case BILL_PAY:
                // When this runtime flag is off, an alert is shown instead of navigating.
                if (FeatureFlags.isBillPayAvailable()) {
                    intent = new Intent(activity, BillPayActivity.class);
                } else {
                    showAlert(activity, AppUtils.resolveStringId(R.string.AlertTitle_Sorry), AppUtils.resolveStringId(R.string.AlertMessage_BillNotPresent));
                }
                break;
            case RDC:
                // Set on every RDC tap; it is true only when the tapping screen is
                // AccountDetailActivity.
                AppSession.getInstance().launchedFromAccountDetail = activity instanceof AccountDetailActivity;
                // Which deposit screen opens depends on whether the device has a camera.
                if (ContextUtils.hasCamera()) {
                    intent = new Intent(activity, RDCGetStartedActivity.class);
                } else {
                    intent = new Intent(activity, RDCNoCameraActivity.class);
                }
                break;
            case P2P:
                intent = new Intent(activity, P2PActivity.class);
                break;
            case MOBILE_CASH:
                intent = new Intent(activity, MCWActivity.class);
                break;
            case REWARDS:
                intent = new Intent(activity, PRListActivity.class);
                break;
            case SETTINGS:
                intent = new Intent(activity, SettingsActivity.class);
                break;
            case TRANSFERS:
                intent = new Intent(activity, TransferActivity.class);
                break;
            case RECOVER_CREDENTIALS:
                // Opens the configured recovery URL in whatever app handles ACTION_VIEW for it,
                // not in an in-app screen.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceLocator.get(FISpecificConfiguration.class).getCredentialRecovery().getUrl()));
                break;
            case MARKETING_FEED: {
                PushCampaignFactory.getInstance(AppUtils.getContext()).showMarketingFeed();
            }
            case DYNAMIC: {
                AppLinkData launchInfo = linkItem.getLaunchInfo();

                // A valid, configured SSO link
                if (LinkType.SSO == linkItem.getItemType() && linkItem.isAvailable()) {
                    Analytics.trackLabeledEvent(TrackingEvent.TRACK_SSO_LINK, linkItem.getLabel());
                    String requestURL = launchInfo.uri.toString();

                    // Use the rendered navigation item's label as the webview title.
                    String webViewTitle = linkItem.getLabel();

                    String authorization;
                    // Signing needs the session guid. Without one, the user gets a server-error
                    // alert and nothing launches.
                    if (AppSession.getInstance().guid != null) {
                        ConfigStore configStore = ConfigLoader.load(AppContext.getContext());
                        try {
                            String consumerKey = configStore.getValue("ConsumerKey");
                            String consumerSecret = configStore.getValue("ConsumerSecret");
                            String solutionId = AppUtils.resolveStringId(R.string.fiid);
                            String url = AppUtils.getString2(R.string.sso_signature_url, new Object[] { solutionId, AppSession.getInstance().guid });
                            // Builds an HMAC-SHA1 authorization value over sso_signature_url
                            // formatted with the fiid and the guid. It uses the consumer key and
                            // secret from the config store and the session's OAuth token and token
                            // secret.
                            authorization = HmacSigner.sign(SignatureMethod.HMAC_SHA_1, consumerKey, consumerSecret, AppSession.getInstance().oauthToken, AppSession.getInstance().oauthTokenSecret, url, 0);
                        } catch (Exception e) {
                            Log.e(tag, "Error getting authorization string for SSO: " + e.getMessage());
                            AppUtils.vibrateOnError();
                            AlertDialogUtil.showAlert(activity, R.string.AlertMessage_BackendServerError);
                            // The break leaves intent null, so nothing is launched after a signing
                            // failure.
                            break;
                        }
                    } else {
                        // no guid stored in AppSession
                        AppUtils.vibrateOnError();
                        AlertDialogUtil.showAlert(activity, R.string.AlertMessage_BackendServerError);
                        break;
                    }

                    // The signature is computed before this check, so an empty URL still goes
                    // through signing before the error alert appears.
                    if (!TextUtils.isEmpty(requestURL)) {
                        Intent intent1 = new Intent(activity, SSOBrowserActivity.class);
                        intent1.putExtra("key_launch_screen", "navigation_screen");
                        intent1.putExtra("KEY_SSO_REQUEST_URL", requestURL);

                        // These headers reach SSOBrowserActivity as a Serializable HashMap extra.
                        // A fresh UUID is generated as the transaction id header on each tap.
                        HashMap<String, String> requestHeader = new HashMap<String, String>();

                        requestHeader.put("Connection", "Keep-Alive");

                        requestHeader.put("guid", AppSession.getInstance().guid);

                        requestHeader.put("diid", AppUtils.resolveStringId(R.string.fiid));

                        requestHeader.put("intuit_offeringid", AppUtils.resolveStringId(R.string.intuit_offeringid_val));

                        requestHeader.put("intuit_tid", AppUtils.generateUuid());

                        // This is the signed value computed above. It is always set at this point,
                        // because every signing failure breaks out earlier.
                        requestHeader.put("Authorization", authorization);

                        try {
                            requestHeader.put("user-agent", AppUtils.buildUserAgent(AgentTypes.AgentType.MOBILE));
                        } catch (SdkException diException) {
                            Log.e(tag, "DI Exception on getUserAgent" + diException.getMessage());
                            AppUtils.vibrateOnError();
                            // If the user agent cannot be built, the SSO screen is not opened, and
                            // unlike the other failures no alert is shown.
                            break;
                        }

                        requestHeader.put("intuit_sessionId", AppSession.getInstance().sessionId);

                        requestHeader.put("Content-Type", "text/plain");

                        intent1.putExtra("KEY_SSO_REQUEST_HEADER", requestHeader);
                        intent1.putExtra("KEY_SSO_WEBVIEW_TITLE", webViewTitle);

                        // Do not show the Chrome alert
                        intent1.putExtra("KEY_SSO_SHOW_CHROME_ALERT", false);

                        // Started directly; intent stays null, so the common launch block does
                        // nothing for SSO.
                        activity.startActivity(intent1);
                    } else {
                        AppUtils.vibrateOnError();
                        AlertDialogUtil.showAlert(activity, R.string.AlertMessage_BackendServerError);
                    }
                } else if (LinkType.PUBLIC == linkItem.getItemType() && linkItem.isAvailable()) {
                    Analytics.trackLabeledEvent(TrackingEvent.TRACK_PUBLIC_LINK, linkItem.getLabel());

                    // Special handling of telephone links
                    if ("tel".equalsIgnoreCase(launchInfo.uri.getScheme())) {

                        if (ContextUtils.canMakePhoneCalls()) {
                            String phoneNumber = launchInfo.uri.getSchemeSpecificPart();
                            if (!TextUtils.isEmpty(phoneNumber) && ContextUtils.canMakePhoneCalls()) {
                                // On Marshmallow and later without CALL_PHONE, the permission is
                                // requested with request code 5, and nothing is dialed in this
                                // call; the result goes to the activity.
                                if (!PermissionUtils.isPreMarshmallow() && PermissionUtils.needsPermission(activity, Manifest.permission.CALL_PHONE)) {
                                    PermissionUtils.requestPermission(activity, Manifest.permission.CALL_PHONE, 5);
                                } else {
                                    AppUtils.dialPhone(phoneNumber);
                                    Analytics.track(AnalyticsEvent.CALL);
                                }
                            }
                        } else {
                            // When the device cannot place calls, the number is shown in an alert
                            // titled with the link's label.
                            showAlert(activity, linkItem.getLabel().toString(), launchInfo.uri.getSchemeSpecificPart());
                        }
                        return;
                    } else if ("mailto".equalsIgnoreCase(launchInfo.uri.getScheme())) {
                        // The whole scheme-specific part becomes the single recipient. Subject and
                        // body come from string resources, and the user picks the mail app from a
                        // chooser.
                        String emailAddress = launchInfo.uri.getSchemeSpecificPart();

                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.emailsub));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getResources().getString(R.string.emailbody));

                        activity.startActivity(Intent.createChooser(emailIntent, AppUtils.resolveStringId(R.string.sendmail)));
                    } else {
                        // Any other scheme, such as http, is opened with ACTION_VIEW through the
                        // common launch block.
                        intent = new Intent(Intent.ACTION_VIEW, launchInfo.uri);
                    }

                } else if (LinkType.APP == linkItem.getItemType() && linkItem.isAvailable()) {
                    // Launch app
                    PackageManager manager = activity.getPackageManager();
                    // This is null when the package is not installed or has no launchable
                    // activity. In that case the Play Store page for the app id is opened instead.
                    Intent appLaunchIntent = manager.getLaunchIntentForPackage(launchInfo.appId);
                    if (appLaunchIntent != null) {
                        Analytics.trackLabeledEvent(TrackingEvent.TRACK_APP_CONNECT_LINK, linkItem.getLabel());
                        activity.startActivity(appLaunchIntent);
                        // Breaks straight away. The store fallback below instead sets intent and
                        // goes through the guarded launch.
                        break;
                    } else {
                        // Launch playstore link
                        Analytics.track(TrackingEvent.TRACK_APP_CONNECT_STORE_VIEW);
                        appLaunchIntent = new Intent(Intent.ACTION_VIEW);
                        // The store URL comes from a string resource formatted with the app id.
                        appLaunchIntent.setData(Uri.parse(AppUtils.getString2(R.string.google_play_store_external_app_link, new Object[] { launchInfo.appId })));
                        intent = appLaunchIntent;
                    }
                } else {
                    // A DYNAMIC link without the data needed to launch anywhere does nothing.
                    break;
                }
            }
        }

        if (intent != null) {
            // Throwable is caught, so a missing handler activity or any other launch failure only
            // logs the navigation id and vibrates, leaving the current screen as it is.
            try {
                activity.startActivity(intent);
            } catch (Throwable throwable) {
                Log.e(tag, "Start activity from navigation failed: (" + linkItem.getNavigationId() + ") " + throwable.getMessage());
                AppUtils.vibrateOnError();
            }
        }
    }

    /**
     * shows alert dialog with given titleText and msgText
     * 
     * @param activity
     *            Activity context
     * @param titleText
     *            heading of the alert dialog
     * @param msgText
     *            message string for user
     */
    private void showAlert(final IFSActivityController activity, String titleText, String msgText) {
        final AlertDialogFragment adfragment = AlertDialogFragment.newInstance(titleText, -1, msgText, null);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Non-cancelable, so back presses and outside touches do not dismiss it; this class's name
        // is its fragment tag.
        adfragment.setCancelable(false);
        adfragment.show(fragmentManager, this.getClass().getName());
    }
}
