/*
 * Binds ScheduledTransferViewModel entries to the rows of a sticky-header list, where a model type
 * of 1 marks the expired group. getHeaderId gives expired rows one header id and all other rows
 * another. getHeaderView shows the expired sub-header only for the expired group. getView fills
 * each row, dims non-active rows, and shows a remove control only for models with canRemove set;
 * touching that control flags removePressed on the model. The public lastRemoveView points at the
 * most recently bound row that shows a remove control.
 */
package com.banking.adapters.transfer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.banking.R;
import com.banking.tab.components.FontLoader;
import com.banking.tab.components.TextView;
import com.banking.utils.AppUtils;
import com.banking.viewmodel.ScheduledTransferViewModel;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

/**
 * Custom adapter to populate the rows and headers of the scheduled transfer list.
 *
 */
public final class ScheduledTransferAdapter extends ArrayAdapter<ScheduledTransferViewModel> implements StickyListHeadersAdapter {

    public View lastRemoveView;
    public View headerView;
    private Context context;
    private List<ScheduledTransferViewModel> transfers;
    private LayoutInflater inflater;
    private Typeface typeface;

    public ScheduledTransferAdapter(Context context, List<ScheduledTransferViewModel> transfers) {
        super(context, 0, transfers);
        this.transfers = transfers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.typeface = FontLoader.getTypeface(10);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ScheduledTransferViewModel viewModel = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_list_header, null);
        }

        TextView subHeader = (TextView) convertView.findViewById(R.id.account_info_header);

        // A null model takes the else branch, so its header is hidden like an active one. Both
        // branches set all three views, because a recycled header may come from the other group.
        if (viewModel != null && 1 == viewModel.type) {
            subHeader.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.account_info_header_topline).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.account_info_header_bottomline).setVisibility(View.VISIBLE);

            subHeader.setText(AppUtils.resolveStringId(R.string.scheduled_transfer_expired_sub_header));
            AppUtils.setBackground(subHeader, context.getResources().getDrawable(R.drawable.section_header_gradient_background));
        } else {
            convertView.findViewById(R.id.account_info_header_topline).setVisibility(View.GONE);
            convertView.findViewById(R.id.account_info_header_bottomline).setVisibility(View.GONE);
            subHeader.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        ScheduledTransferViewModel vm = getItem(position);

        // Worked through: type 1 gives TYPE_EXPIRED - 1 = 1, and anything else gives TYPE_ACTIVE -
        // 1 = 0. Consecutive rows with the same id share one sticky header.
        return vm != null && 1 == vm.type
                                                ? ViewType.TYPE_EXPIRED - 1
                                                : ViewType.TYPE_ACTIVE - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null models report -1, which ListView treats as a type it
        // does not recycle.
        if (position >= transfers.size()) {
            return -1;
        }

        ScheduledTransferViewModel rowVM = getItem(position);

        return rowVM != null ? rowVM.type : -1;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Past the end of the list the given view is returned untouched, and it may be null.
        if (position >= transfers.size()) {
            return convertView;
        }

        final ScheduledTransferViewModel viewModel = getItem(position);

        if (convertView == null) {
            // create the view
            convertView = inflater.inflate(R.layout.item_schedule_transfer, parent, false);
        }

        // The recycled view is about to show another model, so it stops counting as the last
        // remove row. It is marked again below only if the new model can be removed.
        if (convertView.equals(lastRemoveView)) {
            lastRemoveView = null;
        }
        // The tag lets code that holds only the row view find the model it shows.
        convertView.setTag(viewModel);

        TextView startDate = (TextView) convertView.findViewById(R.id.srt_date);
        TextView toAccount = (TextView) convertView.findViewById(R.id.srt_to_account);
        TextView fromAccount = (TextView) convertView.findViewById(R.id.srt_from_account);
        TextView memo = (TextView) convertView.findViewById(R.id.srt_memo);
        TextView frequency = (TextView) convertView.findViewById(R.id.srt_frequency);
        TextView amount = (TextView) convertView.findViewById(R.id.srt_amount);
        View removeButton = convertView.findViewById(R.id.transfer_remove_btn);
        View listingContainer = convertView.findViewById(R.id.srt_listing);

        if (viewModel != null) {
            startDate.setText(viewModel.startDate);
            // Empty or null account names fall back to the unknown-account text before being
            // placed into the from and to formats.
            String fromData = TextUtils.isEmpty(viewModel.fromAccountName) ? AppUtils.resolveStringId(R.string.unknown_account) : viewModel.fromAccountName;
            String toData =  TextUtils.isEmpty(viewModel.toAccountName) ? AppUtils.resolveStringId(R.string.unknown_account) : viewModel.toAccountName;
            fromAccount.setText(AppUtils.getString2(R.string.srt_from_account, fromData));
            toAccount.setText(AppUtils.getString2(R.string.srt_to_account, toData));
            amount.setText(viewModel.amount);

            // Memo and frequency are hidden when empty, so a recycled row does not keep the
            // previous model's text.
            if (!TextUtils.isEmpty(viewModel.memo)) {
                memo.setVisibility(View.VISIBLE);
                memo.setText(viewModel.memo);
            } else {
                memo.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(viewModel.frequency)) {
                frequency.setVisibility(View.VISIBLE);
                frequency.setText(viewModel.frequency);
            } else {
                frequency.setVisibility(View.GONE);
            }
        }

        // Type 0 rows keep full opacity on the outer container. Other types fade the inner
        // container to 0.87, switch every text to the loaded typeface and set the remove label
        // text.
        if (getItemViewType(position) == 0) {
            listingContainer.setAlpha(1);
        } else {
            /* Else if Expired add some level of disablement */
            listingContainer.findViewById(R.id.srt_list_container).setAlpha(.87f);
            toAccount.setTypeface(typeface);
            fromAccount.setTypeface(typeface);
            memo.setTypeface(typeface);
            frequency.setTypeface(typeface);
            amount.setTypeface(typeface);
            startDate.setTypeface(typeface);
            TextView removeButtonLabel = (TextView) convertView.findViewById(R.id.transfer_remove_btn_text);
            removeButtonLabel.setText(AppUtils.resolveStringId(R.string.srt_remove_row));
        }

        if (removeButton != null) {
            // The remove control starts hidden with no listener on every bind, so a recycled row
            // never keeps the previous model's control or listener.
            removeButton.setOnTouchListener(null);
            removeButton.setVisibility(View.GONE);

            if (viewModel != null && viewModel.canRemove) {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnTouchListener(new RemoveTouchListener(viewModel));
                lastRemoveView = convertView;
            }
        }

        return convertView;
    }

    public static final class ViewType {
        /**
         * getHeaderId subtracts 1 from these values to get header ids 0 and 1.
         */
        public static final int TYPE_ACTIVE = 1;
        public static final int TYPE_EXPIRED = 2;
        public static final int TYPE_UNKNOWN = 3;
        private static final int[] VALUES = new int[] { TYPE_ACTIVE, TYPE_EXPIRED, TYPE_UNKNOWN };

        protected ViewType() {}
    }

    private final class RemoveTouchListener implements View.OnTouchListener {

        private final ScheduledTransferViewModel viewModel;

        RemoveTouchListener(ScheduledTransferViewModel viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Only marks the model; returning false leaves the touch unconsumed, so the view's
            // normal press and click handling still runs.
            if (this.viewModel != null) {
                this.viewModel.removePressed = true;
            }

            return false;
        }
    }
}
