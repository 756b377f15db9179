package com.banking.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.config.ConfigProvider;
import com.banking.credentials.AppContext;
import com.banking.model.JSON.userConfiguration.MobileCashConfiguration;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.model.datacontainer.common.Account;
import com.banking.session.AppSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Encapsulates all logic related to Mobile Cash Withdrawal
 *
 */
public final class MobileCashUtils {
    /*
     * This will return the list of deposit accounts with a balance and a plastic card
     *
     * @return List of deposit accounts
     */
    public static List<Account> getDepositAccounts() {

        List<Account> depositAccounts = new ArrayList<Account>();
        AccountDetailsDataContainer dc = (AccountDetailsDataContainer)	AppSession.getInstance()
                .getDataContainer(AccountDetailsDataContainer.class.getName());

        // With no account data in the session, the result is an empty list, never null.
        List<Account> acctsAll = dc == null ? Collections.<Account>emptyList() : dc.getList();

        //filter out just Deposit account types that have a balance and a plastic
        for (Account a : acctsAll) {
            // All four conditions must hold. The account number is null-checked before its plastic
            // card value is read.
            boolean assign = Account.AccountCategoryEnum.DEPOSIT
                    == a.getAccountCategoryEnum()
                    && (a.hasAvailableBalance() || a.hasCurrentBalance())
                    && a.getAccountNumber() != null
                    && !TextUtils.isEmpty(a.getAccountNumber().getPlasticCardValue());

            if (assign) {
                depositAccounts.add(a);
            }
        }

        return depositAccounts;
    }
    /**
     * Gets a shared preferences object for the currently logged in user
     *
     * @return null if no preferences name is available
     */
    public static PrefsStore getMcwPreferences() {
        String prefsName = AppContext.getPrefsName();
        // A null result means nothing is stored for the user, and every caller here treats it that
        // way.
        return !TextUtils.isEmpty(prefsName) ? new PrefsStore(prefsName) : null;
    }
    /**
     * Determines whether there is a staged MobileCashWithdrawal transaction pending (timeout
     * has not yet been reached)
     *
     * @return Whether the current user has a staged mobile cash withdrawal
     */
    public static boolean hasPendingMcwTransaction() {
        PrefsStore prefs = getMcwPreferences();
        boolean hasPendingTransaction = false;

        if (null != prefs) {
            // The non-short-circuit & still needs all three keys present. A partly written
            // transaction counts as none pending.
            hasPendingTransaction = prefs.contains("KEY_MCW_STAGED_TRANS_TIMEOUT")
                    & prefs.contains("KEY_MCW_ID")
                    & prefs.contains("KEY_MCW_AMT");

            if (hasPendingTransaction) {
                // If the timeout can't be read, the default makes the transaction never expire.
                long stagedTransTimeout = prefs.getLong("KEY_MCW_STAGED_TRANS_TIMEOUT",
                        Long.MAX_VALUE);

                // Expired: drop the staged transaction
                if (stagedTransTimeout < System.currentTimeMillis()) {
                    // All three keys are removed, so later calls return false and the expiry event
                    // is tracked only once per transaction.
                    prefs.remove("KEY_MCW_ID");
                    prefs.remove("KEY_MCW_AMT");
                    prefs.remove("KEY_MCW_STAGED_TRANS_TIMEOUT");

                    hasPendingTransaction = false;

                    Analytics.track(AnalyticsEvent2.MCW_TRANSACTION_EXPIRED);
                }
            }
        }

        return hasPendingTransaction;
    }
    /**
     * Clears a mobile cash pending transaction, if one exists
     */
    public static void clearPendingMcwTransaction() {
        PrefsStore prefs = getMcwPreferences();
        if (null != prefs) {
            prefs.remove("KEY_MCW_ID");
            prefs.remove("KEY_MCW_AMT");
            prefs.remove("KEY_MCW_STAGED_TRANS_TIMEOUT");
        }
    }
    /**
     * Records a pending mobile cash withdrawal, if the id is not empty and the amount is positive
     *
     * @param mcwId
     * @param amount
     * @return Whether mcw was successfully save
     */
    public static boolean savePendingMcwTransaction(String mcwId, float amount) {
        PrefsStore prefs = getMcwPreferences();
        boolean recorded = false;

        // Nothing is written unless prefs exist, the id is non-empty and the amount is above zero.
        // The timeout is now plus 2 × 86,400,000 = 172,800,000 ms.
        if (null != prefs && !TextUtils.isEmpty(mcwId) && 0 < amount) {
            // The staged transaction times out after two days
            prefs.putLong("KEY_MCW_STAGED_TRANS_TIMEOUT", System.currentTimeMillis()
                    + (DateUtils.DAY_IN_MILLIS * 2));
            prefs.putString("KEY_MCW_ID", mcwId);

            // The float is written through the underlying shared preferences
            SharedPreferences.Editor editor = prefs.preferences.edit();
            // The amount is stored as a float because getPendingMcwAmount reads it back with
            // getFloat. commit writes synchronously, and its result is not checked.
            editor.putFloat("KEY_MCW_AMT", amount);
            editor.commit();

            recorded = true;
        }

        return recorded;
    }
    public static void clearMcwScanTimeout() {
        PrefsStore prefs = getMcwPreferences();
        if (null != prefs) {
            prefs.remove("KEY_MCW_SCAN_TIMED_OUT");
        }
    }
    /**
     * @return the Mobile Cash Withdrawal identifier associated with the given user
     */
    public static String getPendingMcwId() {
        String id = null;
        PrefsStore prefs = getMcwPreferences();
        if (null != prefs) {
            id = prefs.getString("KEY_MCW_ID");
        }
        return id;
    }
    public static float getPendingMcwAmount() {
        float amount = 0f;
        PrefsStore prefs = getMcwPreferences();
        if (null != prefs) {
            // Returns 0 when there are no prefs or no stored amount.
            amount = prefs.preferences.getFloat("KEY_MCW_AMT", 0f);
        }
        return amount;
    }
    /**
     * @return Whether the receipt should be printed for a mobile cash withdrawal
     */
    public static boolean shouldPrintReceipt() {
        boolean shouldPrint = true; // default to true

        PrefsStore mcwPrefs = getMcwPreferences();
        if (null != mcwPrefs) {
            // Defaults to printing both when there are no prefs and when the key was never set.
            shouldPrint = mcwPrefs.getBoolean("KEY_MCW_PRINT_RECEIPT", true);
        }

        return shouldPrint;
    }
    /**
     * Helper method to find an account with the specified account identifier
     *
     * @param accountIdentifier
     * @return The {@link Account} having the specified identifier, or null if not found
     */
    public static Account findAccountByIdentifier(String accountIdentifier) {

        Account account = null;

        // Search the deposit accounts for the specified account id
        List<Account> allAccounts = getDepositAccounts();

        for(Account a : allAccounts) {
            // Only accounts that pass the getDepositAccounts filter can match, and the first match
            // is returned.
            if(accountIdentifier.equals(a.getAcctIdentifier())) {
                account = a;
                break;
            }
        }

        return account;
    }
    /**
     * Drops the accounts kept in the session, so that they are loaded again with their new
     * balances.
     */
    public static void clearAccounts() {
        AppSession.getInstance().remove(AccountDetailsDataContainer.class.getName());
    }
    /**
     * Formats raw amount into a clean representation without cents
     *
     * @param amount
     * @return Clean string representation
     */
    public static String formatCurrency(String amount) {
        String formattedStr = amount;

        try {
            // Remove the .00 at the end
            formattedStr = TextFormatter.normalize(amount);
            // Drops the last three characters of the normalized string, whatever they are. If
            // normalize throws, the raw input is returned. If the normalized string is shorter
            // than three characters, it is returned unchanged.
            formattedStr = formattedStr.substring(0, formattedStr.length() - 3);

        } catch (Throwable e) {
            e.getMessage();
            AppUtils.vibrateOnError();
        }

        return formattedStr;
    }
    /**
     * Converts string representation of currency into floating point
     *
     * @param currency The string represenation of a currency
     * @return floating point of currency in or 0 if invalid string
     */
    public static float parseCurrencyAmount(String currency) {
        float amount = 0.0f;

        try {
            // Any parse failure yields 0, which validateWithdrawalAmount reports as error 1.
            amount = TextFormatter.parseAmount(currency);
        } catch (Throwable e) {
            e.getMessage();
            AppUtils.vibrateOnError();
        }

        return amount;
    }
    /**
     * Determines whether the amount is valid for a mobile cash withdrawal
     *
     * Valid currency, within range of allowable values, and in $20 increments
     *
     * @param amount
     * @param accountID
     * @param maxAmount
     * @return 0 if valid, otherwise an error code
     */
    public static int validateWithdrawalAmount(float amount, String accountID, float maxAmount) {
        // Checks run in a fixed order and the first failure wins. 1 is zero, 2 is under 20
        // (negatives included), 3 is over the maximum, 6 is an empty or unknown account, 5 is an
        // insufficient balance, and 4 is not a multiple of 20.
        int errorCode = 0;

        if (0.f == amount) {
            errorCode = 1;
        } else if (20.0F > amount) {
            errorCode = 2;
        } else if (maxAmount < amount) {
            errorCode = 3;
        } else {

            if (TextUtils.isEmpty(accountID)
                    || (null == findAccountByIdentifier(accountID))) {
                errorCode = 6;
            } else if (!hasSufficientBalance(accountID, amount)) {
                errorCode = 5;
            } else {
                // Example: 60 gives 3.0, which equals its rounding, so it is valid. 50 gives 2.5,
                // which is error 4.
                float multiplier = amount / 20.0F;

                // if not a positive multiple of twenty
                if (!(0 < multiplier && Math.round(multiplier) == multiplier)) {
                    errorCode = 4;
                }
            }
        }

        return errorCode;
    }

