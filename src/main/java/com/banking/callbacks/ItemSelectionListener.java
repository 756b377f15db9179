/*
 * Receives the index of an item the user has selected.
 */
package com.banking.callbacks;

public interface ItemSelectionListener {

    void onItemSelected(int index);
}
