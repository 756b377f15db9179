/*
 * Shows a payment's delivery methods as tappable RecyclerView rows and reports the tapped one to a
 * listener. Each row uses the bill-pay picker layout, with its three text fields holding the
 * method, the delivery date and the fee. The list is read directly, so changes to it show only
 * after the adapter is notified.
 */
package com.banking.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.viewmodel.item.BillPayItem;

import java.util.List;

/**
 * The delivery options of a payment, each with its date and fee; a tap chooses one.
 */
public class DeliveryMethodAdapter extends RecyclerView.Adapter<DeliveryMethodAdapter.Holder> {

    public interface DeliveryMethodItemListener {
        void onDeliveryMethodSelected(BillPayItem item);
    }

    private final List<BillPayItem> items;
    /**
     * Called on every tap with no null check, so it has to be set whenever rows can be tapped.
     */
    private final DeliveryMethodItemListener listener;

    public DeliveryMethodAdapter(List<BillPayItem> items, DeliveryMethodItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_pay_picker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener below can capture the item bound to this row.
        final BillPayItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.picker_item_name)).setText(item.getDeliveryMethod());
        ((TextView) holder.itemView.findViewById(R.id.picker_item_account)).setText(item.getDeliveryDate());
        ((TextView) holder.itemView.findViewById(R.id.picker_item_details)).setText(item.getFeeAmount());
        // Set again on every bind so that a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeliveryMethodSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds no view references; onBindViewHolder looks up the text views on each bind.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
