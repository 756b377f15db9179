package com.banking.utils;

import android.content.Context;
import android.text.TextUtils;

import com.banking.R;
import com.banking.model.datacontainer.account.DisplayFlag;
import com.banking.model.datacontainer.common.Account;
import com.di.cmf.accounts.AccountManager;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * The accounts that may be the from (rowType 100) or the to (101) side of a transfer, as their
     * display flags allow, leaving out closed ones; with verifyFunds a from account must hold funds.
     */
    public static List<Account> getEligibleAccounts(List<Account> accounts, int rowType, boolean verifyFunds) {
        List<Account> eligible = new ArrayList<>();
        for (Account account : accounts != null ? accounts : new ArrayList<Account>()) {
            DisplayFlag flag = account.getDisplayFlag();
            boolean allowed = flag != null && (rowType == 100 ? flag.isTransferFrom() : flag.isTransferTo());
            if (allowed && !"CLOSED".equalsIgnoreCase(account.getAccountStatus())
                    && !(rowType == 100 && verifyFunds && AppUtils.parseFloatOrZero(account.getAvailableBalance()) <= 0
                    && AppUtils.parseFloatOrZero(account.getCurrentBalance()) <= 0)) {
                eligible.add(account);
            }
        }
        return eligible;
    }

    /** The account's Regulation D count: how many of its limited transfers this period are used. */
    public static String getRegDInfo(Account account) {
        String used = TextUtils.isEmpty(account.getHostTransferCount()) ? "0" : account.getHostTransferCount();
        return AppUtils.getString2(R.string.transfer_regd_info, used, account.getMaxTransferCount());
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
