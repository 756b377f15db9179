package com.banking.callbacks;

/**
 * An activity that shows disclosures and reports their acceptance, under the title a screen gives;
 * a screen can pause the reporting while it runs.
 */
public interface DisclosureHost {
    void setDisclosureReportingEnabled(boolean enabled);

    /** Shows the title of the condition on screen. */
    void setScreenTitle(String title);
}
