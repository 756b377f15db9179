package com.banking.activities.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When a deleted scheduled transfer's row has shrunk away, the list is redrawn without it.
 */
final class ItemRemovalAnimatorListener extends AnimatorListenerAdapter {

    private final ScheduledTransferFragment.ItemRemovalAnimation animation;

    ItemRemovalAnimatorListener(ScheduledTransferFragment.ItemRemovalAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        animation.onCollapsed();
    }
}
