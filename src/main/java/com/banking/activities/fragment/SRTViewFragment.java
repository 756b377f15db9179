/*
 * Shows one scheduled transfer, or the outcome of submitting one, from an SRTDetailsViewModel
 * whose mode decides the header, the buttons and how Back behaves. The model comes from the launch
 * intent on first start and from the saved state after recreation. It is rebuilt from the edit
 * screen's result (request 102, result 105). In the detail modes a cancel or remove button opens
 * confirmation dialog 100, whose positive button reaches cancelSubscription through
 * CancelConfirmListener. When request type 1069 completes, the screen returns result 104 and
 * closes.
 */
package com.banking.activities.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.activities.SRTEditSubscriptionActivity;
import com.banking.controller.BaseFragment;
import com.banking.model.JSON.LocalizationLabel;
import com.banking.model.request.beans.ScheduledTransferInfoObj;
import com.banking.tab.components.FontLoader;
import com.banking.tab.components.TextView;
import com.banking.utils.AgentTypes;
import com.banking.utils.AgentTypes.SubmitMode;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.viewmodel.SRTDetailsViewModel;
import com.banking.viewmodel.ScheduledTransferViewModel;
import com.banking.session.AppSession;

import java.util.Map;

public class SRTViewFragment extends BaseFragment {

	/**
	 * Package-visible so CancelConfirmListener can read the subscription id. It stays null when
	 * the launch intent has no mode extra, a case onKeyDown checks for.
	 */
	SRTDetailsViewModel details;

	/**
	 * Kept from onCreateView so refreshViews and its helpers can inflate row and button templates
	 * later.
	 */
	private LayoutInflater inflater;
	private LinearLayout transactionEntries;
	private LinearLayout messageEntries;
	private LinearLayout buttonEntries;

	/**
	 * The subscription being shown; it is saved with the state and handed to the edit screen.
	 */
	private ScheduledTransferViewModel subscription;

