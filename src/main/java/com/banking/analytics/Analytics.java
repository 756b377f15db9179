package com.banking.analytics;

import android.util.Log;

/**
 * The app's analytics: it records user actions and the screens or states shown. The analytics
 * service behind it is not part of this app, so every event is written to the log only.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /** An action or event: an AnalyticsEvent, AnalyticsEvent2, TrackingEvent, AnalyticsScreen or AnalyticsSection. */
    public static void track(Enum<?> event) {
        Log.i(TAG, "event " + event.name());
    }

    /** An action reported together with the tracking event that goes with it. */
    public static void track(Enum<?> event, Enum<?> trackingEvent) {
        Log.i(TAG, "event " + event.name() + " / " + trackingEvent.name());
    }

    /** A screen, page or state that was shown. */
    public static void trackState(Enum<?> state) {
        Log.i(TAG, "state " + state.name());
    }

    /** An event with a label, such as the link that was opened. */
    public static void trackLabeledEvent(Enum<?> event, String label) {
        Log.i(TAG, "event " + event.name() + " [" + label + "]");
    }
}
