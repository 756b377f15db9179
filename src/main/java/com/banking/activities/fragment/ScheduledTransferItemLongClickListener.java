/*
 * On a long press, passes a row's ScheduledTransferViewModel tag to the fragment's touch handler
 * when both exist.
 */
package com.banking.activities.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.banking.viewmodel.ScheduledTransferViewModel;

/**
 * With accessibility on, a long press on a scheduled transfer selects it as a swipe would.
 */
final class ScheduledTransferItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final ScheduledTransferFragment fragment;

    ScheduledTransferItemLongClickListener(ScheduledTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        // Returning true consumes the long press. Rows without a view model tag, or a fragment
        // without a handler, return false, so normal long-press handling goes on.
        if (tag instanceof ScheduledTransferViewModel && fragment.touchHandler != null) {
            fragment.touchHandler.selectModel((ScheduledTransferViewModel) tag);
            return true;
        }
        return false;
    }
}
