package com.banking.adapters.transfer;

import android.content.Context;

import com.banking.utils.DisplayUtils;

/**
 * The common row contract for the transfer list. Rows other than accounts return null from most
 * accessors, so callers must allow for null identifier, source, number, label and type.
 */
public interface TransferItem {
    /**
     * Returns the transfer item AcctIdentifier
     */
    String getAcctIdentifier();

    /**
     * Returns the transfer item type.
     */
    int getType();

    /**
     * Sets the selected state.
     */
    void setSelected(boolean selected);

    /**
     * Returns true if this item is selectable.
     */
    boolean isSelectable();

    /**
     * Sets the expanded state.
     */
    void setExpanded(boolean expanded);

    /**
     * Returns true iff this item is expanded.
     */
    boolean isExpanded();

    /**
     * Returns the source object.
     */
    Object getSource();

    /**
     * Returns the transfer item category.
     */
    String getCategory();

    /**
     * Returns the transfer item display name.
     */
    String getName();

    /**
     * Returns the transfer item account number.
     */
    String getAccountNumber();

    /**
     * Returns the transfer item accessible display label.
     */
    DisplayUtils.LabelPair getAccessibleLabel(Context context);

    /**
     * Returns the transfer item type for display.
     */
    String getFiAccountType();

    /** The row type (getType): 0 account, 1 recipient, 90-94 the sheet's other rows. */
    default int getRowType() {
        return getType();
    }

    /** The id of the account or recipient (getAcctIdentifier). */
    default String getId() {
        return getAcctIdentifier();
    }

    default String getDisplayName() {
        return getName();
    }

    /** The account or recipient of the row (getSource). */
    default Object getData() {
        return getSource();
    }

    default String getAccountType() {
        return getFiAccountType();
    }

    /** Whether the row shows its remove control; only recipient rows have one. */
    default boolean isRemoveVisible() {
        return false;
    }

    default void setRemoveVisible(boolean visible) {
    }

    default void setSwiped(boolean swiped) {
    }
}
