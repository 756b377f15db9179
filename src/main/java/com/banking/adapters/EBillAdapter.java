/*
 * Shows e-bills in the shared picker-row layout and reports a tapped bill to a listener. Each bind
 * wraps the bill in an EBillViewModel2 for the payee name, the formatted amount due and the
 * display due date. The list is shown as given, in its own order.
 */
package com.banking.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.model.datacontainer.eBill.EBill;
import com.banking.viewmodel.EBillViewModel2;

import java.util.List;

/**
 * Unpaid e-bills: payee, amount due and due date; a tap opens one.
 */
public class EBillAdapter extends RecyclerView.Adapter<EBillAdapter.Holder> {

    public interface EBillItemListener {
        void onEBillSelected(EBill eBill);
    }

    private final List<EBill> bills;
    private final EBillItemListener listener;

    public EBillAdapter(List<EBill> bills, EBillItemListener listener) {
        this.bills = bills;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_pay_picker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final EBill bill = bills.get(position);
        // A new view model on every bind, so nothing is cached between binds and a changed bill
        // shows its current values.
        EBillViewModel2 model = new EBillViewModel2(bill);
        ((TextView) holder.itemView.findViewById(R.id.picker_item_name)).setText(model.payeeName);
        ((TextView) holder.itemView.findViewById(R.id.picker_item_account)).setText(model.getDueAmountFormatted());
        ((TextView) holder.itemView.findViewById(R.id.picker_item_details)).setText(EBillViewModel2.formatDisplayDate(model.dueDate));
        // Replaced on each bind, so a recycled row reports the bill it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so the listener has to be set when rows can be
                // tapped; it receives the raw EBill, not the view model.
                listener.onEBillSelected(bill);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