	/**
	 * Sends the request deleting the subscription with the given id, if there is one.
	 */
	static void cancelSubscription(final SRTViewFragment fragment, final String subscriptionId) {
		// A null or empty id sends nothing, so the confirmation dialog only closes.
		if (!TextUtils.isEmpty(subscriptionId)) {
			// Request type 1069 is the same value onTransactionCompleted checks to know the delete
			// finished.
			final ScheduledTransferInfoObj obj = new ScheduledTransferInfoObj(1069);
			obj.setFIID(AppUtils.normalizeDiPrefix(AppUtils.resolveStringId(R.string.fiid)));
			obj.setFICustomerId(AppSession.getInstance().customerId);
			obj.setSubscriptionId(subscriptionId);

			fragment.sendRequest(obj, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = getThemedInflater(inflater).inflate(R.layout.srt_view_fragment_layout, container, false);

		this.inflater = inflater;

		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		transactionEntries = (LinearLayout) findView(R.id.transaction_entries);
		messageEntries = (LinearLayout) findView(R.id.message_entries);
		buttonEntries = (LinearLayout) findView(R.id.button_entries);

		// After recreation both objects come back from the saved bundle, and the launch intent is
		// not parsed again.
		if (null != savedInstanceState) {
			subscription = savedInstanceState.getParcelable("EDIT_SUBSCRIPTION_KEY");

			details = savedInstanceState.getParcelable("LAYOUT_DATA_KEY");
			refreshViews();
		} else {
			final Intent intent = getLaunchIntent();
			if (intent.hasExtra("EDIT_SUBSCRIPTION_MODE_KEY")) {
				try {
					// valueOf throws for a missing or unknown mode name; the catch below turns
					// that into a vibration and leaves the screen without content.
					final SubmitMode mode = AgentTypes.SubmitMode.valueOf(intent.getStringExtra("EDIT_SUBSCRIPTION_MODE_KEY"));
					subscription = intent.getParcelableExtra("EDIT_SUBSCRIPTION_KEY");

					details = SRTDetailsViewModel.create(mode, subscription);
					refreshViews();
				} catch (final Throwable e) {
					new StringBuilder("Failed parsing edit subscription mode: ").append(e.getMessage());
					AppUtils.vibrateOnError();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated fragment can redraw without the launch intent.
		outState.putParcelable("LAYOUT_DATA_KEY", details);
		outState.putParcelable("EDIT_SUBSCRIPTION_KEY", subscription);
	}

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && null != details) {
			// Read-only modes close without setting a result.
			if (SubmitMode.DETAILS == details.mode || SubmitMode.EXPIRED == details.mode || SubmitMode.UNEDITABLE == details.mode) {
				finishScreen();
				return false;
			} else if (SubmitMode.UPDATED == details.mode) {
				final Intent resultIntent = new Intent();
				// Result 105 tells the caller the subscription was changed on the edit screen.
				getActivity().setResult(105, resultIntent);
				finishScreen();
				return false;
			}
		}
		// Other keys, a null model and other modes such as SUCCESS fall back to the base handling.
		return super.onKeyDown(keyCode, event);
    }


	@Override
	public final void onTransactionCompleted() {
		// Only the delete request is handled here; other completed requests are ignored.
		switch (AppSession.getInstance().requestType) {
			case 1069:
				Analytics.track(AnalyticsEvent.TRACK_SRT_DELETE);

				final Intent resultIntent = new Intent();
				// Result 104 reports the deletion to the caller.
				getActivity().setResult(104, resultIntent);
				finishScreen();
				break;
			default:
				break;
		}
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Handles only results from the edit screen started by editClickListener; other request
		// codes go to the base class.
		if (102 == requestCode) {

			// Any result other than 105 leaves the current view as it is.
			if (105 == resultCode) {
				try {
					final SubmitMode mode = AgentTypes.SubmitMode.valueOf(data.getStringExtra("EDIT_SUBSCRIPTION_MODE_KEY"));
					subscription = data.getParcelableExtra("EDIT_SUBSCRIPTION_KEY");

					// refreshViews only appends rows, so all three containers are emptied first;
					// otherwise the old and new rows would show together.
					if (transactionEntries.getChildCount() > 0) {
						transactionEntries.removeAllViews();
					}

					if (messageEntries.getChildCount() > 0) {
						messageEntries.removeAllViews();
					}

					if (buttonEntries.getChildCount() > 0) {
						buttonEntries.removeAllViews();
					}

					details = SRTDetailsViewModel.create(mode, subscription);
					refreshViews();
				} catch (final Throwable e) {
					new StringBuilder("Failed parsing edit subscription mode: ").append(e.getMessage());
					AppUtils.vibrateOnError();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final Dialog createDialog(final int dialogId) {

		currentDialogId = dialogId;

		Dialog dialog;

		switch (dialogId) {
			case 100: {

				// Expired transfers get the remove wording, and every other mode gets the cancel
				// wording.
				final SubmitMode mode = details.mode;

				final Context context = ContextUtils.getThemedContext(getActivity());

				final AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(SubmitMode.EXPIRED == mode ? R.string.srt_remove_title : R.string.srt_cancel_title);
				// The dialog is not cancelable, so the user must pick one of the two buttons to
				// leave it.
				builder.setMessage(AppUtils.resolveStringId(SubmitMode.EXPIRED == mode ? R.string.srt_remove_message : R.string.srt_cancel_message)).setCancelable(false).setPositiveButton(AppUtils.resolveStringId(R.string.srt_cancel_positive_button), new CancelConfirmListener(this)).setNegativeButton(AppUtils.resolveStringId(R.string.srt_cancel_negative_button), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dismissCurrentDialog();
					}
				});
				dialog = builder.create();
				break;
			}
			default:
				dialog = super.createDialog(dialogId);
				break;
		}

		return dialog;
	}

	private final View.OnClickListener editClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Request code 102 is the one onActivityResult waits for before rebuilding the view.
			final Intent editSubscriptionIntent = new Intent(getHostContext(), SRTEditSubscriptionActivity.class);
			editSubscriptionIntent.putExtra("EDIT_SUBSCRIPTION_KEY", subscription);
			startActivityForResult(editSubscriptionIntent, 102);
		}
	};

	private void refreshViews() {

		final TextView headerText = (TextView) rootView.findViewById(R.id.header_text);

		switch (details.mode) {
			case SUCCESS: {
				headerText.setText(AppUtils.resolveStringId(R.string.ts_success_text));

				addTransactionEntries();
				addMessages();

				int row = 0;
				// Each entry maps a string resource id to the intent its button starts. The intent
				// may carry BUTTON_BACKGROUND_DRAWABLE, which defaults to the primary style.
				for (final Map.Entry<Integer, Intent> buttonEntry : details.buttonEntries.entrySet()) {
					final String buttonText = AppUtils.resolveStringId(buttonEntry.getKey());
					final Intent buttonIntent = buttonEntry.getValue();

					final LinearLayout buttonLayout = (LinearLayout) inflater.inflate(R.layout.terminal_view_button_template, buttonEntries, false);
					final Button button = (Button) buttonLayout.findViewById(R.id.terminal_button);

					button.setText(buttonText);
					button.setBackgroundResource(buttonIntent.getIntExtra("BUTTON_BACKGROUND_DRAWABLE", R.drawable.btnselection_primary));
					// Touches are dropped while another window covers the button.
					button.setFilterTouchesWhenObscured(true);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(buttonIntent);
						}
					});

					buttonEntries.addView(buttonLayout, row++);
				}
				break;
			}
			case DETAILS:
			case UPDATED:
			case EXPIRED:
			case UNEDITABLE: {

				headerText.setTextAppearance(getActivity(), R.style.srt_row_title);
				headerText.setTypeface(FontLoader.getTypeface(2));
				headerText.setText(details.headerText);

				addTransactionEntries();
				addMessages();

				// The detail modes get one secondary-styled button, labelled remove for EXPIRED
				// and cancel otherwise, which opens confirmation dialog 100.
				final LinearLayout cancelButton = (LinearLayout) inflater.inflate(R.layout.terminal_view_button_template, buttonEntries, false);
				final Button cancelButtonView = (Button) cancelButton.findViewById(R.id.terminal_button);

				cancelButtonView.setTextAppearance(getActivity(), R.style.TS_ButtonStyle);
				cancelButtonView.setBackgroundResource(R.drawable.btnselection_secondary);
				cancelButtonView.setText(SubmitMode.EXPIRED == details.mode ? R.string.btn_scheduled_transfers_remove : R.string.btn_scheduled_transfers_cancel);
				cancelButtonView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(100);
					}
				});
				buttonEntries.addView(cancelButton);

