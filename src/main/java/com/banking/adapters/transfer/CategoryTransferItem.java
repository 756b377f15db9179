/*
 * Represents a category heading row (type 94) in the transfer list, with a display name resolved
 * once from the category string. It has no account behind it, so the identifier, source, account
 * number, accessible label and account type are all null. Equality compares both the category and
 * the resolved label.
 */
package com.banking.adapters.transfer;

import android.content.Context;

import com.banking.R;
import com.banking.utils.AppUtils;
import com.banking.utils.DisplayUtils;

import java.util.Objects;

public final class CategoryTransferItem implements TransferItem {

    /**
     * Kept as passed and not normalised, so getCategory returns TIERED_LOAN or CREDIT_CARD_LOAN
     * unchanged.
     */
    private String category;
    private final String displayLabel;

    public CategoryTransferItem(String category) {
        this.category = category;

        // Matching is exact and case-sensitive, and a null category throws NullPointerException
        // here. TIERED_LOAN and CREDIT_CARD_LOAN get the same loan label as LOAN, and any unlisted
        // value, such as OTHER, gets the same error-account label as ACCOUNT.
        switch (this.category) {
            case "DEPOSIT":
                this.displayLabel = AppUtils.resolveStringId(R.string.transfer_row_category_deposit);
                break;
            case "LOAN":
                this.displayLabel = AppUtils.resolveStringId(R.string.transfer_row_category_loan);
                break;
            case "INVESTMENT":
                this.displayLabel = AppUtils.resolveStringId(R.string.transfer_row_category_investment);
                break;
            case "CROSS_USER_ACCOUNT":
                this.displayLabel = AppUtils.resolveStringId(R.string.Transfer_linked);
                break;
            case "ACCOUNT":
                this.displayLabel = AppUtils.resolveStringId(R.string.transfer_row_category_error_account);
                break;
            case "RECIPIENT":
                this.displayLabel = AppUtils.resolveStringId(R.string.transfer_row_category_recipient);
                break;
            case "TIERED_LOAN":
                this.displayLabel = AppUtils.resolveStringId(R.string.transfer_row_category_loan);
                break;
            case "CREDIT_CARD_LOAN":
                this.displayLabel = AppUtils.resolveStringId(R.string.transfer_row_category_loan);
                break;
            default:
                this.displayLabel = AppUtils.resolveStringId(R.string.transfer_row_category_error_account);
        }
    }

    @Override
    public int getType() {
        return 94;
    }

    @Override
    public void setSelected(boolean selected) {
        // category items don't support press/selected
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setExpanded(boolean expanded) {
        // category items don't support expansion
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public Object getSource() {
        return null;
    }

    @Override
    public String getAcctIdentifier() {
        return null;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getName() {
        return displayLabel;
    }

    @Override
    public String getAccountNumber() {
        return null;
    }

    @Override
    public DisplayUtils.LabelPair getAccessibleLabel(Context context) {
        return null;
    }

    @Override
    public String getFiAccountType() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CategoryTransferItem)) return false;
        CategoryTransferItem that = (CategoryTransferItem) obj;

        // Because the category is compared too, LOAN and TIERED_LOAN headings are not equal, even
        // though both show the loan label.
        return Objects.equals(this.displayLabel, that.displayLabel) && Objects.equals(this.category, that.category);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayLabel, category);
    }
}
