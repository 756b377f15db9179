package com.banking.activities.fragment;

import android.content.DialogInterface;

/** Click handler for the dialog positive button. */
final class PositiveDialogListener implements DialogInterface.OnClickListener {
    final ScheduledTransferFragment fragment;

    PositiveDialogListener(ScheduledTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The delete acts on selectedModel, which was set by the swipe or click that opened this
        // dialog.
        fragment.dismissCurrentDialog();

        // submit the request to delete the selected scheduled transfer
        fragment.deleteSelectedTransfer();
    }
}
