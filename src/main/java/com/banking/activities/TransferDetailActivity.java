/*
 * Fills its three text views from intent extras once in onCreate; the from and to lines join an
 * account name and its displayed number with a space. If the updateAcc preference is set, it sends
 * an account details request with itself as handler, and onMessage clears the flag only on an arg1
 * of 2002, so any other answer leaves the refresh to be tried again on the next receipt.
 */
package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.controller.IFSActivityController;
import com.banking.model.request.beans.AccountDetailsInfoObj;
import com.banking.services.NetworkService;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;

/**
 * The receipt of a transfer: from and to, with their numbers, and the amount. While the accounts
 * kept in the session are out of date (preference updateAcc), it asks for them afresh. The user
 * may make another transfer.
 */
public class TransferDetailActivity extends IFSActivityController implements MessageHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_detail);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.transfer_detail_from)).setText(
                intent.getStringExtra("from Account") + " " + intent.getStringExtra("displayFromAccNumber"));
        ((TextView) findViewById(R.id.transfer_detail_to)).setText(
                intent.getStringExtra("to Account") + " " + intent.getStringExtra("displayToAccNumber"));
        ((TextView) findViewById(R.id.transfer_detail_amount)).setText(AppUtils.formatCurrency(intent.getStringExtra("Transfer Account")));
        findViewById(R.id.transfer_detail_another).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the new transfer screen as a follow-on transfer, and finishing drops this
                // receipt from the back stack.
                startActivity(new Intent(TransferDetailActivity.this, TransferActivity.class)
                        .putExtra("MAKE_ANOTHER_TRANSFER_KEY", true));
                finish();
            }
        });
        // The flag is read before sending, so a receipt opened while it is false makes no request
        // at all.
        if (AppPrefs.getBoolean("updateAcc")) {
            NetworkService.send(new AccountDetailsInfoObj(), this);
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.arg1 == 2002) {
            AppPrefs.putBoolean("updateAcc", false);
        }
    }
}
