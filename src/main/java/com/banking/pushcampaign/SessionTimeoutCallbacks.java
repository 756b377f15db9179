/*
 * Drives the shared SessionTimer from activity lifecycle events. On start, a full-screen overlay
 * view is added whose touch listener records the interaction and restarts the timer. On resume,
 * the activity is finished if the session has timed out; otherwise the timer's listener is pointed
 * at this activity and the timer restarts. On pause, the time is recorded, the timer stopped and
 * the listener cleared, unless the session had already timed out.
 */
package com.banking.pushcampaign;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.banking.callbacks.ItemSelectionListener;
import com.banking.utils.SessionTimer;

/**
 * Applies the session timeout only to activities whose class name starts with com.obvora. All
 * other activities pass through untouched.
 */
public final class SessionTimeoutCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * One id is generated per process and shared by every activity, so the findViewById check
     * below can spot an overlay added on an earlier start.
     */
    private static final int overlayViewId = View.generateViewId();

    public SessionTimeoutCallbacks() {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        if (activity.getClass().getCanonicalName().startsWith("com.obvora")) {
            // Register user interaction callbacks
            if (activity.findViewById(overlayViewId) == null) {
                View overlayView = new View(activity);
                overlayView.setId(overlayViewId);
                overlayView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                // addContentView places the overlay above the existing content, so it sees touches
                // anywhere on screen.
                activity.addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                overlayView.setOnTouchListener(new View.OnTouchListener() {
                    // Fetched once when the listener is created and reused for every touch.
                    private final SessionTimer sessionTimer = SessionTimer.getInstance();

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Records the touch time, then calls stop and start on the timer in that
                        // order.
                        sessionTimer.lastInteractionTime = System.currentTimeMillis();
                        sessionTimer.stop();
                        sessionTimer.start();
                        // continue with the touch event
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (activity.getClass().getCanonicalName().startsWith("com.obvora")) {
            SessionTimer sessionTimer = SessionTimer.getInstance();
            long now = System.currentTimeMillis();
            // A timed-out session finishes the activity straight away; the timer and its listener
            // are left as they were.
            if (sessionTimer.isSessionTimedOut(now)) {
                activity.finish();
            } else {
                sessionTimer.lastInteractionTime = now;

                // Start the session timer
                final Activity resumedActivity = activity;
                SessionTimer sessionTimer1 = SessionTimer.getInstance();

                // Each resume replaces the previous listener, so only the most recently resumed
                // activity is finished when the timer calls onItemSelected; the int argument is
                // ignored.
                sessionTimer1.listener = new ItemSelectionListener() {
                    @Override
                    public void onItemSelected(int avoid) {
                        resumedActivity.finish();
                    }
                };

                sessionTimer1.stop();
                sessionTimer1.start();
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (activity.getClass().getCanonicalName().startsWith("com.obvora")) {
            SessionTimer sessionTimer = SessionTimer.getInstance();
            // The listener is cleared here so the timer no longer targets an activity that has
            // left the foreground; if the session has already timed out, the timer is left
            // untouched.
            if (!sessionTimer.isSessionTimedOut(System.currentTimeMillis())) {
                sessionTimer.lastInteractionTime = System.currentTimeMillis();
                sessionTimer.stop();
                sessionTimer.listener = null;
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
