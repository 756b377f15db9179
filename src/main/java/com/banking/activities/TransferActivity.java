package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;

import com.banking.R;
import com.banking.activities.fragment.TransferAmountFragment;
import com.banking.controller.BaseFragment;
import com.banking.controller.IFSActivityController;
import com.banking.model.request.beans.IntraFIRecipientInfoObj;
import com.banking.services.NetworkService;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;

/**
 * Transfers between accounts, opened from the menu: the transfer screen (TransferAmountFragment).
 * A recipient entered on the add-recipient screen (request 99) is added at the server, and the
 * answer goes to the transfer screen.
 */
public class TransferActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new TransferAmountFragment());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && resultCode == RESULT_OK) {
            IntraFIRecipientInfoObj request = new IntraFIRecipientInfoObj(1062);
            request.setFIID(AppUtils.resolveStringId(R.string.fiid));
            request.setFICustomerId(AppSession.getInstance().customerId);
            request.setNickName(data.getStringExtra("nickName"));
            request.setAccountNumber(data.getStringExtra("accountNumber"));
            request.setLastName(data.getStringExtra("lastName"));
            NetworkService.send(request, (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame));
        }
    }
}
