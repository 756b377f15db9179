/*
 * Handles the positive button of the cancel dialog built by SRTViewFragment: it closes that
 * dialog, then sends the delete request for the shown subscription's id.
 */
package com.banking.activities.fragment;

import android.content.DialogInterface;

final class CancelConfirmListener implements DialogInterface.OnClickListener {

	final SRTViewFragment fragment;

	CancelConfirmListener(final SRTViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		fragment.dismissCurrentDialog();

		SRTViewFragment.cancelSubscription(fragment, fragment.details.subscriptionId);
	}
}
