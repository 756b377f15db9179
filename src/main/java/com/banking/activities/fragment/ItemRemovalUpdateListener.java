package com.banking.activities.fragment;

import android.animation.ValueAnimator;

/**
 * Gives a deleted scheduled transfer's shrinking row the height the animation has reached.
 */
final class ItemRemovalUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final ScheduledTransferFragment.ItemRemovalAnimation animation;

    ItemRemovalUpdateListener(ScheduledTransferFragment.ItemRemovalAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        animation.layoutParams.height = (Integer) animator.getAnimatedValue();
        animation.view.setLayoutParams(animation.layoutParams);
    }
}
