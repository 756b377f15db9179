/*
 * Collects a recipient's nickname, account number and last name, each trimmed, and hands them back
 * to the calling screen as the result's extras once all three are filled; nothing is sent to the
 * server from here.
 */
package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.banking.R;
import com.banking.controller.IFSActivityController;

/**
 * Adds an intra-FI recipient: the user enters the person's account number, last name and a
 * nickname; the transfer screen that started it (request 99) has the server add the recipient.
 */
public class AddIntraFIRecipientActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_intra_fi_recipient);
        findViewById(R.id.recipient_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = text(R.id.recipient_nickname);
                String accountNumber = text(R.id.recipient_account_number);
                String lastName = text(R.id.recipient_last_name);
                // A field of only spaces counts as empty, because text() trims it. Any missing
                // field puts the error on the nickname field alone, whichever one was blank, and
                // the screen stays open.
                if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(accountNumber) || TextUtils.isEmpty(lastName)) {
                    ((EditText) findViewById(R.id.recipient_nickname)).setError(getString(R.string.intra_fi_recipient_fields_required));
                    return;
                }
                // The caller reads the values under these three keys; a back press instead
                // finishes with RESULT_CANCELED and no data.
                setResult(RESULT_OK, new Intent().putExtra("nickName", nickName)
                        .putExtra("accountNumber", accountNumber).putExtra("lastName", lastName));
                finish();
            }
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