    public static int getMaxWithdrawalAmount() {
        MobileCashConfiguration config = ConfigProvider.get(MobileCashConfiguration.class);
        return config.getWithdrawalAmount().getMaximum();
    }


    /**
     * Determines whether the specified account has a withdrawable amount
     * greater than or equal to the <code>amount</code> parameter. This check
     * uses the available balance, or the current balance when the available
     * balance is missing or zero.
     *
     * @param accountId The account to check the sufficiency of balance for
     * @param amount The amount that must be withdrawn
     * @return <code>true</code> if the account's withdrawable amount is
     *         greater than or equal to <code>amount</code> parameter or
     *         <code>false</code> otherwise or if the account is not found or
     *         its balance can't be parsed.
     */
    private static boolean hasSufficientBalance(String accountId, float amount) {

        // An empty id with a positive amount fails at once. An empty id with a non-positive amount
        // still goes to the lookup below.
        if(TextUtils.isEmpty(accountId) && (0 < amount)) {
            return false;
        }

        Account acct = findAccountByIdentifier(accountId);

        if (null == acct) {
            return false; // account not found, invalid accountId
        }

        // Only the exact text "0.00" counts as missing. An empty or missing available balance also
        // switches to the current balance.
        String availBalance = acct.getAvailableBalance();

        // Some accounts don't have an available balance
        boolean hasAvailableBalance = !(null == availBalance
                || TextUtils.isEmpty(availBalance)
                || availBalance.equals("0.00"));

        // Use the available balance if it is available
        String withdrawableAmount = hasAvailableBalance ? availBalance : acct.getCurrentBalance();

        try {
            // If the chosen balance can't be parsed, this falls through to false.
            return TextFormatter.parseAmount(withdrawableAmount) >= amount;
        } catch (Throwable e) {
            e.getMessage();
            AppUtils.vibrateOnError();
        }

        return false;
    }
}
