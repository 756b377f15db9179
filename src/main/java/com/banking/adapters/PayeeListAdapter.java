/*
 * Lists payees in the bill-pay picker row layout, building one PayeeViewModel per row to format
 * the name, the account text and the amount text. getView inflates a row only when no recycled one
 * is given.
 */
package com.banking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.banking.R;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.viewmodel.PayeeViewModel;

import java.util.List;

/**
 * The user's payees: name, masked account number and last payment. pendingView is the row whose
 * removal is pending, expandedView a row grown back after it.
 */
public class PayeeListAdapter extends ArrayAdapter<Payee> {

    public View pendingView;
    public View expandedView;

    public PayeeListAdapter(Context context, List<Payee> payees) {
        super(context, R.layout.bill_pay_picker_item, payees);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is refilled in place; every field is set below, so nothing from its
        // earlier payee stays.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.bill_pay_picker_item, parent, false);
        }
        // A new view model on each call turns the raw Payee into display text.
        PayeeViewModel payee = new PayeeViewModel(getItem(position));
        ((TextView) row.findViewById(R.id.picker_item_name)).setText(payee.getName());
        ((TextView) row.findViewById(R.id.picker_item_account)).setText(payee.getAccountText());
        ((TextView) row.findViewById(R.id.picker_item_details)).setText(payee.getAmountText());
        return row;
    }
}
