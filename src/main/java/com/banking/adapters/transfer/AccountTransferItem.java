/*
 * Wraps an Account as an account row (type 0) of the transfer list. Category, display name and
 * account label are derived once in the constructor. The balance labels are computed from the
 * account each time getAccessibleLabel is called. Equality and hashing use only the account
 * identifier, and the row never reports itself as selectable or expanded.
 */
package com.banking.adapters.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.banking.R;
import com.banking.model.datacontainer.common.Account;
import com.banking.tab.components.AccountTextFormatter;
import com.banking.utils.AccessibilityUtil;
import com.banking.utils.AppUtils;
import com.banking.utils.DisplayUtils;
import com.banking.utils.TextFormatter;

public final class AccountTransferItem implements TransferItem {
    private final Account account;
    private final String category;
    private final String accountLabel;
    private final String displayName;

    public AccountTransferItem(Account accountT) {
        this.account = accountT;
        String accountCategory;

        accountCategory = accountT.getCategory();
        // For Tiered Loan and Credit Card Loan set the category to Loan
        if ("TIERED_LOAN".equalsIgnoreCase(accountCategory) || "CREDIT_CARD_LOAN".equalsIgnoreCase(accountCategory)) {
            accountCategory = "LOAN";
        }
        category = accountCategory;

        // An empty or null nickname falls back to the description.
        String accName = TextUtils.isEmpty(accountT.getNickName())
                                    ? accountT.getDescription()
                                    : accountT.getNickName();

        this.displayName = accName;

        // Joins the member and account numbers: member 12 with account 3456 gives 12:3456, and
        // member 12 alone gives 12. With only the account number, or with neither, the account
        // value is kept as returned.
        String accountNumberValue = accountT.getDisplayAccNumber();
        String memberNumberValue = accountT.getDisplayPrimaryMemberNumber();

        if (!TextUtils.isEmpty(accountNumberValue) && !TextUtils.isEmpty(memberNumberValue)) {
            accountNumberValue = memberNumberValue + ":" + accountNumberValue;
        } else if (!TextUtils.isEmpty(memberNumberValue)) {
            accountNumberValue = memberNumberValue;
        }

        this.accountLabel = accountNumberValue;
    }

    @Override
    public String getAcctIdentifier() {
        return account.getAcctIdentifier();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setSelected(boolean selected) {
        // transfer list items don't support press/selected
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setExpanded(boolean expanded) {
        // transfer list items don't support expansion
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public Object getSource() {
        return account;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getAccountNumber() {
        return accountLabel;
    }

    @Override
    public DisplayUtils.LabelPair getAccessibleLabel(Context context) {
        String accountCategory = category;
        String contentLabel;
        String accountBalanceLabel;
        String labelAccessibility;

        // Linked accounts use the linked text for both the visible and the spoken label and skip
        // the balance entirely.
        if ("CROSS_USER_ACCOUNT".equalsIgnoreCase(accountCategory)) {
            contentLabel = context.getString(R.string.Transfer_linked);

            return new DisplayUtils.LabelPair(contentLabel, contentLabel);
        }

        // Categories other than deposit, loan and investment keep this empty balance.
        accountBalanceLabel = "";

        // This reads the normalised category field, so tiered and credit card loans match LOAN.
        if ("DEPOSIT".equalsIgnoreCase(accountCategory)) {
            accountBalanceLabel = AccountTextFormatter.getDepositBalance(account);
        } else if ("LOAN".equalsIgnoreCase(accountCategory)) {
            // A credit card loan shows its current balance as returned, while other loans, tiered
            // ones included, go through the loan balance formatter.
            if (account.getAccountTypeEnum() != Account.AccountTypeEnum.CREDIT_CARD_LOAN) {
                accountBalanceLabel = AccountTextFormatter.getLoanBalance(account);
            } else {
                accountBalanceLabel = account.getCurrentBalance();
            }
        } else if ("INVESTMENT".equalsIgnoreCase(accountCategory)) {
            accountBalanceLabel = account.getCurrentBalance();
        }

        contentLabel = TextFormatter.formatAmount(accountBalanceLabel);
        // The spoken label puts the amount accessibility text before the amount formatted for
        // speech, separated by one space.
        labelAccessibility = String.format("%s %s",
                AppUtils.resolveStringId(R.string.amount_accessibility),
                AccessibilityUtil.formatAmount(accountBalanceLabel));

        return new DisplayUtils.LabelPair(contentLabel, labelAccessibility);
    }

    @Override
    public String getFiAccountType() {
        return account.getFiAccountType();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        AccountTransferItem accountTransferItem = (AccountTransferItem) obj;

        // Two items for the same account identifier are equal even when they wrap different
        // Account objects; hashCode uses the same identifier so the two stay consistent.
        return account.getAcctIdentifier().equals(accountTransferItem.account.getAcctIdentifier());
    }

    @Override
    public int hashCode() {
        return account.getAcctIdentifier().hashCode();
    }
}
