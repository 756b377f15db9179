/*
 * Shows the merchant's name from the intent and uses the merchant's account-number help text as
 * the field's hint, then sends the merchant id, account number and nickname to the add-payee
 * client when the button is tapped. The answer comes back as an event on the shared Otto bus:
 * success posts MerchantAddNewEvent and closes the screen, and an error shows its message on the
 * account-number field.
 */
package com.banking.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.banking.R;
import com.banking.controller.IFSActivityController;
import com.banking.events.MerchantAddNewEvent;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.di.mobilesdk.bp.addpayee.AddPayeeClient;
import com.di.mobilesdk.bp.addpayee.responses.AddPayeeResponse;
import com.di.mobilesdk.bp.addpayee.responses.ErrorResponse;
import com.squareup.otto.Subscribe;

/**
 * Adds the merchant chosen from a search as a payee: the user gives the account number at the
 * merchant and a nickname; the add-payee client adds it at the server.
 */
public class BillPayAddPayeeActivity extends IFSActivityController {

    private EditText accountNumber;
    private EditText nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_pay_add_payee);
        ((TextView) findViewById(R.id.add_payee_merchant_name)).setText(getIntent().getStringExtra("add_merchant_name_key"));
        accountNumber = (EditText) findViewById(R.id.add_payee_account_number);
        accountNumber.setHint(getIntent().getStringExtra("add_merchant_accountnumber_help_text_key"));
        nickname = (EditText) findViewById(R.id.add_payee_nickname);
        findViewById(R.id.add_payee_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the account number is required; an empty nickname is sent as an empty
                // string.
                if (TextUtils.isEmpty(accountNumber.getText())) {
                    accountNumber.setError(getString(R.string.bill_pay_add_payee_account_required));
                    return;
                }
                // A client is built on each tap with the session id of that moment; its answer
                // arrives through the bus, not as a return value.
                new AddPayeeClient(getString(R.string.server_url), AppSession.getInstance().sessionId,
                        AppUtils.getCacheInstance()).addPayee(getIntent().getStringExtra("add_merchant_id_value_key"),
                        accountNumber.getText().toString(), nickname.getText().toString());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen is subscribed only between onStart and onStop, so an answer posted while it
        // is stopped is not delivered here.
        AppUtils.getCacheInstance().register(this);
    }

    @Override
    protected void onStop() {
        AppUtils.getCacheInstance().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onAddPayeeResponse(AddPayeeResponse response) {
        // A response that is neither a success nor an ErrorResponse is ignored, and the screen
        // stays open.
        if (response.getType() == AddPayeeResponse.Type.ADD_PAYEE_SUCCESS_EVENT) {
            AppUtils.getCacheInstance().post(new MerchantAddNewEvent());
            finish();
        } else if (response instanceof ErrorResponse) {
            accountNumber.setError(((ErrorResponse) response).getMessage());
        }
    }
}
