package com.banking.callbacks;

/**
 * An activity that shows disclosures and reports their acceptance; a screen can pause the
 * reporting while it runs.
 */
public interface DisclosureHost {
    void setDisclosureReportingEnabled(boolean enabled);
}
