package com.banking.analytics;

/**
 * Sections of the app.
 */
public enum AnalyticsSection {
    PUSH_MARKETING
}
