package com.banking.analytics;

/**
 * Disclosure states shown to the user.
 */
public enum TrackingState {
    TRACK_ESIGN_DISCLOSURE,
    TRACK_TCPA_DISCLOSURE
}
