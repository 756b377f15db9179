/*
 * Stands for a recipient row (type 90) under the RECIPIENT category. It has no name, account
 * number, source or labels of its own, and it never reports itself as selectable or expanded.
 */
package com.banking.adapters.transfer;

import android.content.Context;

import com.banking.utils.DisplayUtils;

public final class RecipientTransferItem implements TransferItem {

    @Override
    public String getAcctIdentifier() {
        return null;
    }

    @Override
    public int getType() {
        return 90;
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
        return null;
    }

    @Override
    public String getCategory() {
        return "RECIPIENT";
    }

    @Override
    public String getName() {
        return null;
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
        // All instances are equal and share the class hash, so a set keeps only one of them and
        // indexOf finds the first.
        if (this == obj) return true;

        return !(obj == null || getClass() != obj.getClass());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
