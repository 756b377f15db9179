package com.banking.activities.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.banking.activities.SRTViewActivity;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.utils.AgentTypes;
import com.banking.viewmodel.ScheduledTransferViewModel;

/**
 * Opens the details of a tapped scheduled transfer, or toggles an already swiped one.
 */
final class ScheduledTransferItemClickListener implements AdapterView.OnItemClickListener {
    final ScheduledTransferFragment fragment;

    ScheduledTransferItemClickListener(ScheduledTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScheduledTransferViewModel tag = (ScheduledTransferViewModel) view.getTag();
        // Rows without a tag are ignored.
        if (tag != null) {
            // touchHandler is null until a non-empty list has been shown. A row that is selected
            // but not swiped only has its selection cleared.
            if (tag.selected && tag.swiped && fragment.touchHandler != null) {
                // the selected item was swiped over previously, toggle the item
                fragment.touchHandler.toggleModel(tag);
            } else {
                // the selected item was not swiped over, if its Active or Expired,
                // then display Scheduled Transfer Details
                if (!tag.selected) {
                    // Analytics : Track Scheduled Recurring Transfer Details Page event
                    Analytics.track(AnalyticsEvent2.TRACK_SRT_DETAILS_PAGE);
                    // launch the transfer details screen
                    Intent intent = new Intent(fragment.getHostContext(), SRTViewActivity.class);
                    // Status 0 opens details mode. Any other status opens expired mode.
                    AgentTypes.SubmitMode mode = (tag.status == 0) ? AgentTypes.SubmitMode.DETAILS : AgentTypes.SubmitMode.EXPIRED;
                    intent.putExtra("EDIT_SUBSCRIPTION_MODE_KEY", mode.toString());
                    intent.putExtra("EDIT_SUBSCRIPTION_KEY", tag);
                    // Request code 102 makes the fragment reload when this screen returns an
                    // added, updated or removed result.
                    fragment.startActivityForResult(intent, 102);
                }
                // Reset any selected model
                fragment.selectItem(null);
            }
        }
    }
}
