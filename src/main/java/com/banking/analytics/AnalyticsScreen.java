package com.banking.analytics;

/**
 * Screens shown to the user.
 */
public enum AnalyticsScreen {
    TRACK_EBILL_ENROLLMENT_LAUNCH,
    TRACK_EMAIL_PROMPT
}
