package com.banking.model.datacontainer;

import di.com.commonmodule.datacontainers.Transaction;
import di.com.commonmodule.datacontainers.WearBalance;

import java.util.ArrayList;

/**
 * One account of the quick-balance peek with the state of its recent transactions: not asked for,
 * loading, loaded (possibly empty), or failed.
 */
public class QuickBalanceDataContainer {

    private final WearBalance mQuickBalanceData;
    private ArrayList<Transaction> mTransactionList;
    private boolean showTransactions;
    private boolean hideTransactionsLink;
    private boolean showTransactionError;

    public QuickBalanceDataContainer(WearBalance account) {
        mQuickBalanceData = account;
    }

    public WearBalance getmQuickBalanceData() {
        return mQuickBalanceData;
    }

    /** The loaded transactions; null while none are loaded. */
    public ArrayList<Transaction> getmTransactionList() {
        return mTransactionList;
    }

    public void setmTransactionList(ArrayList<Transaction> transactions) {
        mTransactionList = transactions;
    }

    /** Whether the transactions are being loaded (the row shows its progress). */
    public boolean isShowTransactions() {
        return showTransactions;
    }

    public void setShowTransactions(boolean show) {
        showTransactions = show;
    }

    public boolean isHideTransactionsLink() {
        return hideTransactionsLink;
    }

    public void setHideTransactionsLink(boolean hide) {
        hideTransactionsLink = hide;
    }

    public boolean isShowTransactionError() {
        return showTransactionError;
    }

    public void setShowTransactionError(boolean show) {
        showTransactionError = show;
    }
}
