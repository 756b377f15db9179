/*
 * Shows one payee's e-bill, either as a pending or waiting panel or as the active bill with its
 * minimum due, due date, total and pay, file-as-paid and view actions. onActivityCreated reads the
 * payee id and display name from the launch intent, takes an unpaid bill from the intent or the
 * saved state, and builds a PayeeViewModel from the payee that FeatureFlags.getPayee returns. It
 * then shows either the pending panel or whatever loadEBill finds. Service replies come back
 * through onTransactionCompleted, which branches on the request type stored in AppSession.
 * Confirmation dialogs are given event objects that the @Subscribe handlers receive while the
 * fragment is registered between onStart and onStop; those handlers send the file and stop
 * requests. A successful return from the update-info screen triggers a payee refetch, and that
 * refetch rebuilds the view model and reloads the bill.
 */
package com.banking.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.activities.BillPayActivity;
import com.banking.activities.BillPayEBillEnrollmentActivity;
import com.banking.activities.fragment.dialog.ConfirmationDialogFragment;
import com.banking.components.errorhandler.ErrorDialog;
import com.banking.components.errorhandler.ErrorHandlerFactory;
import com.banking.components.errorhandler.ErrorResult;
import com.banking.components.errorhandler.ServiceErrorHandler;
import com.banking.controller.BaseFragment;
import com.banking.events.BillPayFileEBillConfirmationEvent;
import com.banking.events.BillPayFileEBillRejectEvent;
import com.banking.events.BillPayStopEBillConfirmationEvent;
import com.banking.events.BillPayStopEBillRejectEvent;
import com.banking.callbacks.MessageHandler.ErrorCategory;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.BillPayPayeeDataContainer;
import com.banking.model.datacontainer.EBillsDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.billpay.BillQuery;
import com.banking.model.datacontainer.eBill.EBill;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.model.request.beans.BillPayEBillInfoObj;
import com.banking.model.request.beans.BillPayFileEBillInfoObj;
import com.banking.model.request.beans.BillPayPayeeInfoObj;
import com.banking.model.request.beans.BillPayStopEBillInfoObj;
import com.banking.model.request.beans.BillPayViewEBillInfoObj;
import com.banking.tab.components.TextView;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.EBillViewModel2;
import com.banking.viewmodel.PayeeViewModel;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BillPayManageEBillFragment extends BaseFragment {

    /**
     * Passed to startActivityForResult for the update-info screen; onActivityResult refetches the
     * payee only for this code.
     */
    private static final int REQUEST_CODE_UPDATE_EBILL_INFO = 1;
    /**
     * Result code that the pay-bill button hands to the host activity, together with the payee id
     * and the bill id.
     */
    private static final int RESULT_CODE_FINISH = 112;

    /**
     * Looked up from FeatureFlags by payeeId. The 1083 branch replaces it only when the refetched
     * payee is non-null, and onActivityResult skips the refetch while this is null.
     */
    private Payee payee;
    /**
     * Decides between the pending and active panels and which menu items show. It is rebuilt
     * whenever payee changes, and the menu code checks it for null.
     */
    private PayeeViewModel viewModel;
    /**
     * Bill being shown. It is saved and restored under "KEY_EBILL_ID" even though it holds the
     * whole parcelable bill. It is passed whole to the file request and set to null after a payee
     * refetch.
     */
    private EBill ebill;

    private String payeeId;
    private String payeeDisplayName;
    /**
     * Set by showEBill and never null, because an empty bill id becomes "". The view request and
     * the finish result both read it.
     */
    private String ebillId;

    private View ebillContainer;
    private View pendingContainer;
    private View activeContainer;
    private TextView paymentStatusView;
    private TextView pendingStatusView;
    private Button payBillButton;
    private Button fileEBillButton;
    private Button viewBillButton;
    private LinearLayout minimumRow;
    private LinearLayout dueOnRow;
    private LinearLayout totalAmountRow;

    /**
     * Pay-bill action: hands the payee id and bill id back to the host activity with
     * RESULT_CODE_FINISH, then closes the screen.
     */
    private final View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("payeeId", payeeId);
            returnIntent.putExtra("KEY_EBILL_ID", ebillId);
            getActivity().setResult(RESULT_CODE_FINISH, returnIntent);
            closeScreen();
        }
    };

    /**
     * Asks for confirmation before filing. Confirming delivers BillPayFileEBillConfirmationEvent
     * to onBillPayFileConfirmationClick. The confirm and cancel labels are the same strings the
     * stop dialog uses.
     */
    private final View.OnClickListener fileEBillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            ConfirmationDialogFragment.newInstance(AppUtils.resolveStringId(R.string.bill_pay_file_ebill_confirmation_title),
                    AppUtils.resolveStringId(R.string.bill_pay_file_ebill_confirmation_message),
                    AppUtils.resolveStringId(R.string.bill_pay_ebill_stop_confirmation_confirm),
                    new BillPayFileEBillConfirmationEvent(),
                    AppUtils.resolveStringId(R.string.bill_pay_ebill_stop_confirmation_cancel),
                    new BillPayFileEBillRejectEvent()).show(getFragmentManager(),
                    BillPayManageEBillFragment.this.getClass().getName());
        }
    };

    /**
     * Requests the image for the current ebillId. The 1080 branch of onTransactionCompleted later
     * reads the URL from the view e-bill container.
     */
    private final View.OnClickListener viewBillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            BillPayViewEBillInfoObj viewEBillInfoObj = new BillPayViewEBillInfoObj();
            viewEBillInfoObj.setBillId(ebillId);
            sendRequest(viewEBillInfoObj);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for
        // this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.bill_pay_manage_ebill_fragment, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ebillContainer = findView(R.id.ebill_container);
        pendingContainer = findView(R.id.pending_ebill_container);
        activeContainer = findView(R.id.active_ebill_container);

        // Each of the three rows uses a layout with a ts_label caption, which is set here, and a
        // ts_account_name value, which showEBill fills.
        minimumRow = (LinearLayout) findView(R.id.ebill_minimum_row);
        TextView minimumLabel = (TextView) minimumRow.findViewById(R.id.ts_label);
        minimumLabel.setText(AppUtils.resolveStringId(R.string.bill_pay_ebill_minimum));

        dueOnRow = (LinearLayout) findView(R.id.ebill_due_on_row);
        TextView dueOnLabel = (TextView) dueOnRow.findViewById(R.id.ts_label);
        dueOnLabel.setText(AppUtils.resolveStringId(R.string.bill_pay_ebill_due_on));

        totalAmountRow = (LinearLayout) findView(R.id.ebill_total_amount_row);
        TextView totalAmountLabel = (TextView) totalAmountRow.findViewById(R.id.ts_label);
        totalAmountLabel.setText(AppUtils.resolveStringId(R.string.bill_pay_ebill_total_amount));

        payBillButton = (Button) findView(R.id.ebill_pay_bill_button);
        fileEBillButton = (Button) findView(R.id.file_ebill_button);
        viewBillButton = (Button) findView(R.id.ebill_view_bill_button);
        paymentStatusView = (TextView) findView(R.id.ebill_payment_status);
        pendingStatusView = (TextView) findView(R.id.pending_ebill_status);

        Analytics.trackState(AnalyticsEvent2.TRACK_MANAGE_EBILL);
        setActionBarMode(0);

        // The launch intent must carry extras, because getExtras() is dereferenced directly;
        // missing ids default to "".
        final Intent intent = getLaunchIntent();
        payeeId = intent.getExtras().getString("PAYEE_ID", "");
        payeeDisplayName = intent.getExtras().getString("PAYEE_DISPLAY_NAME", "");

        // On first creation the bill comes from the intent; on recreation it comes from the saved
        // copy, which is null if none was held. When the intent has no UNPAID_BILL the field stays
        // null even after recreation, so loadEBill looks for the bill again.
        if (intent.hasExtra("UNPAID_BILL")
                && savedInstanceState == null) {
            ebill = intent.getParcelableExtra("UNPAID_BILL");
        } else if (intent.hasExtra("UNPAID_BILL")
                && savedInstanceState != null) {
            ebill = savedInstanceState.getParcelable("KEY_EBILL_ID");
        }

        // With no display name, the payee name view keeps its layout text.
        if (!TextUtils.isEmpty(payeeDisplayName)) {
            TextView payeeName = (TextView) findView(R.id.ebill_payee_name);
            payeeName.setText(payeeDisplayName);
        }

        payee = FeatureFlags.getPayee(payeeId);
        viewModel = new PayeeViewModel(payee);
        // A pending enrollment shows the pending panel without looking for a bill.
        if (viewModel.isEBillEnrollmentPending()) {
            showPendingStatus();
        } else {
            loadEBill();
        }
    }

    /**
     * Tries the sources in order: a bill already held, then the latest bill in the shared
     * container if it belongs to this payee, then a service request, which is sent only for a
     * non-empty payee id with an active e-bill. If none applies, the panels are left unchanged.
     */
    private void loadEBill() {
        if (ebill != null) {
            showEBill(new EBillViewModel2(ebill));
        } else if (hasLatestEBillForPayee()) {
            //Already retrieved from service check
            ebill = FeatureFlags.getEBillsDataContainer().getLatestEBill();
            showEBill(new EBillViewModel2(ebill));
        } else if (!TextUtils.isEmpty(payeeId) && viewModel.isEBillActive()) {
            //Get the latest EBills from service check
            BillQuery query = new BillQuery();
            BillQuery.Filter filter = new BillQuery.Filter();

            List<BillQuery.Filter.Id> payeeIds = new ArrayList<>();
            payeeIds.add(new BillQuery.Filter.Id(payeeId));
            filter.setPayeeIds(payeeIds);
            query.setFilter(filter);
            // Type 1079 matches the first case in onTransactionCompleted; the filter restricts the
            // query to this one payee.
            BillPayEBillInfoObj obj = new BillPayEBillInfoObj(1079, query);
            obj.setPriority(1);
            sendRequest(obj);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.billpay_manage_ebill_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Both items are hidden first, so they stay hidden while viewModel is null or enrollment
        // is pending.
        menu.findItem(R.id.ebill_update_info_item).setVisible(false);
        menu.findItem(R.id.ebill_stop_bill_item).setVisible(false);

        // Once enrollment is not pending, stop is always offered, while update info appears only
        // for a payee whose e-bill is editable.
        if (viewModel != null && !viewModel.isEBillEnrollmentPending()) {
            if (viewModel.payee != null && viewModel.payee.isEbillEditable()) {
                menu.findItem(R.id.ebill_update_info_item).setVisible(true);
            } else {
                menu.findItem(R.id.ebill_update_info_item).setVisible(false);
            }

            menu.findItem(R.id.ebill_stop_bill_item).setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.ebill_update_info_item:
                Analytics.trackState(AnalyticsEvent2.TRACK_UPDATE_EBILL_INFO);
                Intent intent = new Intent(getHostContext(), BillPayEBillEnrollmentActivity.class);
                intent.putExtra("PAYEE_ID", payeeId);
                intent.putExtra("PAYEE_DISPLAY_NAME", payeeDisplayName);
                // onActivityResult reacts to this request code by refetching the payee when the
                // result is RESULT_OK.
                startActivityForResult(intent, REQUEST_CODE_UPDATE_EBILL_INFO);
                break;
            case R.id.ebill_stop_bill_item:
                // Confirming delivers BillPayStopEBillConfirmationEvent to
                // onBillPayStopConfirmationClick.
                ConfirmationDialogFragment.newInstance(AppUtils.resolveStringId(R.string.bill_pay_ebill_stop_confirmation_title),
                        AppUtils.resolveStringId(R.string.bill_pay_ebill_stop_confirmation_message),
                        AppUtils.resolveStringId(R.string.bill_pay_ebill_stop_confirmation_confirm),
                        new BillPayStopEBillConfirmationEvent(),
                        AppUtils.resolveStringId(R.string.bill_pay_ebill_stop_confirmation_cancel),
                        new BillPayStopEBillRejectEvent()).show(getFragmentManager(), getClass().getName());
                break;
            default:
                // Unhandled items return false so other menu handlers can still process them.
                consumed = false;
                break;
        }

        return consumed;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the bill itself, or null, under the key that onActivityCreated reads back.
        outState.putParcelable("KEY_EBILL_ID", ebill);
    }

    /**
     * True only when the shared container exists, holds at least one bill, and its latest bill
     * belongs to payeeId; a null container gives false.
     */
    private boolean hasLatestEBillForPayee() {
        boolean value = false;
        EBillsDataContainer eBillsDataContainer = FeatureFlags.getEBillsDataContainer();
        if (eBillsDataContainer != null && !eBillsDataContainer.geteBills().isEmpty()
                && payeeId.equals(eBillsDataContainer.getLatestEBill().getPayeeId())) {
            value = true;
        }

        return value;
    }

    @Override
    public void onStart() {
        // Registration lets the confirmation-dialog events reach the @Subscribe methods only while
        // the fragment is started.
        AppUtils.getCacheInstance().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AppUtils.getCacheInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The shared bill cache is kept across a configuration change, so the recreated fragment
        // can reuse it through hasLatestEBillForPayee instead of requesting again.
        if (!getActivity().isChangingConfigurations()) {
            FeatureFlags.clearEBills();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean consumed = true;
        // Back always closes the screen and reports the key as consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeScreen();
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected final void onTransactionCompleted() {
        // Branches on the type of the request that just completed, as recorded in the session.
        switch (AppSession.getInstance().requestType) {
            case 1079:
                // After the 1079 fetch, a bill for this payee is shown; otherwise the pending or
                // waiting panel is shown.
                if (hasLatestEBillForPayee()) {
                    ebill = FeatureFlags.getEBillsDataContainer().getLatestEBill();
                    showEBill(new EBillViewModel2(ebill));
                } else {
                    showPendingStatus();
                }
                break;
            case 1080: {
                String imageURL = FeatureFlags.getViewEBillDataContainer().getImageUrl();
                // Only web URLs are opened; any other value is ignored without a message.
                if (AppUtils.isWebUrl(imageURL)) {
                    Analytics.trackState(AnalyticsEvent2.TRACK_VIEW_EBILL);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageURL));
                    // Checking for a handling activity avoids ActivityNotFoundException and shows
                    // a toast instead.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(appContext, AppUtils.resolveStringId(R.string.supported_applications_not_found), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            }
            case 1081:
                // Only a "COMPLETE" status, compared case-insensitively, acts; any other status
                // leaves the screen open.
                if ("COMPLETE".equalsIgnoreCase(FeatureFlags.getStopEBillStatusContainer().getStatus())) {
                    Analytics.track(AnalyticsEvent.TRACK_EBILL_DELETE);
                    // Drops the cached payee and its bills, then returns result 107 with the payee
                    // id before closing.
                    FeatureFlags.invalidatePayee(payeeId);
                    FeatureFlags.removeEBillsForPayee(payeeId);
                    Intent intent = new Intent(getHostContext(), BillPayActivity.class);
                    intent.putExtra("payeeId", payeeId);
                    getActivity().setResult(107, intent);
                    closeScreen();
                }
                break;
            case 1083:
                // The previous payee is kept if the container or its payee is null.
                Payee fetchedPayee;
                BillPayPayeeDataContainer payeeDataContainer = FeatureFlags.getPayeeDataContainer();
                if (payeeDataContainer != null) {
                    fetchedPayee = payeeDataContainer.getPayee();
                    if (fetchedPayee != null) {
                        payee = fetchedPayee;
                    }
                }

                FeatureFlags.cachePayee(payee);
                FeatureFlags.invalidatePayee(payeeId);
                // ebill and the shared bills are cleared so loadEBill cannot reuse an old bill
                // and, for an active e-bill, sends a fresh 1079 request.
                ebill = null; // discard any ebill reference
                viewModel = new PayeeViewModel(payee);
                if (viewModel.isEBillEnrollmentPending()) {
                    showPendingStatus();
                } else {
                    FeatureFlags.clearEBills();
                    loadEBill();
                }
                break;
            case 1089:
                // A successful filing invalidates the payee and the bill-pay cache, then closes
                // the screen.
                Analytics.track(AnalyticsEvent.FILE_EBILL_SUCCESS);
                FeatureFlags.invalidatePayee(payeeId);
                FeatureFlags.clearBillPayCache();
                closeScreen();
                break;
            default:
                break;
        }

        super.onTransactionCompleted();
    }

    @Override
    protected final void handleErrorMessage(final Message message) {
        // The error is looked up by arg2 and categorised by arg1. A session timeout forces a
        // logout; anything else shows an error dialog.
        hideProgress();
        ErrorDataContainer errorDataContainer = AppSession.getInstance().getError(message.arg2);
        ErrorResult errorResult = ErrorHandlerFactory.getHandler(ServiceErrorHandler.class)
                .handle(ErrorCategory.fromCode(message.arg1), errorDataContainer);

        if (ErrorResult.ErrorType.SESSION_TIMEOUT.equals(errorResult.errorType)) {
            forceLogout(2);
        } else {
            ErrorDialog.newInstance(errorResult, null)
                    .show(getActivity().getSupportFragmentManager(), ErrorDialog.class.getSimpleName());
        }
    }

    private void showEBill(EBillViewModel2 viewModel) {
        // Paid or scheduled bills are not shown as active; the pending or waiting panel is shown
        // instead.
        if (!viewModel.isPaidOrScheduled()) {
            ebillContainer.setVisibility(View.VISIBLE);
            TextView paymentStatusView = (TextView) findView(R.id.ebill_payment_status);

            // Empty or null bill ids are stored as "" so later uses never see null.
            ebillId = !TextUtils.isEmpty(viewModel.billId) ? viewModel.billId : "";
            if (viewModel.isOverdue()) {
                findView(R.id.errorIcon).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.errorIcon).setVisibility(View.GONE);
            }

            // Statuses are compared case-insensitively with the enum names: FILED_MARKED_PAID
            // gives the waiting text, UNPAID gives due or overdue depending on isOverdue, and
            // anything else leaves the text blank.
            String paymentStatus = "";
            if (!TextUtils.isEmpty(viewModel.paymentStatus)) {
                if (EBillViewModel2.PaymentStatus.FILED_MARKED_PAID.toString().equalsIgnoreCase(viewModel.paymentStatus)) {
                    paymentStatus = AppUtils.resolveStringId(R.string.bill_pay_ebill_waiting_info);
                } else if (EBillViewModel2.PaymentStatus.UNPAID.toString().equalsIgnoreCase(viewModel.paymentStatus) && !viewModel
                        .isOverdue()) {
                    paymentStatus = AppUtils.resolveStringId(R.string.bill_pay_ebill_payment_due);
                } else if (EBillViewModel2.PaymentStatus.UNPAID.toString().equalsIgnoreCase(viewModel.paymentStatus) && viewModel
                        .isOverdue()) {
                    paymentStatus = AppUtils.resolveStringId(R.string.bill_pay_ebill_payment_overdue);
                }
            }

            paymentStatusView.setText(paymentStatus);

            pendingContainer.setVisibility(View.GONE);
            activeContainer.setVisibility(View.VISIBLE);

            TextView ebillMinLabel = (TextView) minimumRow.findViewById(R.id.ts_account_name);
            TextView ebillDueOnLabel = (TextView) dueOnRow.findViewById(R.id.ts_account_name);
            TextView ebillAmountLabel = (TextView) totalAmountRow.findViewById(R.id.ts_account_name);

            ebillMinLabel.setText(viewModel.getMinDueAmountFormatted());
            // The due date is parsed and rewritten in the "MMM dd, yyyy" pattern; an empty due
            // date sets null text.
            ebillDueOnLabel.setText(!TextUtils.isEmpty(viewModel.dueDate) ? DateUtils.format(DateUtils.parseDate(viewModel.dueDate), "MMM dd, yyyy") : null);
            ebillAmountLabel.setText(viewModel.getDueAmountFormatted());

            findView(R.id.ebill_active_actions_container).setVisibility(View.VISIBLE);
            // Listeners are set each time a bill is shown, replacing earlier ones.
            payBillButton.setOnClickListener(finishListener);
            fileEBillButton.setOnClickListener(fileEBillClickListener);
            viewBillButton.setOnClickListener(viewBillClickListener);
        } else {
            showPendingStatus();
        }
    }

    /**
     * Hides the action buttons, the overdue icon and the active panel. The text comes from the
     * payee view model: pending enrollment gives the pending strings, available bills or an active
     * e-bill give the waiting strings, and otherwise both texts are blank.
     */
    private void showPendingStatus() {
        ebillContainer.setVisibility(View.VISIBLE);

        findView(R.id.errorIcon).setVisibility(View.GONE);
        findView(R.id.ebill_active_actions_container).setVisibility(View.GONE);
        pendingContainer.setVisibility(View.VISIBLE);
        activeContainer.setVisibility(View.GONE);

        String paymentStatus = "";
        if (viewModel.isEBillEnrollmentPending()) {
            paymentStatus = AppUtils.resolveStringId(R.string.bill_pay_ebill_pending_info);
        } else if (viewModel.hasEBillsAvailable() || viewModel.isEBillActive()) {
            paymentStatus = AppUtils.resolveStringId(R.string.bill_pay_ebill_waiting_info);
        }
        paymentStatusView.setText(paymentStatus);

        String pendingStatus = "";
        if (viewModel.isEBillEnrollmentPending()) {
            pendingStatus = AppUtils.resolveStringId(R.string.bill_pay_ebill_pending_msg);
        } else if (viewModel.hasEBillsAvailable() || viewModel.isEBillActive()) {
            pendingStatus = AppUtils.resolveStringId(R.string.bill_pay_ebill_waiting_msg);
        }
        pendingStatusView.setText(pendingStatus);
    }

    @Subscribe
    public void onBillPayFileConfirmationClick(BillPayFileEBillConfirmationEvent event) {
        // Sends the held bill with its payment status set to FILED_MARKED_PAID.
        BillPayFileEBillInfoObj fileEBillInfoObj = new BillPayFileEBillInfoObj(ebill);
        fileEBillInfoObj.setPaymentStatus(EBillViewModel2.PaymentStatus.FILED_MARKED_PAID.toString());
        sendRequest(fileEBillInfoObj);
    }

    @Subscribe
    public void onBillPayStopConfirmationClick(final BillPayStopEBillConfirmationEvent event) {
        BillPayStopEBillInfoObj stopEBillInfoObj = new BillPayStopEBillInfoObj();
        // With no payee id the confirmation sends nothing.
        if (!TextUtils.isEmpty(payeeId)) {
            stopEBillInfoObj.setPayeeId(payeeId);
            sendRequest(stopEBillInfoObj);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a RESULT_OK from the update-info screen, with a known payee, refetches that payee
        // as request 1083.
        if (requestCode == REQUEST_CODE_UPDATE_EBILL_INFO && resultCode == Activity.RESULT_OK && payee != null) {
            sendRequest(new BillPayPayeeInfoObj(1083, 2, payee.getPayeeId()));
        }
    }
}
