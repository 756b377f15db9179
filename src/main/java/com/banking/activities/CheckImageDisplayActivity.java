package com.banking.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.banking.R;
import com.banking.controller.IFSActivityController;
import com.banking.model.datacontainer.history.HistoryItem;
import com.banking.model.datacontainer.history.TransactionHistoryHandler;

import java.util.List;

/**
 * A check of the account's history, opened by tapping it in TransactionHistoryFragment (extras
 * KEY_ACCOUNT_ID and KEY_POSITION, the check's index in the history's check list). It shows the
 * check's date, description and amount.
 */
public class CheckImageDisplayActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView details = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        details.setPadding(padding, padding, padding, padding);
        HistoryItem check = findCheck();
        if (check != null) {
            details.setText(TextUtils.join("\n", new String[]{
                    check.getTransactionDate(), check.getDisplayDescription(), check.getDisplayAmount()}));
        } else {
            details.setText(R.string.No_History);
        }
        setContentView(details);
    }

    /** The check at KEY_POSITION, when the history still belongs to the account of KEY_ACCOUNT_ID. */
    private HistoryItem findCheck() {
        TransactionHistoryHandler history = TransactionHistoryHandler.getAccountHistoryData();
        int position = getIntent().getIntExtra("KEY_POSITION", -1);
        if (history == null || !history.matchAccountId(getIntent().getStringExtra("KEY_ACCOUNT_ID"))) {
            return null;
        }
        List<HistoryItem> checks = history.getCheckList();
        return position >= 0 && position < checks.size() ? checks.get(position) : null;
    }
}
