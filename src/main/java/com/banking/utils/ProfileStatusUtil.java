/*
 * Builds the sorted list of items for a profile-status screen, and resolves their titles and
 * remedy URLs. getDisplayItems collects up to three kinds of item: a secondary disclosure flagged
 * by the session's customer data container, one item per supported actionable status from
 * ProfileStatusConfiguration, and a permission-priming item when marketing prompts apply. It then
 * sorts them with DisplayItemComparator. findStatus and getRemedyUrl search the same actionable
 * statuses, which are read again from ConfigProvider on every call. A missing configuration
 * behaves as an empty list.
 */
package com.banking.utils;

import com.banking.R;
import com.banking.config.ConfigProvider;
import com.banking.session.AppSession;
import com.banking.model.JSON.userConfiguration.ProfileStatus;
import com.banking.model.JSON.userConfiguration.ProfileStatus.ProfileStatusType;
import com.banking.model.JSON.userConfiguration.ProfileStatus.Remedy;
import com.banking.model.JSON.userConfiguration.ProfileStatusConfiguration;
import com.banking.model.beans.DisplayItem;
import com.banking.model.beans.DisplayItem.DisclosureType;
import com.banking.model.datacontainer.FICustomerDataContainer;
import com.banking.pushcampaign.PushCampaign;
import com.banking.pushcampaign.PushCampaignFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProfileStatusUtil {

    /**
     * Items are added in any order, because the final sort with DisplayItemComparator alone
     * decides the order shown.
     */
    public static List<DisplayItem> getDisplayItems() {
        List<DisplayItem> displayItems = new ArrayList<DisplayItem>();

        FICustomerDataContainer container = (FICustomerDataContainer) AppSession.getInstance().getDataContainer(FICustomerDataContainer.class.getName());
        // A missing customer data container means no secondary disclosure, rather than an error.
        boolean showSecondaryDisclosure = container != null && container.isShowSecondaryDisclosure();
        if (showSecondaryDisclosure) {
            displayItems.add(new DisplayItem(DisclosureType.SECONDARY_DISCLOSURE));
        }

        // The statuses are fetched once for the emptiness test and again for the add, and each
        // fetch reads the configuration anew.
        if (!getActionableStatuses().isEmpty()) {
            displayItems.addAll(toDisplayItems(getActionableStatuses()));
        }

        // Because the && short-circuits, shouldShowMarketingPrompt is consulted only when
        // marketing notifications are enabled.
        PushCampaign pushCampaign = PushCampaignFactory.getInstance(AppUtils.getContext());
        boolean showPermissionPriming = AppUtils.isMarketingNotificationsEnabled() && pushCampaign.shouldShowMarketingPrompt();
        if (showPermissionPriming) {
            displayItems.add(new DisplayItem(DisclosureType.PERMISSION_PRIMING));
        }

        Collections.sort(displayItems, new DisplayItem.DisplayItemComparator());

        return displayItems;
    }

    /**
     * Maps status types to disclosure types: ESIGN to E_SIGN, HOST to PIN, TCPA to TCPA and EMAIL
     * to EMAIL. Null types and any other types are skipped, and two statuses of the same type
     * yield two items.
     */
    private static List<DisplayItem> toDisplayItems(List<ProfileStatus> statuses) {
        List<DisplayItem> displayItems = new ArrayList<DisplayItem>();

        for (ProfileStatus status : statuses) {
            if (status.getType() != null) {
                switch (status.getType()) {
                    case ESIGN:
                        displayItems.add(new DisplayItem(DisclosureType.E_SIGN));
                        break;

                    case HOST:
                        displayItems.add(new DisplayItem(DisclosureType.PIN));
                        break;

                    case TCPA:
                        displayItems.add(new DisplayItem(DisclosureType.TCPA));
                        break;

                    case EMAIL:
                        displayItems.add(new DisplayItem(DisclosureType.EMAIL));
                        break;
                    default:
                }
            }
        }
        return displayItems;
    }

    /**
     * Returns the URL of the first remedy of the requested type on the first actionable status of
     * the given type. It returns null when there is no such status or no remedy matches, and a
     * null remedyType never matches because of the non-null check.
     */
    public static URL getRemedyUrl(ProfileStatusType profileStatusType, Remedy.RemedyType remedyType) {
        URL remedyUrl = null;

        ProfileStatus status = findStatus(profileStatusType);
        if (status != null) {
            for (Remedy remedy : status.getRemedies()) {
                if (remedy.getType() != null && remedy.getType() == remedyType) {
                    remedyUrl = remedy.getUrl();
                    break;
                }
            }
        }

        return remedyUrl;
    }

    /**
     * Types without a case, such as PERMISSION_PRIMING, get an empty title, and a null type throws
     * a NullPointerException from the enum switch.
     */
    public static String getTitle(DisclosureType disclosureType) {
        String title = "";

        switch (disclosureType) {
            case E_SIGN:
                title = AppUtils.resolveStringId(R.string.esign_title);
                break;

            case TCPA:
                title = AppUtils.resolveStringId(R.string.tcpa_title);
                break;

            case EMAIL:
                title = AppUtils.resolveStringId(R.string.email_prompt_screen_title);
                break;

            case PIN:
                title = AppUtils.resolveStringId(R.string.pin_title);
                break;
            case SECONDARY_DISCLOSURE:
                title = AppUtils.resolveStringId(R.string.terms_and_conditions_title);
                break;
            default:
        }

        return title;
    }

    /**
     * Enum identity comparison returns the first status of the type. A null statusType matches a
     * status whose type is null, and null is returned when nothing matches.
     */
    public static ProfileStatus findStatus(ProfileStatusType statusType) {
        for (ProfileStatus candidate : getActionableStatuses()) {
            if (statusType == candidate.getType()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * A fresh empty list stands in when the configuration is absent, so callers can iterate
     * without a null check.
     */
    private static List<ProfileStatus> getActionableStatuses() {
        ProfileStatusConfiguration profileStatusConfiguration = ConfigProvider.get(ProfileStatusConfiguration.class);
        return profileStatusConfiguration != null ? profileStatusConfiguration.getActionableStatuses() : new ArrayList<ProfileStatus>();

    }
}
