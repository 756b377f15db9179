package com.banking.navigation;

import com.banking.model.JSON.LocalizationLabel;
import com.banking.navigation.NavigationManager.SectionMode;

/**
 * A menu section built from one configured NavigationSection; its items take their section title
 * from its label.
 */
public class NavigationGroup {
    final String id;
    final LocalizationLabel label;
    final SectionMode mode;

    public NavigationGroup(String id, LocalizationLabel label, SectionMode mode) {
        this.id = id;
        this.label = (label != null) ? label : new LocalizationLabel();
        this.mode = mode;
    }
}
