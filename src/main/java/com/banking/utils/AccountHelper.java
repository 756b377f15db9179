package com.banking.utils;

import android.content.Context;
import android.text.TextUtils;

import com.banking.R;

import com.banking.model.datacontainer.common.Account;
import com.di.cmf.accounts.AccountManager;

import di.com.commonmodule.datacontainers.WearBalance;

/**
 * Account helpers shared by the account screens.
 */
public final class AccountHelper {

    /** The account converter, loaded by the first AccountViewModel and kept for the process. */
    public static AccountManager accountManager;

    private AccountHelper() {
    }

    /**
     * A service date (yyyy-MM-dd) as MM/dd/yyyy; text that is no service date is returned as it
     * is.
     */
    public static String formatDate(String serviceDate) {
        final String formatted = DateUtils.formatDate(serviceDate, "MM/dd/yyyy");
        return TextUtils.isEmpty(formatted) ? serviceDate : formatted;
    }

    /** The label of a quick-balance account's current balance: what is owed on a loan, else the current balance. */
    public static String getBalanceLabel(Context context, WearBalance account) {
        boolean loan = "LOAN".equalsIgnoreCase(account.getCategory()) || "TIERED_LOAN".equalsIgnoreCase(account.getCategory());
        return context.getString(loan ? R.string.account_details_outstanding_amount_label
                : R.string.account_details_current_balance_label);
    }

    /** An account held at an outside broker names that broker; its history is not ours to show. */
    public static boolean isExternalBrokerAccount(Account account) {
        return account != null && !TextUtils.isEmpty(account.getExternalBroker());
    }
}
