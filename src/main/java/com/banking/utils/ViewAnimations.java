package com.banking.utils;

import android.view.View;

/**
 * Small view animations.
 */
public final class ViewAnimations {

    private ViewAnimations() {
    }

    /** Shows the view, fading it in. */
    public static void fadeIn(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300).start();
    }
}
