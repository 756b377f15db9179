/*
 * Lists a payee's past payments with the date, formatted amount and status text in the picker-row
 * layout. A tap posts a PaymentDetailsRequestEvent with the payment's id to the bus from
 * AppUtils.getCacheInstance(), and whatever listens on the bus looks up the details.
 */
package com.banking.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.events.PaymentDetailsRequestEvent;
import com.banking.utils.AppUtils;
import com.banking.viewmodel.PayeeHistoryItem;

import java.util.List;

/**
 * A payee's payments: date, amount and status; a tap asks for the payment's details on the bus.
 */
public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.Holder> {

    private final Context context;
    private final List<PayeeHistoryItem> items;

    public PaymentHistoryAdapter(Context context, List<PayeeHistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.bill_pay_picker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener can capture it; the listener is replaced on every bind, so a
        // recycled row posts its current item.
        final PayeeHistoryItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.picker_item_name)).setText(item.getDateDisplay());
        ((TextView) holder.itemView.findViewById(R.id.picker_item_account)).setText(AppUtils.formatCurrency(item.amount));
        ((TextView) holder.itemView.findViewById(R.id.picker_item_details)).setText(item.statusText);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls no screen directly: the request goes out as an event, with the id read
                // from item.payment at the time of the tap.
                AppUtils.getCacheInstance().post(new PaymentDetailsRequestEvent(item.payment.getPaymentId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds no view references; the text views are looked up on each bind.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
