/*
 * Handles the negative button of the scheduled-transfer delete dialog: it closes the dialog and,
 * if a row is still selected, clears that selection.
 */
package com.banking.activities.fragment;

import android.content.DialogInterface;

/** Click handler for the dialog negative button. */
final class NegativeDialogListener implements DialogInterface.OnClickListener {
    final ScheduledTransferFragment fragment;

    NegativeDialogListener(ScheduledTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.dismissCurrentDialog();

        // reset the selected item
        if (fragment.selectedModel != null && fragment.selectedModel.selected) {
            fragment.selectedModel.selected = false;
            // Passing null clears swiped and canRemove on every row, empties selectedModel and
            // redraws the list.
            fragment.selectItem(null);
        }
    }
}
