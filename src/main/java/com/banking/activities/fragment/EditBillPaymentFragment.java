/*
 * Lets the user edit an existing scheduled bill payment. On first creation it reads the payment
 * from the launch intent and requests its details. handleMessage then fills the payee, funding
 * account, amount, date and memo from a PayeeHistoryItem built from the returned payment. The
 * update button stays disabled until updateButtonState finds a form field that differs from that
 * item, and every form listener reruns that check. schedulePayment copies the form into the held
 * Payment and sends it, and the success reply hands the updated payment back to the calling
 * activity as the result.
 */
package com.banking.activities.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.BillPayPaymentDetailsActivity;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.SchedulePaymentConfirmationDataContainer;
import com.banking.model.datacontainer.schedulepayment.Payment;
import com.banking.model.request.beans.GetPaymentInfoObj;
import com.banking.model.request.beans.PaymentInfoObj;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.FundingAccountViewModel;
import com.banking.viewmodel.PayeeHistoryItem;
import com.banking.viewmodel.PayeeViewModel;

import java.util.Date;

public class EditBillPaymentFragment extends BillPayFragment
{
	/**
	 * The payment being edited. It is null until the launch intent or saved state supplies it, and
	 * it is replaced by the server's copy when details arrive. schedulePayment mutates and sends
	 * this same object.
	 */
	private Payment payment;
	private String paymentId;
	/**
	 * Snapshot of the payment as loaded. updateButtonState compares the form against it, so it
	 * must be set before any listener calls that method.
	 */
	private PayeeHistoryItem historyItem;
	/**
	 * Bill identifier taken from the loaded payment. It stays null when the item has none.
	 */
	private String billId;
	private View updatePaymentButton;
	/**
	 * Shows dialog 1001 only when validateForm passes, so an invalid form never reaches
	 * confirmation.
	 */
	private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateForm()) {
                showDialog(1001);
            }
        }
    };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Views are bound before restoring or requesting, because both paths touch the entry
		// fields and the update button.
		bindViews(rootView);

		// After recreation the payment comes from the bundle, so no new details request is sent.
		if (savedInstanceState != null)
			restoreState(savedInstanceState);
		else
		{
			Intent launchIntent = getLaunchIntent();

			// The launching screen must supply "PAYMENT"; its id is read on the next line without
			// a null check.
			payment = launchIntent.getParcelableExtra("PAYMENT");

			// Request the payment details; the fields are populated from the response.
			GetPaymentInfoObj requestObj = new GetPaymentInfoObj(payment.getPaymentId());
			sendRequest(requestObj);
		}
	}

	/**
	 * Stores the payment under the same key that restoreState reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// We will only save this state if it has been initialized.
	    if (payment != null)
	        outState.putParcelable("edit_bill_payment", payment);
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {

		super.restoreState(savedInstanceState);

		// Runs before the payment is read, so it does not depend on the restored payment.
		applySelectedDate();

		payment = savedInstanceState.getParcelable("edit_bill_payment");

		if (payment != null)
		{
			paymentId = payment.getPaymentId();

			// Rebuilds the snapshot from the saved payment, so the button comparison again uses
			// the loaded values.
			PayeeHistoryItem item = new PayeeHistoryItem(payment);
			historyItem = item;

			selectedPayee = findPayee(historyItem.payeeId);

			// Lock the payee selection.
			updateMemoVisibility();

			updateButtonState();

			// Save off the bill id.
			if (!TextUtils.isEmpty(historyItem.billIdentifier))
				billId = historyItem.billIdentifier;

			// Reattaches an amount watcher so that amount edits refresh the update button again.
			amountEntry.addTextChangedListener(buildAmountOptions());
		}
	}

	/**
	 * Disables the payee row and dims the payee name and account views, so the payee of an
	 * existing payment is shown but cannot be changed.
	 */
	private void updateMemoVisibility() {

		toRow.setEnabled(false);

		dimTextView(payeeNameView);
		dimTextView(payeeAccountNumberView);
	}

	@Override
	protected void bindViews(View rootView) {

		super.bindViews(rootView);

		// The button starts disabled; only updateButtonState enables it.
		updatePaymentButton = rootView.findViewById(R.id.update_payment_btn);

		// starts disabled
		updatePaymentButton.setEnabled(false);

		updatePaymentButton.setVisibility(View.VISIBLE);
		updatePaymentButton.setOnClickListener(updateClickListener);
	}

	/**
	 * Back and Home close the screen directly and return false, and other keys go to the base
	 * class. The check uses keyEvent.getKeyCode rather than the keyCode argument.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		boolean result = false;

		if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME))
			finishScreen();
		else
			result = super.onKeyDown(keyCode, keyEvent);

		return result;
	}

	/**
	 * Runs the base selection handling first, then rechecks the button for list 1001 only.
	 */
	@Override
	protected AdapterView.OnItemClickListener createItemClickListener(final int screenCode) {

		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				EditBillPaymentFragment.super.createItemClickListener(screenCode).onItemClick(parent, view, position, id);

				if (screenCode == 1001)
					updateButtonState();
			}
		};
	}

	@Override
	protected DatePicker.OnDateChangedListener createDateChangedListener() {

		// Delegates to the base listener first, then rechecks the button so that a date change
		// alone can enable it.
		return new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				EditBillPaymentFragment.super.createDateChangedListener().onDateChanged(view, year, monthOfYear, dayOfMonth);

				updateButtonState();
			}
		};
	}

	@Override
	protected TextWatcher createMemoWatcher() {

		// beforeTextChanged keeps the previous text. afterTextChanged accepts an empty or valid
		// memo and rechecks the button. Otherwise it restores the previous text, so a keystroke
		// that makes the memo invalid is undone.
		return new TextWatcher()
		{
			private CharSequence oldName;
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3)
			{
				oldName=arg0.toString();
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				String memo = arg0.toString();

				if(TextUtils.isEmpty(memo) || FeatureFlags.isValidMemo(memo))
					updateButtonState();
				else
				{
					// The watcher is detached while the text is reset, so setText and append do
					// not re-enter it.
					memoEntry.removeTextChangedListener(this);
					memoEntry.setText("");
					memoEntry.append(oldName);
					memoEntry.addTextChangedListener(this);
				}
			}
		};
	}

	/**
	 * Each amount change only reruns updateButtonState.
	 */
	private TextWatcher buildAmountOptions()  {

		return new TextWatcher() {

			private CharSequence oldText;

			@Override
			public void afterTextChanged(Editable s) {
				updateButtonState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				oldText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
	}

	/**
	 * Enables the update button when at least one of payee, funding account, date, amount or memo
	 * differs from historyItem. Both amounts pass through formatCurrency, so two spellings of the
	 * same value count as equal. The date is historyItem.dateString parsed to milliseconds and
	 * compared with businessDate. For example, changing only the amount yields true. historyItem
	 * must be non-null.
	 */
	private void updateButtonState() {

		View button = updatePaymentButton;

		FundingAccountViewModel formFundingAccount = new FundingAccountViewModel(selectedAccount);
		PayeeViewModel formPayee = new PayeeViewModel(selectedPayee);
		String formAmount = AppUtils.formatCurrency(amountEntry.getText().toString());
		String formMemo = memoEntry.getText().toString();
		long formTime = DateUtils.parseDate(historyItem.dateString).getTime();

		boolean success = !historyItem.payeeId.equals(formPayee.getPayeeId())
				|| !historyItem.fundingAccountId.equals(formFundingAccount.getAccountId())
				|| formTime != businessDate
				|| !AppUtils.formatCurrency(historyItem.amount).equals(formAmount)
				|| !historyItem.getMemo().equals(formMemo);

		button.setEnabled(success);
	}

	/**
	 * An empty memo is sent as "" and an empty bill id as null. The bill id sent is this.billId
	 * from the loaded payment, not the billId argument.
	 */
	@Override
	protected void schedulePayment(String accountId, String payeeId, String amount, Date date, String memo, String billId) {

		payment.setFundingAccountId(accountId);
		payment.setPayeeId(payeeId);
		payment.setAmount(amount);
		payment.setPaymentDate(DateUtils.formatDate(date));
		payment.setMemo(TextUtils.isEmpty(memo)?"":memo);
		payment.setBillId(TextUtils.isEmpty(this.billId)? null:this.billId);

		PaymentInfoObj request = new PaymentInfoObj(payment);

		sendRequest(request);
	};

	@Override
	public void handleMessage(Message msg) {

		// The progress indicator is hidden for every message before dispatch.
		hideProgress();

		switch(msg.arg1)
		{
			case 2002:
				switch(msg.arg2)
				{
					case 1007:

						// Accounts are loaded and a default is picked only when any exist.
						if (hasFundingAccounts())
						{
							loadFundingAccounts();
							selectDefaultAccount();
						}
						break;

					case 1091:
					{
						// Fills the form from the payment held in the scheduled-payment data;
						// nothing changes if that data or its payment is missing.
						SchedulePaymentConfirmationDataContainer data = FeatureFlags.getScheduledPaymentData();

						if(data != null && data.getPayment()!=null)
						{
							payment = data.getPayment();

							if(null != payment){

								paymentId = payment.getPaymentId();
								PayeeHistoryItem item = new PayeeHistoryItem(payment);
								historyItem = item;

								// Reset the payee
								selectedPayee = FeatureFlags.lookupPayee(historyItem.payeeId);

								// If the history item has no payee, then leave it blank.
								if (null != selectedPayee) {
									PayeeViewModel formPayee = new PayeeViewModel(selectedPayee);
									setPayee(selectedPayee);
									dateSelected = true;
									sendRequest(createBusinessDateInfo(selectedPayee.getPayeeId(), AppSession.getInstance()));
									updateMemoVisibility(formPayee.getDeliveryMethod());
								}

								// Lock the payee selection.
								updateMemoVisibility();

								TextView toLabelView = (TextView)findView(R.id.bill_pay_to_label);
								dimTextView(toLabelView);

								// Attempt lookup the FA by the id in the history item.
								selectedAccount = findFundingAccount(historyItem.fundingAccountId);

								// Reset the account selection.
								if (null != selectedAccount)
									setFromAccount(selectedAccount);
								else
									setFromAccount(getDefaultFundingAccount());

								setAmount(AppUtils.formatCurrency(historyItem.amount));

								// The watcher is added after setAmount, so filling the amount does
								// not trigger it.
								amountEntry.addTextChangedListener(buildAmountOptions());

								dateRow.setVisibility(View.VISIBLE);
								dateInformationView.setVisibility(View.GONE);
								String date = historyItem.getDateDisplay();
								dateValueView.setText(date);
								// businessDate starts equal to the loaded date, so the date
								// comparison in updateButtonState starts out unchanged.
								businessDate = DateUtils.parseDate(historyItem.dateString).getTime();

								// The memo watcher is attached only when the loaded payment has a
								// memo, and only after the text is set.
								if(historyItem.hasMemo()) {
									String memo = historyItem.getMemo();
									memoEntry.setText(memo);
									memoEntry.addTextChangedListener(createMemoWatcher());
								}

								// Save off the bill id.
								if (!TextUtils.isEmpty(historyItem.billIdentifier))
									this.billId = historyItem.billIdentifier;

								// With the form just filled from historyItem, the button stays
								// disabled unless a fallback, such as the default account, makes a
								// field differ.
								updateButtonState();
							}
						}
					}
					break;

					// Tracks the edit, reads the confirmation data and clears it. Then it returns
					// the updated payment with result code 205 and closes; without a payment the
					// screen stays open.
					case 1093: {

						Analytics.track(AnalyticsEvent.EDIT_BILL_PAYMENT);

						// Grab the updated payment, then drop the confirmation data.
						SchedulePaymentConfirmationDataContainer data = FeatureFlags.getScheduledPaymentData();
						FeatureFlags.clearConfirmationData();

						if (data != null && data.getPayment() != null) {

							Payment pf = data.getPayment();

							Intent intent = new Intent(getActivity(), BillPayPaymentDetailsActivity.class);
							intent.putExtra("PAYMENT", pf);

							getActivity().setResult(205, intent);
							finishScreen();
						}
					}
					break;
				}
				break;

			// Any other arg1 goes to the base class.
			default:
				super.handleMessage(msg);
				break;
		}
	}
}
