/*
 * Fills four labels from the intent's extras: the source and destination names, each followed by
 * its masked account number, the amount formatted as currency, and the fee, whose row is hidden
 * when the fee extra is missing or empty. The done button only closes the screen; nothing is sent
 * from here.
 */
package com.banking.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.banking.R;
import com.banking.controller.IFSActivityController;
import com.banking.utils.AppUtils;

/**
 * The confirmation of a scheduled bill payment: from which account, to which payee, the amount
 * and its fee, as the pay form hands them over.
 */
public class BillPayConfirmationActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_pay_confirmation);
        // The name and the masked number are joined with a space; a missing name extra shows as
        // the text null, because string concatenation prints a null reference that way.
        setText(R.id.confirmation_from, getIntent().getStringExtra("from Account") + " "
                + AppUtils.maskAccountNumber(getIntent().getStringExtra("displayFromAccNumber")));
        setText(R.id.confirmation_to, getIntent().getStringExtra("to Account") + " "
                + AppUtils.maskAccountNumber(getIntent().getStringExtra("displayToAccNumber")));
        setText(R.id.confirmation_amount, AppUtils.formatCurrency(getIntent().getStringExtra("bill amount")));
        String fee = getIntent().getStringExtra("bill fee amount");
        setText(R.id.confirmation_fee, fee);
        findViewById(R.id.confirmation_fee_row).setVisibility(TextUtils.isEmpty(fee) ? View.GONE : View.VISIBLE);
        findViewById(R.id.confirmation_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
