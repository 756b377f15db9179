/*
 * Applies each animated height to the row held by a RowCollapser, so a ValueAnimator running over
 * integer heights shrinks the row frame by frame.
 */
package com.banking.adapters;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Gives a shrinking row the height the animation has reached.
 */
public class RowCollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final TransferRowAdapter.RowCollapser collapser;

    public RowCollapseUpdateListener(TransferRowAdapter.RowCollapser collapser) {
        this.collapser = collapser;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Needs a collapser whose rowView is set; the default collapser is made with a null view.
        ViewGroup.LayoutParams params = collapser.rowView.getLayoutParams();
        // The animator has to produce Integer values, as ValueAnimator.ofInt does; a float
        // animator fails this cast.
        params.height = (Integer) animation.getAnimatedValue();
        collapser.rowView.setLayoutParams(params);
    }
}
