package com.banking.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When a removed row has shrunk away, the screen removes its recipient.
 */
public class RowCollapseEndListener extends AnimatorListenerAdapter {

    private final TransferRowAdapter.RowCollapser collapser;

    public RowCollapseEndListener(TransferRowAdapter.RowCollapser collapser) {
        this.collapser = collapser;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        collapser.onCollapsed();
    }
}
