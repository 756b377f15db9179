package com.banking.model.beans;

import java.util.Comparator;

/**
 * One post-login condition the user has to go through before reaching the accounts (a disclosure
 * to accept, a PIN or e-mail to give, or the notification permission prompt).
 */
public class DisplayItem {

    /**
     * Declared in the order the conditions are shown: the terms first, the permission prompt last.
     */
    public enum DisclosureType {
        SECONDARY_DISCLOSURE, E_SIGN, E_SIGN_NEW, PIN, TCPA, TCPA_NEW, EMAIL, PERMISSION_PRIMING
    }

    private final DisclosureType disclosureType;

    public DisplayItem(DisclosureType disclosureType) {
        this.disclosureType = disclosureType;
    }

    public DisclosureType getDisclosureType() {
        return disclosureType;
    }

    /**
     * Orders items by their DisclosureType's place in the enum.
     */
    public static class DisplayItemComparator implements Comparator<DisplayItem> {
        @Override
        public int compare(DisplayItem first, DisplayItem second) {
            return first.disclosureType.compareTo(second.disclosureType);
        }
    }
}
