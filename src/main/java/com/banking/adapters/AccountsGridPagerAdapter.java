/*
 * Feeds a wearable GridPagerAdapter a single row of balance cards, one column for each WearBalance
 * in the list. instantiateItem inflates and fills each card: it picks the available balance when
 * that is non-empty and the current balance otherwise, adds the regDD suffix for deposit accounts
 * and labels which balance is shown. When transEnable is set, a tap on a card starts
 * TransactionDetailsActivity with the account's id, name and number.
 */
package com.banking.adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.support.wearable.view.GridPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.TransactionDetailsActivity;

import di.com.commonmodule.commonutils.CommonUtil;
import di.com.commonmodule.datacontainers.WearBalance;

import java.util.List;

/**
 * The watch's balance cards: one row, one card per account with its name, number and balance
 * (the available balance when there is one, marked with the Regulation D notice on deposit
 * accounts). With transactions enabled, tapping a card opens the account's recent transactions.
 */
public class AccountsGridPagerAdapter extends GridPagerAdapter {

    /**
     * Used to inflate cards and to start the transactions activity.
     */
    private final Context context;
    /**
     * Indexed directly by column, so the list order is the card order.
     */
    private final List<WearBalance> balances;
    /**
     * Text appended after a deposit account's available balance; a null or empty value appends
     * nothing.
     */
    private final String regDD;
    private final boolean transEnable;

    /** The fragment manager of the pager's activity is not needed: the cards are plain views. */
    public AccountsGridPagerAdapter(Context context, FragmentManager fragmentManager, List<WearBalance> balances,
                                    String regDD, boolean transEnable) {
        this.context = context;
        this.balances = balances;
        this.regDD = regDD;
        this.transEnable = transEnable;
    }

    @Override
    public int getRowCount() {
        // Every card lives in row 0.
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return balances.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int row, int column) {
        // Column n shows the nth balance; the row argument is ignored because there is only one
        // row.
        final WearBalance balance = balances.get(column);
        View card = LayoutInflater.from(context).inflate(R.layout.wear_balance_card, container, false);
        ((TextView) card.findViewById(R.id.wear_account_name)).setText(balance.getDisplayName());
        ((TextView) card.findViewById(R.id.wear_account_number)).setText(balance.getAccountNumber());
        // An empty or null available balance falls back to the current balance, and the label
        // below follows the same choice.
        boolean available = !TextUtils.isEmpty(balance.getAvailableBalance());
        String amount = CommonUtil.convertFormatOfMoney(available ? balance.getAvailableBalance() : balance.getCurrentBalance());
        // For example, a "deposit" account in any letter case with an available balance and regDD
        // "*" shows the formatted amount, a space and "*"; a current-balance card or a non-deposit
        // account shows the amount alone.
        if (available && "DEPOSIT".equalsIgnoreCase(balance.getCategory()) && !TextUtils.isEmpty(regDD)) {
            amount = amount + " " + regDD;
        }
        ((TextView) card.findViewById(R.id.wear_account_balance)).setText(amount);
        ((TextView) card.findViewById(R.id.wear_account_balance_label)).setText(available
                ? R.string.account_details_available_balance_label : R.string.account_details_current_balance_label);
        if (transEnable) {
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TransactionDetailsActivity.class);
                    intent.putExtra("accountId", balance.getId());
                    intent.putExtra("accountName", balance.getDisplayName());
                    intent.putExtra("accountNumber", balance.getAccountNumber());
                    // The context may not be an Activity, and starting an activity from a
                    // non-activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
        // The card is added to the container here and returned as the object the pager tracks for
        // this position.
        container.addView(card);
        return card;
    }
}
