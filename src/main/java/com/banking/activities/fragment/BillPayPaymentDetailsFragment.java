/*
 * Shows the details of one bill-pay payment and lets the user cancel or edit it while it is
 * scheduled. The payment comes from saved state or the launch intent, is wrapped in a
 * PayeeHistoryItem, and populateViews binds each row, hiding rows whose value is empty. When the
 * payment has an eBill, the section shows a cached eBill for the same bill id, or shows a spinner
 * and requests one; handleMessage and handleErrorMessage then switch it to data or error.
 * Cancelling goes through a confirmation dialog and an event-bus subscription that is only active
 * between onStart and onStop. Editing opens another activity whose result replaces the payment and
 * rebinds the screen.
 */
package com.banking.activities.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.BillPayEditPaymentActivity;
import com.banking.activities.fragment.dialog.ConfirmationDialogFragment;
import com.banking.callbacks.MessageHandler;
import com.banking.components.errorhandler.ErrorDialog;
import com.banking.components.errorhandler.ErrorHandlerFactory;
import com.banking.components.errorhandler.ErrorResult;
import com.banking.components.errorhandler.ServiceErrorHandler;
import com.banking.controller.BaseFragment;
import com.banking.events.DialogConfirmationEvent;
import com.banking.model.JSON.userConfiguration.BillPayConfiguration;
import com.banking.model.datacontainer.BillPayEBillDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.eBill.EBill;
import com.banking.model.datacontainer.schedulepayment.Payment;
import com.banking.model.request.beans.BillPayGetEBillInfoObj;
import com.banking.model.request.beans.CancelPaymentInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.BillPayPreferences;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.EBillViewModel2;
import com.banking.viewmodel.PayeeHistoryItem;

public class BillPayPaymentDetailsFragment extends BaseFragment {

    /**
     * The payment being shown and the source of every bound value; it is replaced by
     * onActivityResult and saved under "PAYMENT" so the latest version survives recreation.
     */
    private Payment payment;
    /**
     * Built from payment and rebuilt each time payment is replaced, so the two always describe the
     * same payment.
     */
    private PayeeHistoryItem viewModel;
    /**
     * Restored from saved state; when populateViews runs after recreation with this set and no
     * matching cached eBill, it shows the eBill error panel instead of requesting again.
     */
    private boolean isErrorState;
    /**
     * Stops populateViews from sending a second eBill request while one is in flight;
     * handleMessage clears it on every message.
     */
    private boolean onGoingRequest;

