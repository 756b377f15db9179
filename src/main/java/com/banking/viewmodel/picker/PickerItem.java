package com.banking.viewmodel.picker;

/**
 * A row of a bottom-sheet picker: a name, an account text, and an optional date and amount.
 */
public interface PickerItem {

    String getAccountText();

    String getName();

    String getDateText();

    String getAmountText();

    boolean hasLastPayment();

    String getDividerText();

    boolean isHighlighted();
}
