package com.banking.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.adapters.transfer.TransferItem;
import com.banking.callbacks.ItemTouchListener;
import com.banking.utils.AppUtils;
import com.banking.utils.DisplayUtils;

import java.util.List;

/**
 * The rows of a transfer sheet: account and recipient rows to choose (rowType 100 for the from
 * side, 101 for the to side), category headers, messages, and the row that adds a recipient. A
 * recipient row swiped far enough shows its remove control.
 */
public class TransferRowAdapter extends RecyclerView.Adapter<TransferRowAdapter.RowViewHolder> implements ItemTouchListener {

    /** What the screen does with the rows. */
    public interface RowListener {
        void onRowSelected(int rowType, TransferItem row);

        void onRowRemoveRequested(TransferItem row);

        void onAddRecipientRequested();

        void onRecipientRemoved();
    }

    public final RowListener listener;
    /** The row whose removal the user asked for; its view is null until one is asked for. */
    public RowCollapser removeTarget = new RowCollapser(null);
    /** A row shrunk away after a removal, to be given its height back. */
    public View collapsedRow;
    /** The row last swiped open. */
    public TransferItem swipedItem;

    private final Context context;
    private final List<TransferItem> rows;
    private final int rowType;

    public TransferRowAdapter(Context context, RowListener listener, List<TransferItem> rows, int rowType) {
        this.context = context;
        this.listener = listener;
        this.rows = rows;
        this.rowType = rowType;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowViewHolder holder, int position) {
        final TransferItem item = rows.get(position);
        holder.item = item;
        holder.removable = false;
        holder.itemView.setTranslationX(0);
        String title = item.getDisplayName();
        String detail = null;
        if (item.getRowType() == 0 || item.getRowType() == 1) {
            DisplayUtils.LabelPair balance = item.getAccessibleLabel(context);
            detail = item.getAccountNumber() + (balance != null && item.getRowType() == 0 ? "  " + balance.label : "");
        } else if (item.getRowType() == 90) {
            title = AppUtils.resolveStringId(R.string.intra_fi_add_recipient);
        } else if (item.getRowType() == 93) {
            title = AppUtils.resolveStringId(R.string.loading);
        }
        holder.title.setText(title);
        holder.detail.setText(detail);
        holder.detail.setVisibility(detail != null ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundResource(item.getRowType() == 94 ? R.color.transfer_row_header : 0);
        holder.remove.setVisibility(item.isRemoveVisible() ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeTarget = new RowCollapser(holder.itemView.findViewById(R.id.transfer_row_content));
                listener.onRowRemoveRequested(item);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getRowType() == 0 || item.getRowType() == 1) {
                    listener.onRowSelected(rowType, item);
                } else if (item.getRowType() == 90) {
                    listener.onAddRecipientRequested();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /** Shows the row again as its item now is. */
    public void updateRow(TransferItem item) {
        int position = rows.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder viewHolder1, RecyclerView.ViewHolder viewHolder2) {
        return false;
    }

    /** A swiped row that the screen found removable opens its remove control; any row slides back. */
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        RowViewHolder holder = (RowViewHolder) viewHolder;
        if (holder.removable) {
            swipedItem = holder.item;
            holder.item.setSwiped(true);
            holder.item.setRemoveVisible(true);
        }
        notifyItemChanged(holder.getAdapterPosition());
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public boolean removable;
        public TransferItem item;
        final TextView title;
        final TextView detail;
        final View remove;

        RowViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.transfer_row_title);
            detail = (TextView) itemView.findViewById(R.id.transfer_row_detail);
            remove = itemView.findViewById(R.id.transfer_row_remove);
        }
    }

    /** Shrinks a removed row away; once it is gone the screen removes the recipient. */
    public class RowCollapser {
        public final View rowView;

        public RowCollapser(View rowView) {
            this.rowView = rowView;
        }

        void onCollapsed() {
            listener.onRecipientRemoved();
        }
    }
}