    /**
     * The three eBill views shown one at a time: populateViews shows the spinner, bindEBill the
     * data and showEbillError the error panel.
     */
    private View ebillLoadingSpinner;
    private View ebillDisplayLayout;
    private View ebillErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment manager attaches the view itself, so it is inflated with attachToRoot
        // false.
        rootView = inflater.inflate(R.layout.bill_pay_payment_details_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state is read first because it holds the payment as replaced after an edit, while
        // the launch intent still holds the original.
        if (savedInstanceState != null) {
            payment = savedInstanceState.getParcelable("PAYMENT");
        } else {
            payment = getLaunchIntent().getParcelableExtra("PAYMENT");
        }

        // Looked up before populateViews because it and the message handlers toggle these views.
        ebillLoadingSpinner = findView(R.id.ebill_loading_spinner);
        ebillDisplayLayout = findView(R.id.ebill_display_layout);
        ebillErrorView = findView(R.id.ebill_error);

        if (payment != null) {
            isErrorState = false;
            onGoingRequest = false;

            if (savedInstanceState != null) {
                isErrorState = savedInstanceState.getBoolean("IS_ERROR_STATE", false);
                // A request pending before recreation answers the old instance, so onGoingRequest
                // stays cleared and the eBill is requested again.
            }

            viewModel = new PayeeHistoryItem(payment);

            // Passing the bundle lets populateViews tell a fresh start (null) from a recreation
            // when deciding whether to request the eBill.
            populateViews(savedInstanceState);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("PAYMENT", payment);
        outState.putBoolean("IS_ERROR_STATE", isErrorState);
        outState.putBoolean("ON_GOING_REQUEST_ID", onGoingRequest);
    }

    @Override
    public void onStart() {
        // Registration lets onConfirmationEvent receive the cancel confirmation; a confirmation
        // posted while the fragment is stopped is not delivered here.
        AppUtils.getCacheInstance().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AppUtils.getCacheInstance().unregister(this);
        super.onStop();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishScreen so the slide-out animation is applied.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishScreen();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void handleMessage(final Message msg) {
        // Cleared before the switch, so every reply, including errors and messages passed to
        // super, allows a new eBill request.
        onGoingRequest = false;
        switch (msg.arg1) {
            case 2002:
                // For arg1 2002 the request id is carried in arg2.
                final int requestId = msg.arg2;
                if (1076 == requestId) {
                    BillPayEBillDataContainer container = FeatureFlags.getEBillDataContainer();

                    // The cache may hold another payment's eBill, so the bill id must match this
                    // payment; a missing or mismatched result goes to handleErrorMessage, which
                    // shows the eBill error panel for 1076, and the break skips the 1011 branch.
                    if (container == null || container.getEBill() == null ||
                            !TextUtils.equals(payment.getBillId(), container.getEBill().getBillId())) {
                        // didnt receive information
                        handleErrorMessage(msg);
                        break;
                    }
                    bindEBill(container.getEBill());
                }
                // Clears the payment history cache, and this payee's eBill cache when there is an
                // eBill, so other screens do not reuse stale data before this screen closes.
                if (1011 == requestId) {
                    hideProgress();
                    dismissActiveDialog();
                    FeatureFlags.clearPaymentHistoryCache();
                    if (viewModel.hasEBill()) {
                        FeatureFlags.clearEBillCache(viewModel.payeeId);
                    }
                    // go back to the list
                    finishScreen();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public final void handleErrorMessage(Message msg) {
        hideProgress();
        // The stored error is looked up by the request id in arg2, and the category comes from
        // arg1.
        ErrorDataContainer error = AppSession.getInstance().getError(msg.arg2);
        final ErrorResult errorResult = ErrorHandlerFactory.getHandler(ServiceErrorHandler.class)
                .handle(MessageHandler.ErrorCategory.fromCode(msg.arg1), error);

        // A session timeout is handled the same way for every request, before any per-request
        // handling.
        if (ErrorResult.ErrorType.SESSION_TIMEOUT == errorResult.type) {
            onSessionTimedOut();
        } else {
            switch (msg.arg2) {
                case 1076 :
                    // An eBill failure stays inline in the eBill section, so the rest of the
                    // payment details remain visible instead of a dialog covering them.
                    showEbillError();
                    break;
                default :
                    // Every other failed request shows a modal error dialog built from the
                    // handler's result.
                    ErrorDialog.newInstance(errorResult, null).show(getActivity().getSupportFragmentManager(),
                            ErrorDialog.class.getSimpleName());
                    break;
            }
        }
    }

    @Override
    public final void finishScreen() {
        super.finishScreen();
        // Called right after super.finishScreen so the slide transition applies to the finishing
        // activity.
        getActivity().overridePendingTransition(R.anim.activity_left_slide_out, R.anim.activity_left_slide_in);
    }

    /**
     * Opens a Yes/No confirmation dialog; Yes is given a DialogConfirmationEvent, and
     * onConfirmationEvent subscribes to that event type to send the cancel request.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            ConfirmationDialogFragment.newInstance(
                    AppUtils.resolveStringId(R.string.bill_pay_cancel_confirmation_title),
                    AppUtils.resolveStringId(R.string.bill_pay_cancel_confirmation),
                    AppUtils.resolveStringId(R.string.AlertButton_Yes),
                    new DialogConfirmationEvent(),
                    AppUtils.resolveStringId(R.string.AlertButton_No),
                    null)
                    .show(fm, BillPayPaymentDetailsFragment.this.getClass().getName());
        }

    };
    
    /**
     * Starts the edit screen with the current payment under "PAYMENT"; onActivityResult picks up
     * the updated payment when the result code is 205.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(getHostContext(), BillPayEditPaymentActivity.class);
            intent.putExtra("PAYMENT", payment);
            startActivityForResult(intent, 205);
        }
    };

    @com.squareup.otto.Subscribe
    public void onConfirmationEvent(final DialogConfirmationEvent event) {
        final CancelPaymentInfoObj cancelPaymentInfoObj = new CancelPaymentInfoObj();
        cancelPaymentInfoObj.setPayment(viewModel.payment);
        sendRequest(cancelPaymentInfoObj);
    }

    /**
     * Binds every section from viewModel; it runs at creation and again with a null bundle after
     * an edit, so each optional section must set its own visibility.
     */
    private void populateViews(final Bundle savedInstanceState) {
        String payeeNameText;
        // The header is the payee name alone when the masked account number is empty, otherwise
        // the formatted string that combines the name and the masked number.
        String accountNumberText = AppUtils.maskAccountNumber(viewModel.accountNumber);
        if (TextUtils.isEmpty(accountNumberText)) {
            payeeNameText = viewModel.payeeName;
        } else {
            payeeNameText = AppUtils.getString2(R.string.bill_pay_payment_details_top_line, viewModel.payeeName, accountNumberText);
        }

        // Text id and parent id are the same, so the TextView itself is shown or hidden.
        bindOptionalText(R.id.payee_name, R.id.payee_name, payeeNameText);

        // bill pay mail check
        if (!viewModel.isMailCheck()) {
            // The delivery method header is bound only for payments that are not mail checks.
            bindOptionalText(R.id.payment_delivery_method_header, R.id.payment_delivery_method_header, viewModel.deliveryMethod);
        }

        bindLabeledRow(R.id.payment_to_layout, R.string.bill_pay_payment_details_to_label,
                viewModel.payeeName);
        bindOptionalText(R.id.payment_account_number, R.id.payment_account_number,
                AppUtils.maskAccountNumber(viewModel.accountNumber));
        bindLabeledRow(R.id.payment_from_layout, R.string.bill_pay_payment_details_from_label,
                viewModel.fromAccount);

        // "Delivered on" is kept when there is no delivery date; otherwise the label is chosen
        // below.
        int dateLabel = R.string.bill_pay_payment_details_delivered_on_label;

        if (!TextUtils.isEmpty(viewModel.getDeliveryDate())) {
            PayeeHistoryItem.PaymentStatus parityStatus = FeatureFlags.getPaymentStatus(payment);
            // The label depends on the payment model and on whether the status is COMPLETED, for
            // example SEND_ON and COMPLETED gives "sent on", and another model that is not
            // completed gives "deliver on".
            dateLabel = BillPayPreferences.getPaymentModel() == BillPayConfiguration.BillPayPaymentModel.SEND_ON ?
                    (PayeeHistoryItem.PaymentStatus.COMPLETED == parityStatus
                            ? R.string.bill_pay_payment_details_sent_on_label
                            : R.string.bill_pay_payment_details_send_on_label) :
                    (PayeeHistoryItem.PaymentStatus.COMPLETED == parityStatus
                            ? R.string.bill_pay_payment_details_delivered_on_label
                            : R.string.bill_pay_payment_details_deliver_on_label);
        }
        // The value follows the model too: SEND_ON shows getDateDisplay, any other model the
        // delivery date, and an empty value hides the row.
        bindLabeledRow(R.id.payment_deliver_on_layout, dateLabel,
                BillPayPreferences.getPaymentModel() == BillPayConfiguration.BillPayPaymentModel.SEND_ON
                        ? viewModel.getDateDisplay() : viewModel.getDeliveryDate());

        bindLabeledRow(R.id.payment_amount_layout, R.string.bill_pay_payment_details_amount_label,
                AppUtils.formatCurrency(viewModel.amount));
        bindLabeledRow(R.id.payment_confirmation_number_layout, 
                R.string.bill_pay_payment_details_confirmation_number_label,
                viewModel.confirmationNumber);
        bindLabeledRow(R.id.payment_status_layout, R.string.bill_pay_payment_details_status_label,
                viewModel.statusText);

        // bill pay mail check
        if (!viewModel.isMailCheck()) {
            bindLabeledRow(R.id.payment_type_layout, R.string.bill_pay_payment_details_type_label,
                    viewModel.paymentType);
        }

        // bill pay paper check
        if (FeatureFlags.isPaperCheck(payment) && viewModel.checkAddress != null) {
            // The address block is shown only for paper checks that have an address; each address
            // line hides itself when its part is empty.
            findView(R.id.payment_check_address_layout).setVisibility(View.VISIBLE);
            bindTextView(R.id.payment_check_address_row_one,
                    viewModel.checkAddress != null ? viewModel.checkAddress.getAddress1() : "");
            bindTextView(R.id.payment_check_address_row_two,
                    viewModel.checkAddress != null ? viewModel.checkAddress.getAddress2() : "");
            // City, state and postal code are joined into one line by the format string.
            bindTextView(R.id.payment_check_address_row_location,
                    AppUtils.getString2(R.string.bill_pay_payment_details_address_location,
                            viewModel.checkAddress.getCity(),
                            viewModel.checkAddress.getState(), viewModel.checkAddress.getPostalCode()));
            bindTextView(R.id.payment_check_address_row_country,
                    viewModel.checkAddress != null ? viewModel.checkAddress.getCountry() : "");
        }

        // memo
        View paymentMemoLayout = findView(R.id.payment_memo_layout);
        // Visibility is set in both branches because the layout keeps its state from the previous
        // binding when populateViews runs again after an edit.
        if (viewModel.hasMemo()) {
            paymentMemoLayout.setVisibility(View.VISIBLE);
            setTextAndDescription((TextView) findView(R.id.payment_memo_text), viewModel.getMemo());
        } else {
            paymentMemoLayout.setVisibility(View.GONE);
        }

        // eBill information
        if (viewModel.hasEBill()) {
            // Three cases: a cached eBill with this bill id is bound at once; on a fresh start or
            // without a recorded error the spinner shows and the eBill is requested; after
            // recreation in error state the error panel shows.
            findView(R.id.ebill_information_layout).setVisibility(View.VISIBLE);
            BillPayEBillDataContainer eBillData = FeatureFlags.getEBillDataContainer();
            if (eBillData != null && eBillData.getEBill() != null &&
                    TextUtils.equals(eBillData.getEBill().getBillId(), payment.getBillId())) {
                bindEBill(eBillData.getEBill());
            } else if (savedInstanceState == null || !isErrorState) {
                final String billId = viewModel.billId;
                ebillLoadingSpinner.setVisibility(View.VISIBLE);
                ebillDisplayLayout.setVisibility(View.GONE);
                ebillErrorView.setVisibility(View.GONE);
                // The flag keeps a repeat of populateViews from sending a duplicate request before
                // the reply arrives.
                if (!onGoingRequest) {
                    BillPayGetEBillInfoObj getEbill = new BillPayGetEBillInfoObj(billId);
                    getEbill.setPriority(1);
                    onGoingRequest = true;
                    sendRequest(getEbill, true);
                }
            } else {
                showEbillError();
            }
        }

        // Cancel and edit are offered only for scheduled payments; each button may be absent from
        // the layout, hence the null checks.
        if (viewModel.paymentStatus == PayeeHistoryItem.PaymentStatus.SCHEDULED) {
            View cancelButton = findView(R.id.bill_pay_details_cancel_button);
            if (cancelButton != null) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(cancelClickListener);
            }

        }
        if (viewModel.paymentStatus == PayeeHistoryItem.PaymentStatus.SCHEDULED) {
            View editButton = findView(R.id.edit_payment_btn);
            if (editButton != null ) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(editClickListener);
            }
        }
    }
    
    /**
     * Each row layout holds children with ids bpd_row_label and bpd_row_value; a null or empty
     * value hides the whole row, and a row missing from the layout is skipped.
     */
    private void bindLabeledRow(final int rowId, final int label, final String value) {
        final View row = findView(rowId);
        if (row == null) {
            return;
        }
        if (!TextUtils.isEmpty(value)) {
            row.setVisibility(View.VISIBLE);
            final TextView labelTextView = (TextView) row.findViewById(R.id.bpd_row_label);
            final TextView valueTextView = (TextView) row.findViewById(R.id.bpd_row_value);
            setTextAndDescription(labelTextView, AppUtils.resolveStringId(label));
            setTextAndDescription(valueTextView, value);
        } else {
            row.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sets the text on one view and toggles visibility on another, so a label and its container
     * can be hidden together.
     */
    private void bindOptionalText(final int textId, final int parentId, final String text) {
        final TextView textTextView = (TextView) findView(textId);
        final View parentView = findView(parentId);
        
        if (!TextUtils.isEmpty(text)) {
            setTextAndDescription(textTextView, text);
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Like bindOptionalText but shows or hides the TextView itself.
     */
    private void bindTextView(final int textId, final String text) {
        final TextView textTextView = (TextView) findView(textId);
        if (!TextUtils.isEmpty(text)) {
            setTextAndDescription(textTextView, text);
            textTextView.setVisibility(View.VISIBLE);
        } else {
            textTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the eBill section from spinner or error to the data layout; each figure row hides
     * itself when its formatted value is empty.
     */
    private void bindEBill(EBill eBill) {
        final EBillViewModel2 eBillViewModel = new EBillViewModel2(eBill);

        ebillLoadingSpinner.setVisibility(View.GONE);
        ebillDisplayLayout.setVisibility(View.VISIBLE);
        ebillErrorView.setVisibility(View.GONE);

        bindLabeledRow(R.id.ebill_total_layout, R.string.bill_pay_payment_details_total_label,
                eBillViewModel.getDueAmountFormatted());
        bindLabeledRow(R.id.ebil_min_due_layout, R.string.bill_pay_payment_details_min_due_label,
                eBillViewModel.getMinDueAmountFormatted());
        bindLabeledRow(R.id.ebill_due_date_layout, R.string.bill_pay_payment_details_due_date_label,
                EBillViewModel2.formatDisplayDate(eBillViewModel.dueDate));
        bindLabeledRow(R.id.ebill_date_received_layout,
                R.string.bill_pay_payment_details_date_received_label,
                EBillViewModel2.formatDisplayDate(eBillViewModel.receivedDate));
    }

    private static void setTextAndDescription(TextView textView, String text) {
        // The content description mirrors the text so accessibility services read the same value
        // that is shown.
        textView.setText(text);
        textView.setContentDescription(text);
    }

    /**
     * Leaves only the error view visible in the eBill section.
     */
    private void showEbillError() {
        ebillLoadingSpinner.setVisibility(View.GONE);
        ebillDisplayLayout.setVisibility(View.GONE);
        ebillErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 205 carries the updated payment; the view model is rebuilt and populateViews
        // gets a null bundle, so the eBill section runs as on a fresh start.
        if (resultCode == 205) {
            payment = data.getParcelableExtra("PAYMENT");
            if (payment != null) {
                viewModel = new PayeeHistoryItem(payment);
                populateViews(null);
            }
        }
    }
}
