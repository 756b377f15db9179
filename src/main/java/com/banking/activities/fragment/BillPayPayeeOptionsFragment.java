/*
 * Shows one bill-pay payee's details, with its e-bill status, automatic-payment status, address,
 * phone and latest payments, and opens the screens that manage them. onActivityCreated takes the
 * payee from saved state or the launch intent, builds a PayeeViewModel, binds views and starts the
 * payment-rules and payment-history loads. onStart then draws the header and status views and
 * attaches the click listeners. Service replies reach handleMessage and handleErrorMessage, keyed
 * by the request id in msg.arg2; the reply data is read back from FeatureFlags caches, not from
 * the message. Results from launched screens return through onActivityResult by request code, and
 * often replace payee and viewModel together. Bus events are received only between onStart and
 * onStop, while the fragment is registered.
 */
package com.banking.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.banking.R;
import com.banking.activities.BillPayActivity;
import com.banking.activities.BillPayAutomaticPaymentActivity;
import com.banking.activities.BillPayEBillEnrollmentActivity;
import com.banking.activities.BillPayEditPayeeDetailsActivity;
import com.banking.activities.BillPayManageEBillActivity;
import com.banking.activities.BillPayPayeeHistoryActivity;
import com.banking.activities.BillPayPaymentDetailsActivity;
import com.banking.activities.ScheduledAutomaticPaymentActivity;
import com.banking.activities.fragment.dialog.ConfirmationDialogFragment;
import com.banking.adapters.PaymentHistoryAdapter;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.TrackingEvent;
import com.banking.callbacks.MessageHandler;
import com.banking.components.errorhandler.ErrorDialog;
import com.banking.components.errorhandler.ErrorHandlerFactory;
import com.banking.components.errorhandler.ErrorResult;
import com.banking.components.errorhandler.ServiceErrorHandler;
import com.banking.controller.BaseFragment;
import com.banking.events.DialogConfirmationEvent;
import com.banking.events.DialogRejectionEvent;
import com.banking.events.PaymentDetailsRequestEvent;
import com.banking.model.datacontainer.BillPayPayeeDataContainer;
import com.banking.model.datacontainer.BillPayPayeeHistoryDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.billpay.PaymentRulesDataContainer;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;
import com.banking.model.datacontainer.common.Address;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.model.datacontainer.schedulepayment.Payment;
import com.banking.model.request.beans.BillPayPayeeInfoObj;
import com.banking.model.request.beans.BillPayPayeePaymentHistoryInfoObj;
import com.banking.model.request.beans.BillPayPaymentRulesInfoObj;
import com.banking.session.AppSession;
import com.banking.tab.components.TextView;
import com.banking.utils.AppUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.PayeeHistoryItem;
import com.banking.viewmodel.PayeeViewModel;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * View that contains the biller information along with options to manage the biller.
 */
public class BillPayPayeeOptionsFragment extends BaseFragment {
    /**
     * Most history rows shown here; a longer list is cut to this many and the "view all" link is
     * made visible.
     */
    private static final int PAYMENT_HISTORY_COUNT = 3;
    /**
     * Extra key copied from the manage e-bill result into this screen's own result when the e-bill
     * is deactivated.
     */
    private static final String EBILL_REQUEST_KEY = "KEY_EBILL_ID";
    /**
     * Result code from the manage e-bill screen (request 108). The fragment passes it on as its
     * own activity result, using the same code, and then closes.
     */
    private static final int EBILL_DEACTIVATED_RESULT_CODE = 112;

    /**
     * msg.arg1 value marking a banking service reply in handleMessage; any other arg1 goes to the
     * superclass handler.
     */
    private static final int BANKING_SERVICE_RESPONSE = 2002;
    /**
     * msg.arg2 ids that link a reply or error to its request. BILLER_INFO_REQUEST and PAYEE_DELETE
     * are also passed into BillPayPayeeInfoObj when those requests are built.
     */
    private static final int BILLER_HISTORY_REQUEST = 1075;
    private static final int PAYEE_DELETE = 1078;
    private static final int PAYMENT_RULES_REQUEST = 1082;
    private static final int BILLER_INFO_REQUEST = 1083;

    /**
     * Bundle key under which onSaveInstanceState stores the in-flight rules flag.
     */
    private static final String HAS_IN_FLIGHT_RULES_REQUEST = "HAS_IN_FLIGHT_RULES_REQUEST";

    /**
     * Payee on display. An edit, a refresh or an e-bill result can replace it, and viewModel is
     * rebuilt from the new object each time.
     */
    private Payee payee;

    //region MODEL
    private boolean hasInFlightRulesRequest;

    /**
     * Set after a failed payment-rules request so that the next showAutoPaymentStatus call opens
     * the automatic payment screen. It is cleared when that happens and in onStop.
     */
    private boolean autoPaymentPending = false;

    /**
     * Built from payee to give display text and enrollment checks. It has to be recreated whenever
     * payee is reassigned, or it keeps describing the old object.
     */
    private PayeeViewModel viewModel;
    //endregion

