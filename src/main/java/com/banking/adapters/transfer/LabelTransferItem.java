package com.banking.adapters.transfer;

import android.content.Context;

import com.banking.utils.DisplayUtils;

public final class LabelTransferItem implements TransferItem {
    private final String label;
    private final int type;

    /**
     * Constructs a label item for the transfer list.
     */
    public LabelTransferItem(String label, int type) {
        this.label = label;
        // Allow the caller to control the type as long as it is one of the
        // two default label types. Otherwise, default to the recipient
        // label.

        if (91 == type) {
            this.type = type;
        } else {
            this.type = 92;
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getAcctIdentifier() {
        return null;
    }

    @Override
    public void setSelected(boolean selected) {
        //  list items don't support press/selected
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setExpanded(boolean expanded) {
        // list items don't support expansion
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
        // The category follows the stored type: only 91 maps to ACCOUNT.
        return 91 == type
                                    ? "ACCOUNT"
                                    : "RECIPIENT";
    }

    @Override
    public String getName() {
        return label;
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
        if (obj == null || getClass() != obj.getClass()) return false;

        LabelTransferItem that = (LabelTransferItem) obj;

        // Items are equal when type and label match. Two null labels count as equal.
        return type == that.type && (label != null ? label.equals(that.label) : that.label == null);

    }

    @Override
    public int hashCode() {
        int result = label != null ? label.hashCode() : 0;
        // The hash combines label and type, matching the fields equals compares.
        result = 31 * result + type;

        return result;
    }
}
