package com.banking.utils;

import android.os.Handler;
import android.os.Looper;

import com.banking.R;
import com.banking.callbacks.ItemSelectionListener;

/**
 * The session's inactivity timer. When the time since the last interaction reaches the
 * session timeout, the listener (the screen in front) is told, and it ends the session.
 */
public final class SessionTimer {

    private static SessionTimer instance;

    /** Told when the session times out. */
    public ItemSelectionListener listener;
    /** Time of the last user interaction or request, in ms. */
    public long lastInteractionTime = System.currentTimeMillis();
    /** Time of the session already used when the screen in front opened, and when it opened, in ms. */
    public long timeLapsed;
    public long startTime;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onItemSelected(0);
            }
        }
    };

    private SessionTimer() {
    }

    public static synchronized SessionTimer getInstance() {
        if (instance == null) {
            instance = new SessionTimer();
        }
        return instance;
    }

    private static long timeoutMillis() {
        return AppUtils.getInteger2(R.integer.session_timeout_ms);
    }

    /** Schedules the timeout, counted from the last interaction. */
    public void start() {
        handler.removeCallbacks(timeout);
        long left = lastInteractionTime + timeoutMillis() - System.currentTimeMillis();
        handler.postDelayed(timeout, Math.max(0, left));
    }

    /** Cancels the scheduled timeout. */
    public void stop() {
        handler.removeCallbacks(timeout);
    }

    /** Counts an interaction now. */
    public void reset() {
        lastInteractionTime = System.currentTimeMillis();
    }

    public boolean isSessionTimedOut(long now) {
        return now - lastInteractionTime >= timeoutMillis();
    }
}