				// Only DETAILS and UPDATED show the edit button; EXPIRED and UNEDITABLE keep only
				// cancel or remove.
				if (SubmitMode.DETAILS == details.mode || SubmitMode.UPDATED == details.mode) {
					final FloatingActionButton editTransferButton = (FloatingActionButton) rootView.findViewById(R.id.edit_transfer_btn);

					editTransferButton.setVisibility(View.VISIBLE);
					editTransferButton.setFilterTouchesWhenObscured(true);
					editTransferButton.setOnClickListener(editClickListener);
				}
				break;
			}
			default:
				break;
		}
	}

	private void addMessages() {
		int row = 0;
		// Rows are added in the map's iteration order, each at the next index.
		for (final Map.Entry<String, LocalizationLabel> messageEntry : details.messageEntries.entrySet()) {
			final LinearLayout messageEntryLayout = (LinearLayout) inflater.inflate(R.layout.terminal_view_message_template, messageEntries, false);
			((TextView) messageEntryLayout.findViewById(R.id.message_text)).setText(messageEntry.getValue().getString());

			messageEntries.addView(messageEntryLayout, row++);
		}
	}

	private void addTransactionEntries() {
		int row = 0;
		for (final Map.Entry<Integer, SRTDetailsViewModel.DataEntry> entry : details.transactionEntries.entrySet()) {
			final SRTDetailsViewModel.DataEntry value = entry.getValue();

			final LinearLayout transactionEntryLayout = (LinearLayout) inflater.inflate(R.layout.srt_view_transaction_entry_template, transactionEntries, false);
			((TextView) transactionEntryLayout.findViewById(R.id.entry_label)).setText(AppUtils.resolveStringId(entry.getKey()));
			((TextView) transactionEntryLayout.findViewById(R.id.entry_value)).setText(value.value);

			final TextView extendedValueView = (TextView) transactionEntryLayout.findViewById(R.id.extended_value);
			// The extended line is shown only when it is non-empty; otherwise it is set to GONE so
			// it takes no space.
			if (!TextUtils.isEmpty(value.extendedValue)) {
				extendedValueView.setText(value.extendedValue);
				extendedValueView.setVisibility(View.VISIBLE);
			} else {
				extendedValueView.setVisibility(View.GONE);
			}

			transactionEntries.addView(transactionEntryLayout, row++);
		}
	}
}