    //region UI
    private TextView payeeNameText;
    private TextView payeeAccountText;
    private TextView eBillStatusText;
    private ImageButton eBillButton;
    private TextView autoPaymentStatusText;
    private ImageButton autoPaymentButton;
    private View noHistoryLayout;
    private View historyLoadingView;
    private View historyErrorLayout;
    private RecyclerView historyList;
    private LinearLayout paymentViewAllLink;
    private ImageView addressIcon;
    private TextView addressText;
    private ImageView phoneIcon;
    private TextView phoneText;
    private LinearLayout addressLayout;
    private LinearLayout phoneLayout;
    private View separatorView;
    //endregion

    private boolean skipHistoryRequest;

    //region setup and teardown
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets the host call onCreateOptionsMenu, which adds the edit and delete items.
        setHasOptionsMenu(true);
        // rootView is kept in the BaseFragment field, because later lookups and the Snackbar after
        // an edit use it.
        rootView = inflater.inflate(R.layout.bill_pay_payee_options_fragment, container, false);
        return rootView;
    }

    /**
     * Runs before onStart, which relies on the views bound and the viewModel built here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // defaults
        hasInFlightRulesRequest = false;

        // The payee survives recreation through onSaveInstanceState. The in-flight flag stays
        // cleared, since a reply pending before recreation answers the old instance.
        if (savedInstanceState != null) {
            // retrieve the state
            this.payee = savedInstanceState.getParcelable("selected_payee");
        } else {
            // Only the first creation takes this branch, so the launch analytics below is tracked
            // once per screen and not again on recreation.
            Intent i = getLaunchIntent();
            if (i.hasExtra("selected_payee")) {
                this.payee = i.getParcelableExtra("selected_payee");
                this.viewModel = new PayeeViewModel(this.payee);
            } else {
                // no payee to show
                finishScreen();
                // Returning here skips all view binding and both load requests below.
                return;
            }
            // track how many times users view payee options
            Analytics.track(TrackingEvent.TRACK_PAYEE_OPTIONS_LAUNCH);
        }

        // Built after both branches so that a payee restored from saved state also gets a view
        // model.
        this.viewModel = new PayeeViewModel(this.payee);

        // header text views
        LinearLayout payeeHeader = rootView.findViewById(R.id.payee_details_header_layout);

        // The header views are looked up inside the header layout, not across the whole rootView.
        payeeNameText = payeeHeader.findViewById(R.id.payee_name_title);
        payeeAccountText = payeeHeader.findViewById(R.id.payee_account_value);

        // ebill status section
        LinearLayout eBillStatusContainer = rootView.findViewById(R.id.payee_details_ebill_status_container);
        // The e-bill and automatic-payment containers use the same inner ids (status_label,
        // image_button, button_label). Each lookup is therefore scoped to its own container.
        eBillStatusText = eBillStatusContainer.findViewById(R.id.status_label);
        eBillButton = eBillStatusContainer.findViewById(R.id.image_button);
        TextView eBillButtonText = eBillStatusContainer.findViewById(R.id.button_label);
        eBillButtonText.setText(R.string.bill_pay_payee_options_e_bill);

        LinearLayout autoPaymentStatusContainer = rootView.findViewById(R.id.payee_details_automatic_status_container);
        autoPaymentStatusText = autoPaymentStatusContainer.findViewById(R.id.status_label);
        autoPaymentButton = autoPaymentStatusContainer.findViewById(R.id.image_button);
        TextView autoPayButtonText = autoPaymentStatusContainer.findViewById(R.id.button_label);
        autoPayButtonText.setText(R.string.bill_pay_payee_options_automatic_payment);

        // payments section
        noHistoryLayout = findView(R.id.no_payment_history_layout);
        // These four views are the history states; showHistoryState keeps at most one of them
        // visible.
        historyLoadingView = findView(R.id.payment_history_loading);
        historyErrorLayout = findView(R.id.payment_history_error_layout);
        historyList = (RecyclerView) findView(R.id.payment_history_list);
        paymentViewAllLink = rootView.findViewById(R.id.payment_view_all);

        //phone and address section
        separatorView = rootView.findViewById(R.id.payee_details_layout_separator);
        // The address and phone rows start hidden each time showAddressAndPhone runs, and are
        // revealed only when they have data.
        addressLayout = rootView.findViewById(R.id.payee_details_address_layout);
        addressIcon = addressLayout.findViewById(R.id.address_image_icon);
        addressText = addressLayout.findViewById(R.id.address_value);
        phoneLayout = rootView.findViewById(R.id.payee_details_phone_layout);
        phoneIcon = phoneLayout.findViewById(R.id.phone_image_icon);
        phoneText = phoneLayout.findViewById(R.id.phone_value);

        // automatic payment services
        if (!this.viewModel.isPayeeEnrolledInBillPay() && FeatureFlags.usesPaymentRules() &&
                savedInstanceState == null) {
            // Rules are fetched only on a fresh creation, for a payee not enrolled in bill pay and
            // with the payment-rules flag on. The status is then drawn when the reply reaches
            // handleMessage.
            requestPaymentRules();
        } else {
            // In every other case the status comes straight from the view model, without a
            // request.
            showAutoPaymentStatus(this.viewModel.getBillPayStatusText());
        }

        // try get the cached data and determine if it isn't valid for this payee
        BillPayPayeeHistoryDataContainer cachedHistory = FeatureFlags.getPayeeHistoryDataContainer();
        // Cached history is reused only when its payee id matches this payee. For example, a cache
        // for payee "A" while payee "B" is shown leads to a new history request.
        if (cachedHistory != null && this.viewModel.getPayeeId().equals(cachedHistory.getPayeeId())) {
            // history is still valid
            this.skipHistoryRequest = false;
            // Cached data is converted into list items and shown without any network call.
            List<PayeeHistoryItem> items = FeatureFlags.toHistoryItems(cachedHistory);
            showPaymentHistory(items);
        } else {
            //Request payment history
            requestPaymentHistory();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the edit and delete items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.billpay_payee_options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.payee_options_edit_item: {
                // The edit screen is opened with request code 113. Its OK result refreshes the
                // header and contact rows and shows a Snackbar.
                Intent intent = new Intent(getHostContext(), BillPayEditPayeeDetailsActivity.class);
                intent.putExtra("editing_payee", payee);
                startActivityForResult(intent, 113);
                handled = true;
                break;
            }
            case R.id.payee_options_delete_item: {
                // Deleting first asks for confirmation. The DialogConfirmationEvent handed to the
                // dialog is the event type onConfirmationEvent subscribes to, and that method
                // sends the delete request.
                ConfirmationDialogFragment errorDialog = ConfirmationDialogFragment.newInstance(
                        AppUtils.resolveStringId(R.string.bill_payee_delete_confirmation),
                        AppUtils.resolveStringId(R.string.bill_payee_delete_info),
                        AppUtils.resolveStringId(R.string.AlertButton_Yes), new DialogConfirmationEvent(),
                        AppUtils.resolveStringId(R.string.AlertButton_No), new DialogRejectionEvent());
                // A cancelled dialog sends no delete request.
                errorDialog.setCancelable(true);
                errorDialog.show(getFragmentManager(), this.getClass().getName());
                handled = true;
                break;
            }
        }

        // Other menu ids return false, so the host or other fragments may handle them.
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HAS_IN_FLIGHT_RULES_REQUEST, hasInFlightRulesRequest);
        // Stored under the same key that onActivityCreated reads when savedInstanceState is
        // present.
        outState.putParcelable("selected_payee", this.payee);
    }

    @Override
    public void onStart() {
        // Registration lasts until onStop, so onPaymentDetailsRequest and onConfirmationEvent fire
        // only while the fragment is started.
        AppUtils.getCacheInstance().register(this);
        super.onStart();

        // update all the necessary views to reflect the view model state
        showPayeeHeader(this.viewModel.getName(), this.viewModel.getPayeeAccountNumber());
        updateEBillStatus();
        showAutoPaymentStatus(this.viewModel.getBillPayStatusText());
        PayeeViewModel model = this.viewModel;
        // The address is null when either the payee or its address is missing. The phone falls
        // back to "", which keeps the phone row hidden.
        Address address = model.payee != null && model.payee.getAddress() != null ? model.payee.getAddress() : null;
        PayeeViewModel phoneModel = this.viewModel;
        showAddressAndPhone(address,
                phoneModel.payee != null && phoneModel.payee.getPhoneNumber() != null ? phoneModel.payee.getPhoneNumber() : "");

        // button clicks
        eBillButton.setOnClickListener(eBillClickListener);
        autoPaymentButton.setOnClickListener(autoPaymentClickListener);
        paymentViewAllLink.setOnClickListener(paymentHistoryClickListener);

        // The make-payment button is looked up on every start and not stored in a field.
        Button makePaymentButton = rootView.findViewById(R.id.Btn_Make_Payment);
        makePaymentButton.setOnClickListener(makePaymentClickListener);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the register call in onStart.
        AppUtils.getCacheInstance().unregister(this);
        // Clearing the flag means a rules failure recorded before the screen stopped can't open
        // the automatic payment screen later.
        this.autoPaymentPending = false;
        super.onStop();
    }
    //endregion

    //region rendering

    private void showPayeeHeader(String payeeName, String accountNumber) {
        // The name is set unchanged; only the account number is checked and masked.
        payeeNameText.setText(payeeName);

        // A null, empty or whitespace-only number hides the row. For example, "  " trims to empty,
        // so the row becomes GONE; any other value is shown masked.
        if (accountNumber != null && !TextUtils.isEmpty(accountNumber.trim())) {
            payeeAccountText.setText(AppUtils.maskAccountNumber(accountNumber));
            payeeAccountText.setVisibility(View.VISIBLE);
        } else {
            payeeAccountText.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the payee's e-bill status to a label and turns the e-bill button on or off.
     */
    private void updateEBillStatus() {
        PayeeViewModel model = this.viewModel;
        String statusText = "";
        // With no payee, the label stays the empty string set above.
        if (model.payee != null) {
            switch (model.payee.getEBillStatus()) {
                case ACTIVE:
                    statusText = AppUtils.resolveStringId(R.string.bill_pay_payee_status_on_text);
                    break;
                case ENROLLMENT_PENDING:
                    statusText = AppUtils.resolveStringId(R.string.bill_pay_payee_status_pending_text);
                    break;
                // Bills available, failed enrollment and pending or failed unenrollment all show
                // the "off" label.
                case BILLS_AVAILABLE:
                case UNENROLLMENT_FAILED:
                case UNENROLLMENT_PENDING:
                case ENROLLMENT_FAILED:
                    statusText = AppUtils.resolveStringId(R.string.bill_pay_payee_status_off_text);
                    break;
                case NOT_AVAILABLE:
                    statusText = AppUtils.resolveStringId(R.string.bill_pay_payee_status_not_available_text);
                    break;
                default:
                    statusText = AppUtils.resolveStringId(R.string.bill_pay_payee_status_off_text);
                    break;
            }
        }
        eBillStatusText.setText(statusText);
        // The icon is the same in every state; only the enabled state and alpha change.
        eBillButton.setImageResource(R.drawable.ebills);
        PayeeViewModel statusModel = this.viewModel;
        // A null payee counts as NOT_AVAILABLE here, so the button is disabled and drawn at half
        // alpha.
        if (Payee.EBillStatus.NOT_AVAILABLE ==
                (statusModel.payee != null ? statusModel.payee.getEBillStatus() : Payee.EBillStatus.NOT_AVAILABLE)) {
            eBillButton.setEnabled(false);
            eBillButton.setAlpha(0.5f);
        } else {
            eBillButton.setEnabled(true);
            eBillButton.setAlpha(1f);
        }
    }

    /**
     * A null or empty statusText means automatic payment is not available: the button is disabled
     * and the "not available" label is shown.
     */
    private void showAutoPaymentStatus(String statusText) {
        autoPaymentButton.setImageResource(R.drawable.auto_pay);
        // Checks to see if statusText is enabled/disabled or not available
        if (!TextUtils.isEmpty(statusText)) {
            autoPaymentButton.setEnabled(true);
            autoPaymentButton.setAlpha(1f);
            autoPaymentStatusText.setText(statusText);
        } else {
            autoPaymentButton.setEnabled(false);
            autoPaymentButton.setAlpha(0.5f);
            autoPaymentStatusText.setText(getString(R.string.bill_pay_payee_status_not_available_text));
        }

        // The pending flag is consumed on the first call after it is set. handleErrorMessage calls
        // this method with "" before it sets the flag, so that call does not open the screen, but
        // the next status update does.
        if(this.autoPaymentPending) {
            this.autoPaymentPending = false;
            openAutoPaymentScreen();
        }
    }

    /**
     * The in-flight flag stops a second rules request while one is outstanding. It is cleared when
     * the rules reply or error arrives.
     */
    private void requestPaymentRules() {
        if (!hasInFlightRulesRequest) {
            hasInFlightRulesRequest = true;
            sendRequest(new BillPayPaymentRulesInfoObj(this.payee.getPayeeId()));
        }
    }

    /**
     * Rebuilds both contact rows and the separator from the given address and phone.
     */
    private void showAddressAndPhone(Address address, String phone) {
        //reset both fields
        addressLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);

        // The address appears only when it formats to non-empty text and the payee type matches
        // UNMANAGED, compared ignoring case.
        String formattedAddress = AppUtils.formatAddress(address);
        if (!TextUtils.isEmpty(formattedAddress) && Payee.PayeeType.UNMANAGED.toString().equalsIgnoreCase(this.payee.getPayeeType())) {
            setStatusIcon(addressIcon,
                    R.drawable.location_icon,
                    AppUtils.resolveStringId(
                                        R.string.bill_pay_payee_details_payee_address));

            ((TextView)addressLayout.findViewById(R.id.address_label)).setText(R.string.bill_pay_payee_details_payee_address);
            // Because addressLayout has this id, the lookup returns addressLayout itself, which
            // makes the whole row open the map.
            addressText.setText(formattedAddress);
            addressLayout.findViewById(R.id.payee_details_address_layout).setOnClickListener(addressClickListener);
            // This call replaces the tint that setStatusIcon just applied.
            addressIcon.setColorFilter(getContext().getResources().getColor(R.color.button_color));
            addressLayout.setVisibility(View.VISIBLE);

            // The separator is shown if either row is shown.
            separatorView.setVisibility(View.VISIBLE);
        }

        phoneText = phoneLayout.findViewById(R.id.phone_value);
        if(!TextUtils.isEmpty(phone)) {
            setStatusIcon(phoneIcon,
                    R.drawable.call_icon,
                    AppUtils.resolveStringId(
                            R.string.bill_pay_payee_details_payee_phone_number));

            ((TextView)phoneLayout.findViewById(R.id.phone_label)).setText(R.string.bill_pay_payee_details_payee_phone_number);
            // The number shown is formatted from this.payee; the phone argument only decides
            // whether the row appears.
            String formattedPhone = AppUtils.formatPhoneNumber(this.payee.getPhoneNumber());
            phoneText.setText(formattedPhone);

            phoneIcon.setColorFilter(getContext().getResources().getColor(R.color.button_color));
            separatorView.setVisibility(View.VISIBLE);

            phoneLayout.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region event handlers
    private final View.OnClickListener eBillClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Intent i;
            // ACTIVE or ENROLLMENT_PENDING opens e-bill management (request 108). BILLS_AVAILABLE
            // or ENROLLMENT_FAILED opens enrollment (request 1). Any other status, including the
            // unenrollment states, does nothing on click.
            if (Payee.EBillStatus.ACTIVE == BillPayPayeeOptionsFragment.this.payee.getEBillStatus() ||
                    Payee.EBillStatus.ENROLLMENT_PENDING == BillPayPayeeOptionsFragment.this.payee.getEBillStatus()) {
                i = new Intent(getHostContext(), BillPayManageEBillActivity.class);
                i.putExtra("PAYEE_ID", BillPayPayeeOptionsFragment.this.payee.getPayeeId());
                i.putExtra("PAYEE_DISPLAY_NAME", BillPayPayeeOptionsFragment.this.payee.getPayeeName());
                startActivityForResult(i, 108);
            }else if (BillPayPayeeOptionsFragment.this.payee.getEBillStatus() == Payee.EBillStatus.BILLS_AVAILABLE
                    || BillPayPayeeOptionsFragment.this.payee.getEBillStatus() == Payee.EBillStatus.ENROLLMENT_FAILED) {
                i = new Intent(getHostContext(), BillPayEBillEnrollmentActivity.class);
                // add the payee info
                i.putExtra("PAYEE_ID", BillPayPayeeOptionsFragment.this.payee.getPayeeId());
                i.putExtra("PAYEE_DISPLAY_NAME", BillPayPayeeOptionsFragment.this.payee.getPayeeName());
                // Request code 1 is handled in onActivityResult, which clears payment state and
                // refreshes the payee when the result is OK.
                startActivityForResult(i, 1);
            }
        }
    };
    private final View.OnClickListener autoPaymentClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Shared with the pending-flag path in showAutoPaymentStatus, so a tap and a retried
            // failure take the same route.
            openAutoPaymentScreen();
        }
    };
    private final View.OnClickListener paymentHistoryClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Opens the full history by payee id and name; no result is expected back.
            Intent intent = new Intent(getActivity(), BillPayPayeeHistoryActivity.class);
            intent.putExtra("PAYEE_DISPLAY_NAME", payee.getPayeeName());
            intent.putExtra("PAYEE_ID", payee.getPayeeId());
            startActivity(intent);
        }
    };

    private final View.OnClickListener makePaymentClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Nothing happens if there is no launch intent.
            Intent i = getLaunchIntent();
            if (i != null) {
                Intent p = new Intent(getHostContext(), BillPayActivity.class);

                // The from_add_payee marker is passed on only when the launch intent carries it as
                // true.
                if (i.getBooleanExtra("from_add_payee",false)) {
                    p.putExtra("from_add_payee", true);
                }
                p.putExtra("payeeId",payee.getPayeeId());
                p.putExtra("MAKE_A_PAYMENT_KEY",true);
                // CLEAR_TOP returns to an existing BillPayActivity and removes the screens above
                // it; this screen also finishes itself.
                p.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(p);
                finishScreen();
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Retry only proceeds when there is a payee id. It shows the loading state first, and
            // requestPaymentHistory shows it again before sending.
            if (!TextUtils.isEmpty(payee.getPayeeId())) {
                showHistoryState(historyLoadingView);
                requestPaymentHistory();
            }
        }
    };

    private View.OnClickListener addressClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!TextUtils.isEmpty(addressText.getText())) {
                // Builds a geo query with the address encoded and spaces left as they are. For
                // example, "12 Main St, Town" becomes "geo:0,0?q=12 Main St%2C Town".
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + Uri.encode(addressText.getText().toString(), " ")));
                startActivity(intent);
            }
        }
    };

    @Subscribe
    public void onPaymentDetailsRequest(PaymentDetailsRequestEvent requestEvent) {
        String paymentId = requestEvent.paymentId;
        if(!TextUtils.isEmpty(paymentId)) {
            // track clicks on payment details
            Analytics.track(TrackingEvent.TRACK_PAYEE_PAYMENT_HISTORY_DETAILS);

            BillPayPayeeHistoryDataContainer dataContainer = FeatureFlags.getPayeeHistoryDataContainer();
            if (dataContainer != null) {
                Payment myPayment = dataContainer.findPaymentById(paymentId);
                Intent i = new Intent(getActivity(), BillPayPaymentDetailsActivity.class);
                i.putExtra("PAYMENT", myPayment);
                startActivity(i);
            }
            // The slide transition is applied whenever the id is non-empty, even if no cached
            // container was found and no screen started.
            getActivity().overridePendingTransition(R.anim.activity_right_slide_in, R.anim.activity_right_slide_out);
        }
    }

    /**
     * Closes the screen after the error dialog when fetching the biller info fails.
     */
    private final class DismissOnErrorListener implements ErrorDialog.ErrorDialogListener {
        private final int targetAction;

        DismissOnErrorListener() {
            // targetAction is always BILLER_INFO_REQUEST, so every error type reaching onError
            // finishes the screen.
            this.targetAction = BILLER_INFO_REQUEST;
        }

        @Override
        public final void onError(ErrorResult.ErrorType errorType) {
            switch (targetAction) {
                case BILLER_INFO_REQUEST:
                    finishScreen();
                    break;
            }
        }
    }
    //endregion

    //region BaseFragment
    @Override
    public final void handleMessage(Message msg) {
        // The progress indicator is hidden for every message before any routing.
        hideProgress();
        switch (msg.arg1) {
            case BANKING_SERVICE_RESPONSE:
                switch (msg.arg2) {
                    case BILLER_HISTORY_REQUEST:
                        // The reply is read from the cache and shown only if it belongs to this
                        // payee, so a late reply for another payee is ignored.
                        BillPayPayeeHistoryDataContainer historyContext = FeatureFlags.getPayeeHistoryDataContainer();
                        if (historyContext != null &&
                                this.payee.getPayeeId().equals(historyContext.getPayeeId())) {
                            List<PayeeHistoryItem> items = FeatureFlags.toHistoryItems(historyContext);
                            showPaymentHistory(items);
                        }
                        break;
                    case PAYMENT_RULES_REQUEST:
                        {
                            // cache request no longer running; can have another request
                            this.hasInFlightRulesRequest = false;

                            // check feature flags again for views and execute the request
                            if(FeatureFlags.usesPaymentRules() && !this.viewModel.isPayeeEnrolledInBillPay()) {
                               // The flag was cleared just before, so this sends a new rules
                               // request while the payee is still not enrolled and the flag is on.
                               requestPaymentRules();
                            } else {
                                // just update status
                                showAutoPaymentStatus(this.viewModel.getBillPayStatusText());
                            }
                        }
                        break;
                    case BILLER_INFO_REQUEST:
                        {
                            // The refreshed payee is read from the payee data container filled by
                            // the reply. The view model is rebuilt before any status is drawn from
                            // it.
                            this.payee = FeatureFlags.getPayeeDataContainer().getPayee();
                            this.viewModel = new PayeeViewModel(this.payee);

                            // let view model decide what data to show
                            updateEBillStatus();

                            // request payment rules or refresh status
                            if (FeatureFlags.usesPaymentRules() && !this.viewModel.isPayeeEnrolledInBillPay()) {
                                // Same choice as on creation: fetch rules for an unenrolled payee,
                                // otherwise redraw the status.
                                requestPaymentRules();
                            } else {
                                showAutoPaymentStatus(this.viewModel.getBillPayStatusText());
                            }

                            // cache the changes
                            FeatureFlags.cachePayee(this.payee);
                        }
                        break;
                    case PAYEE_DELETE:
                        Analytics.track(AnalyticsEvent.DELETE_PAYEE);
                        // The id is read before clearPayee and resetPayeeState run, so it is still
                        // available for the result intent below.
                        String deleted = FeatureFlags.getPayeeDataContainer().getPayee().getPayeeId();
                        FeatureFlags.clearPayee(deleted);
                        FeatureFlags.resetPayeeState();

                        // invalidate previously cached payees
                        AppSession.getInstance().remove(BillPayPayeeDataContainer.class.getName());

                        // Like make-payment, this returns to BillPayActivity with the deleted id
                        // and a delete marker, then closes.
                        Intent intent = getLaunchIntent();
                        if(intent != null){
                            Intent p = new Intent(getHostContext(), BillPayActivity.class);
                            if(intent.getBooleanExtra("from_add_payee",false)) {
                                p.putExtra("from_add_payee", true);
                            }
                            p.putExtra("payeeId",deleted);
                            p.putExtra("DELETE_PAYEE_KEY",true);
                            p.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(p);
                            finishScreen();
                        }
                        break;
                }
                break;
            default: // handle generic OEL and FI messages
                // Replies that are not banking service responses go to the BaseFragment handler.
                super.handleMessage(msg);
        }
    }

    @Override
    public final void handleErrorMessage(final Message msg) {
        hideProgress();

        // The stored error is looked up by request id (msg.arg2), and the category comes from
        // msg.arg1.
        ErrorDataContainer errorDataContainer = AppSession.getInstance().getError(msg.arg2);
        ErrorResult result = ErrorHandlerFactory.getHandler(ServiceErrorHandler.class)
                .handle(MessageHandler.ErrorCategory.fromCode(msg.arg1), errorDataContainer);
        ErrorDialog dialog;
        // A session timeout replaces any per-request handling.
        if (ErrorResult.ErrorType.SESSION_TIMEOUT == result.type) {
            onSessionTimedOut();
        } else {
            if (msg.arg2 == BILLER_INFO_REQUEST) {
                // dismiss screen on error in this case
                dialog = ErrorDialog.newInstance(result, new DismissOnErrorListener());
                dialog.show(this.getActivity().getSupportFragmentManager(), ErrorDialog.class.getSimpleName());
            } else if (msg.arg2 == BILLER_HISTORY_REQUEST) {
                // A failed history load shows the retry layout instead of a dialog.
                showHistoryState(historyErrorLayout);
            } else if(msg.arg2 == PAYMENT_RULES_REQUEST) {
                // mark request no longer running
                this.hasInFlightRulesRequest = false;
                // This runs only when nothing is pending yet. It drops any cached rules, marks the
                // status as not available, and then sets the flag so the next status update opens
                // the automatic payment screen.
                if(!this.autoPaymentPending) {
                    AppSession.getInstance().remove(PaymentRulesDataContainer.class.getName());

                    // open the automatic payment screen on the next status update
                    showAutoPaymentStatus("");
                    this.autoPaymentPending = true;
                }
            } else {
                // Any other request error gets a plain dialog with no listener.
                dialog = ErrorDialog.newInstance(result, null);
                dialog.show(this.getActivity().getSupportFragmentManager(), ErrorDialog.class.getSimpleName());
            }
        }
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event){
        // Back and Home finish the screen and return false. All other keys go to the superclass.
        boolean back = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            finishScreen();

            Intent i = getLaunchIntent();
            if (i != null) {
                // A screen reached from add-payee returns to BillPayActivity with the marker,
                // instead of just closing.
                if (i.getBooleanExtra("from_add_payee", false)) {
                    Intent p = new Intent(getHostContext(), BillPayActivity.class);
                    p.putExtra("from_add_payee", true);
                    p.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(p);
                }
            }
        }else{
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }
    //endregion

    private void setStatusIcon(ImageView imageView, int resId, String contentDescription) {
        // Sets the icon, a colour tint in SRC_ATOP mode and an accessibility description.
        imageView.setImageResource(resId);
        imageView.setColorFilter(    ContextCompat.getColor(getActivity(), R.color.FI_Color ), android.graphics.PorterDuff.Mode.SRC_ATOP);
        imageView.setContentDescription(contentDescription);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 1 is e-bill enrollment, 100 is automatic payment, 102 is scheduled
        // automatic payment, 108 is e-bill management and 113 is edit payee.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    FeatureFlags.clearPaymentState();
                    requestPayeeRefresh();
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // When the automatic payment screen returns an updated payee, it is adopted
                    // and cached. Without one, a refresh from the server is requested.
                    Payee payee = data.getParcelableExtra("KEY_UPDATED_PAYEE");
                    if(payee == null) {
                        requestPayeeRefresh();
                    } else {
                        this.payee = payee;
                        this.viewModel = new PayeeViewModel(this.payee);
                        FeatureFlags.cachePayee(this.payee);
                    }
                    FeatureFlags.resetPayeeState();
                    FeatureFlags.clearPaymentState();
                }
                break;
            case 102:
                    if(resultCode == Activity.RESULT_OK){
                        FeatureFlags.clearPaymentState();
                    }
                break;
            case 108:
                // Deactivation is passed up to the calling activity with the payee id and e-bill
                // id, and the screen closes.
                if(EBILL_DEACTIVATED_RESULT_CODE == resultCode){
                    Intent mIntent = new Intent();
                    mIntent.putExtra("payeeId", payee.getPayeeId());
                    mIntent.putExtra(EBILL_REQUEST_KEY, data.getStringExtra(EBILL_REQUEST_KEY));
                    this.getActivity().setResult(EBILL_DEACTIVATED_RESULT_CODE,mIntent);
                    finishScreen();
                }else if(107 == resultCode){
                    requestPayeeRefresh();
                }else{
                    // For any other result, the cached payee is adopted only if its id matches
                    // this payee, compared ignoring case.
                    BillPayPayeeDataContainer cachedPayee = FeatureFlags.getPayeeDataContainer();
                    if(cachedPayee != null){
                        Payee freshPayee = cachedPayee.getPayee();
                        if(freshPayee != null && this.payee.getPayeeId().equalsIgnoreCase(freshPayee.getPayeeId())){
                            this.payee = freshPayee;
                            this.viewModel = new PayeeViewModel(this.payee);
                        }
                    }
                }
                break;
            case 113:
                // Done with Edit payee screen.
                if(resultCode == Activity.RESULT_OK) {
                    // The view model is rebuilt only when the edit screen returns the edited
                    // payee. Otherwise the current payee is used for the message.
                    if (data.hasExtra("editing_payee")) {
                        this.payee = data.getParcelableExtra("editing_payee");
                        this.viewModel = new PayeeViewModel(this.payee);
                    }
                    // The message combines the payee name and the masked account number, separated
                    // by a space.
                    final String message = AppUtils.getString2(R.string.bill_pay_payee_updated, new Object[]{(this.payee.getPayeeName() + " " + AppUtils.maskAccountNumber(this.payee.getPayeeAccNumber()))});
                    Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                    showPayeeHeader(this.payee.getPayeeName(), this.payee.getPayeeAccNumber());
                    showAddressAndPhone(this.payee.getAddress(), this.payee.getPhoneNumber());
                    // After the local update, a server refresh follows, and its reply is handled
                    // under BILLER_INFO_REQUEST.
                    requestPayeeRefresh();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    //region loading
    private void requestPayeeRefresh() {
        // issue a new request
        if(this.payee != null) {
            // Does nothing when no payee is set. The reply is routed by BILLER_INFO_REQUEST in
            // handleMessage and handleErrorMessage.
            sendRequest(new BillPayPayeeInfoObj(BILLER_INFO_REQUEST, 2, this.payee.getPayeeId()));
        }
    }

    private void requestPaymentHistory() {
        // When skipHistoryRequest is set, no request is sent and the history section keeps its
        // current state.
        if(!this.skipHistoryRequest) {
            BillPayPayeePaymentHistoryInfoObj obj = new BillPayPayeePaymentHistoryInfoObj();
            obj.setPriority(1);
            obj.setPayeeId(this.payee.getPayeeId());

            // The loading state is shown before sending, and is replaced by the list, the empty
            // layout or the error layout when the outcome arrives.
            showHistoryState(historyLoadingView);
            sendRequest(obj, true);
        }
    }

    /**
     * Hides all four history states and the view-all link, then shows the given view. Passing null
     * leaves all of them hidden.
     */
    private void showHistoryState(View state) {
        this.historyLoadingView.setVisibility(View.GONE);
        this.noHistoryLayout.setVisibility(View.GONE);
        this.historyErrorLayout.setVisibility(View.GONE);
        this.historyList.setVisibility(View.GONE);
        this.paymentViewAllLink.setVisibility(View.GONE);
        if(state != null) {
            state.setVisibility(View.VISIBLE);
        }
        if (this.historyErrorLayout != null) {
            // The retry icon is tinted and wired again on every call, so it works whenever the
            // error layout is shown.
            ImageView historyRetryImage = this.historyErrorLayout.findViewById(R.id.payment_try_again_icon);
            historyRetryImage.setColorFilter(getContext().getResources().getColor(R.color.button_color));
            historyRetryImage.setOnClickListener(retryClickListener);
        }
    }

    private void showPaymentHistory(List<PayeeHistoryItem> items) {
        // An empty list shows the "no history" layout.
        if(items.isEmpty()){
            showHistoryState(noHistoryLayout);
        }else{
            // show last 3 payments only, so always clear the state
            showHistoryState(null);

            this.historyList.setVisibility(View.VISIBLE);
            // For example, 5 items are cut to the first 3 and the link appears; with 3 items, all
            // are shown and the link stays hidden by the earlier reset.
            if (items.size() > PAYMENT_HISTORY_COUNT) {
                items = items.subList(0, PAYMENT_HISTORY_COUNT);
                this.paymentViewAllLink.setVisibility(View.VISIBLE);
            }

            // A new adapter and layout manager are set on every call.
            PaymentHistoryAdapter historyAdapter = new PaymentHistoryAdapter(this.getActivity(), items);
            historyList.setAdapter(historyAdapter);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            historyList.setLayoutManager(mLayoutManager);
        }
    }

    private void openAutoPaymentScreen() {
        Intent intent;
        // With payment rules on: if the rules container is not loaded, rules are requested; if it
        // is loaded but has no rules, the setup screen opens; if it has rules, the scheduled
        // screen opens with request 102.
        if (FeatureFlags.usesPaymentRules()) {
            PaymentRulesDataContainer rulesDataContainer = FeatureFlags.getPaymentRulesContainer();
            boolean paymentRulesExists = rulesDataContainer != null && !rulesDataContainer.getPaymentRules().isEmpty();

            if (!paymentRulesExists) {
                if (rulesDataContainer != null) {
                    intent = new Intent(this.getActivity(), BillPayAutomaticPaymentActivity.class);
                    intent.putExtra("selected_payee", this.payee);
                    startActivity(intent);
                } else {
                    // Only the request is sent here. Its reply in handleMessage updates the status
                    // and opens no screen.
                    requestPaymentRules();
                }
            } else {
                intent = new Intent(this.getHostContext(), ScheduledAutomaticPaymentActivity.class);
                intent.putExtra("selected_payee", this.payee);
                startActivityForResult(intent, 102);
            }
        } else {
            // Without payment rules, an existing rule for this payee is passed so that the screen
            // opens in edit mode. Its result returns as request 100.
            PaymentRule paymentRule = FeatureFlags.getPaymentRule(this.payee);
            intent = new Intent(this.getActivity(), BillPayAutomaticPaymentActivity.class);
            intent.putExtra("selected_payee", this.payee);
            if (paymentRule != null) {
                // exists so edit by default
                intent.putExtra("KEY_PAYMENT_RULE", paymentRule);
            }
            startActivityForResult(intent, 100);
        }
    }

    @Subscribe
    public void onConfirmationEvent(DialogConfirmationEvent event) {
        // Called when the user confirms the delete dialog opened from the options menu.
        hideProgress();
        if(payee != null) {
            // The PAYEE_DELETE id sends the reply to the delete case in handleMessage, which
            // clears the cached payee and returns to BillPayActivity.
            sendRequest(new BillPayPayeeInfoObj(PAYEE_DELETE, 3, payee.getPayeeId()));
        }
    }
    //endregion
}
