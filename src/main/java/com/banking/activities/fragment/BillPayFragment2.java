/*
 * Drives the bill payment form hosted by BillPayActivity, extending the shared BillPayFragment
 * form with unpaid-eBill handling, a choice between the standard option and expedited delivery
 * options, and a confirmation dialog that submits the payment. Control moves through requests sent
 * with sendRequest and answered in handleMessage or handleErrorMessage by their arg2 code, through
 * bottom sheets whose kind is kept in bottomSheetType so they can be rebuilt, and through
 * activities started for a result and finished in onActivityResult. The chosen delivery method is
 * held only as the label string paymentType, which parseDeliveryMethod turns back into a
 * DeliveryMethodType wherever the dialog, submission, restore or analytics need it. Cached payees,
 * eBills, expedited options and check addresses are read from and written to FeatureFlags, while
 * pending-request flags and the chosen dates and fee go into the instance state bundle.
 */
package com.banking.activities.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.BillPayActivity;
import com.banking.activities.BillPayConfirmationActivity;
import com.banking.activities.BillPayExpeditedCheckPaymentAddressActivity;
import com.banking.activities.BillPayManageEBillActivity;
import com.banking.adapters.DeliveryMethodAdapter;
import com.banking.adapters.EBillAdapter;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.billpay.delivery.DeliveryMethodType;
import com.banking.components.BannerLayout;
import com.banking.components.BottomSheetDialogBuilder;
import com.banking.model.JSON.userConfiguration.BillPayConfiguration;
import com.banking.model.beans.ExpeditedCheckPaymentAddress;
import com.banking.model.datacontainer.BillPayPayeeDataContainer;
import com.banking.model.datacontainer.BusinessDate.BusinessDate;
import com.banking.model.datacontainer.EBillsDataContainer;
import com.banking.model.datacontainer.billpay.BillQuery;
import com.banking.model.datacontainer.billpay.StandardPaymentOption;
import com.banking.model.datacontainer.common.Address;
import com.banking.model.datacontainer.eBill.EBill;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.model.request.beans.BillPayEBillInfoObj;
import com.banking.model.request.beans.BillPayExpeditedOptionsInfoObj;
import com.banking.model.request.beans.BillPayPayeeInfoObj;
import com.banking.model.request.beans.SchedulePaymentInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.BillPayPreferences;
import com.banking.utils.ContextUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.EBillViewModel;
import com.banking.viewmodel.EBillViewModel2;
import com.banking.viewmodel.PaymentOptionsViewModel;
import com.banking.viewmodel.StandardPaymentItem;
import com.banking.viewmodel.UnpaidBillsViewModel;
import com.banking.viewmodel.item.BillPayItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself with a BillPayActivity host in two roles, eBill listener and payee listener, so
 * the host's payee callbacks land in onPayeeChanged, onPayeeRefreshRequested and onPayeeSelected;
 * much of the state it works on (selectedPayee, eBill, eBillPayment, amountEntry, businessDate,
 * bottomSheetType, dateSelected) is inherited from the base form rather than declared here.
 */
public class BillPayFragment2 extends BillPayFragment implements BillPayActivity.EBillListener,
        BillPayActivity.PayeeListener {

// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ INSTANCE CONTROL ATTRIBUTES ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    /**
     * The view model associated with this fragment.
     */
    private UnpaidBillsViewModel viewModel = new UnpaidBillsViewModel(FeatureFlags
            .getBillPayContainer());
    /**
     * User interface elements.
     */
    private TextView deliveryFeesLabel;
    /**
     * deliveryFeesLabel and paymentOptionIcon are shown together with the fee text in
     * setDeliveryDetails and hidden together by applyBusinessDate and clearDateFields; both are
     * assigned in bindViews, which must run before any of those methods.
     */
    private ImageView paymentOptionIcon;
    /**
     * The banner's visibility doubles as state: the 1083 reply refreshes its message only when it
     * is already VISIBLE, and getMinimumAmount and buildAmountOptions are the only methods here
     * that change it.
     */
    private BannerLayout bannerLayout;
    /**
     * Request state.
     */
    private boolean unpaidBillsRequested = false;
    /**
     * ebillRequested survives recreation through the bundle. unpaidBillsRequested is not restored,
     * since a reply pending before recreation answers the old instance, so onResume sends 1085
     * again. ebillRequested is cleared only by a successful 1079 response; a 1079 error leaves it
     * set, so the per-payee eBill request is made at most once.
     */
    private final String unpaidBillsRequestStateKey = "UNPAID_BILLS_REQUEST_STATE";
    /**
     * Set when setPayee sends the payee-filtered 1079 eBill query and checked there first, so
     * repeated setPayee calls for an ACTIVE eBill payee with no loaded or cached bill do not
     * resend it.
     */
    private boolean ebillRequested = false;
    /**
     * These keys and the string keys written in onSaveInstanceState must match the ones read in
     * restoreState; renaming only one side makes restore fall back to its defaults of empty
     * strings and false.
     */
    private final String ebillRequestStateKey = "EBILL_REQUEST_STATE";
    /**
     * State attributes.
     */
    private String paymentType;
    /**
     * paymentType, declared above, stores the chosen delivery method as its display label rather
     * than as an enum, and parseDeliveryMethod converts it each time it is used; an empty value
     * parses to UNKNOWN. paymentFeeSelected holds the fee text of the chosen option and feeds both
     * the confirmation dialog and the confirmation screen.
     */
    private String paymentFeeSelected;
    /**
     * Payment and delivery dates of the chosen expedited option, kept as text;
     * getDeliveryDateForModel picks one of them by payment model, and the confirm listener parses
     * expeditedPaymentDate with the pattern MMM dd, yyyy.
     */
    private String expeditedPaymentDate;
    private String expeditedDeliveryDate;

// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ LIFECYCLE ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound before restoreState runs, because restoring calls applySelectedDate,
        // which can reach setDeliveryDetails and touch deliveryFeesLabel and paymentOptionIcon.
        bindViews(rootView);
        // Data can be restored here.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            // Data will be refreshed otherwise.
        } else {
            // A fresh start selects the default funding account instead of restoring anything.
            selectDefaultAccount();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // A field that is still null is written as null; restoreState reads it back with getString
        // and an empty default, which Bundle also returns for a stored null, so restored fields
        // are never null.
        state.putString("EXTRA_EXPEDITED_BILL_PAYMENT_DATE", expeditedPaymentDate);
        state.putString("EXTRA_EXPEDITED_BILL_PAYMENT_DELIVERY_DATE",
                expeditedDeliveryDate);
        state.putString("bill_pay_payment_fee_selected", paymentFeeSelected);
        state.putString("bill_pay_payment_type", paymentType);
        // Requests in progress
        state.putBoolean(unpaidBillsRequestStateKey, unpaidBillsRequested);
        state.putBoolean(ebillRequestStateKey, ebillRequested);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts choose the addListener overload for each interface, so the same instance is
        // registered twice, once per role; a host that is not a BillPayActivity gets no
        // registration.
        if (activity instanceof BillPayActivity) {
            // Register to listen for specific payee updates.
            ((BillPayActivity) activity).addListener((BillPayActivity.PayeeListener) this);
            // Register to listen for eBill updates.
            ((BillPayActivity) activity).addListener((BillPayActivity.EBillListener) this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both roles registered in onAttach are removed here; the unregister calls take no
        // argument.
        if (getActivity() instanceof BillPayActivity) {
            ((BillPayActivity) getActivity()).unregisterPayeeListener();
            ((BillPayActivity) getActivity()).unregisterEBillListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Request unpaid eBills if needed and enabled.
        if (FeatureFlags.isBillPayEnabled()) {
            // Nothing here runs when bill pay is disabled. Unpaid bills count as missing when the
            // view model marks them invalid or holds an empty list; then the banner is hidden and,
            // unless one is already pending, a single unfiltered eBill query (null payee id, so no
            // payee filter) is sent with code 1085. Both the 1085 reply and the 1085 error clear
            // unpaidBillsRequested, so a later resume can ask again.
            if (viewModel.unpaidBills.isInvalid() || viewModel.unpaidBills.geteBills().isEmpty()) {
                // Hide the banner until unpaid bills are available.
                buildAmountOptions();
                if (!unpaidBillsRequested) {
                    BillPayEBillInfoObj request = new BillPayEBillInfoObj(1085,
                            buildBillQuery(null));
                    request.setPriority(1);
                    sendRequest(request, true);
                    unpaidBillsRequested = true;
                }
            } else {
                // Show the banner for the available unpaid bills.
                getMinimumAmount();
            }
        }
    }

// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ UI UPDATES ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    /**
     * Sets up presentation of the delivery method and date used if a Business Date is available.
     */
    @Override
    protected final void applyBusinessDate(BusinessDate businessDate) {
        // Resets the form to the standard option: the fee label and icon are hidden and
        // paymentType becomes the standard option's delivery method text, which
        // parseDeliveryMethod later compares with the delivery method of a freshly built standard
        // option. Memo visibility here follows the payee's own delivery method, whereas
        // setDeliveryDetails uses the chosen one.
        super.applyBusinessDate(businessDate);
        deliveryFeesLabel.setVisibility(View.GONE);
        paymentOptionIcon.setVisibility(View.GONE);
        // Default to standard electronic
        paymentType = getStandardPaymentOption().getDeliveryMethod();
        // Determine if the memo should be displayed for the selected payee.
        if (selectedPayee != null) {
            updateMemoVisibility(selectedPayee.getDeliveryMethod());
        }
    }

    /**
     * Sets the specific delivery details based on the options provided.
     *
     * @param deliveryDate   The delivery date.
     * @param deliveryFees   The fee for this delivery method.
     * @param deliveryMethod The delivery method type.
     */
    protected final void setDeliveryDetails(String deliveryDate, String deliveryFees,
            String deliveryMethod) {
        // Called from the delivery sheet for expedited electronic, from applySelectedDate on
        // restore and from the overnight address result; deliveryDate is the text picked by
        // getDeliveryDateForModel. It also turns eBill mode off and stores deliveryMethod as
        // paymentType, so later parsing sees the chosen option.
        dateValueView.setText(deliveryDate);
        // By default fees are hidden
        dateInformationView.setVisibility(View.GONE);
        // An empty fee leaves paymentFeeSelected unchanged and the fee text hidden; a non-empty
        // fee is stored and shown along with its label and icon.
        if (!TextUtils.isEmpty(deliveryFees)) {
            paymentFeeSelected = deliveryFees;
            dateInformationView.setText(deliveryFees);
            deliveryFeesLabel.setVisibility(View.VISIBLE);
            dateInformationView.setVisibility(View.VISIBLE);
            paymentOptionIcon.setVisibility(View.VISIBLE);
        }
        // Need to convert into one of the known delivery methods.
        Payee.DeliveryMethod method = Payee.DeliveryMethod.UNKNOWN;
        // parseDeliveryMethod only returns UNKNOWN, STANDARD_ELECTRONIC, EXPEDITED_ELECTRONIC or
        // OVERNIGHT_CHECK, so only those outcomes arise in this mapping; UNKNOWN leaves method as
        // Payee.DeliveryMethod.UNKNOWN for the memo check.
        DeliveryMethodType type = parseDeliveryMethod(deliveryMethod);
        switch (type) {
            case UNKNOWN:
                break;
            case STANDARD_ELECTRONIC:
                method = Payee.DeliveryMethod.STANDARD_ELECTRONIC;
                break;
            case DIRECT_CHECK:
                method = Payee.DeliveryMethod.DIRECT_CHECK;
                break;
            case EXPEDITED_ELECTRONIC:
                method = Payee.DeliveryMethod.EXPEDITED_ELECTRONIC;
                break;
            case OVERNIGHT_CHECK:
                method = Payee.DeliveryMethod.OVERNIGHT_CHECK;
                break;
            case TRUST_CHECK:
                method = Payee.DeliveryMethod.TRUST_CHECK;
                break;
            case CARD:
                method = Payee.DeliveryMethod.CARD;
                break;
            case REMITTANCE_DIRECT_CHECK:
                method = Payee.DeliveryMethod.REMITTANCE_DIRECT_CHECK;
                break;
            case REMITTANCE_TRUST_CHECK:
                method = Payee.DeliveryMethod.REMITTANCE_TRUST_CHECK;
                break;
        }
        // Determine if the memo should be displayed.
        updateMemoVisibility(method);
        // Clear any eBill usage if applicable
        eBillPayment = false;
        // Preserve the payment type
        paymentType = deliveryMethod;
    }

    /**
     * @return The standard payment option.
     */
    private StandardPaymentOption getStandardPaymentOption() {
        // Built anew on every call from the localized standard label and the business date derived
        // from the inherited businessDate value, so parseDeliveryMethod, applyBusinessDate and the
        // delivery sheet each see the business date current at call time.
        String contentDescription = AppUtils.resolveStringId
                (R.string.bill_pay_payment_details_delivery_method_standard_label);
        return new StandardPaymentOption(contentDescription, BillPayPreferences
                .getBusinessDate(businessDate));
    }

    /**
     * Invokes a request for expedited options for the provided payee id.
     *
     * @param payeeId The payee id.
     */
    private void requestExpeditedOptions(String payeeId) {
        // Clear any previous options
        if (!TextUtils.isEmpty(payeeId)) {
            // Only a non-empty payee id sends the 1090 request, and the cached expedited options
            // are cleared before it goes out; a 1090 error is handled in handleErrorMessage.
            FeatureFlags.clearExpeditedOptions();
            BillPayExpeditedOptionsInfoObj request = new BillPayExpeditedOptionsInfoObj
                    (1090, payeeId);
            request.setPriority(1);
            sendRequest(request);
        }
    }

    /**
     * Builds the query for eBills.
     *
     * @param payeeId The payee id used to query eBills for a specific payee.
     * @return The bill query instance.
     */
    private BillQuery buildBillQuery(String payeeId) {
        BillQuery query = new BillQuery();
        // Filter
        BillQuery.Filter filter = new BillQuery.Filter();
        // The argument only decides whether a payee filter is added; the id put into the filter is
        // read from selectedPayee, so a caller passing an id needs selectedPayee set to that same
        // payee, as setPayee has. A null or empty argument, as in onResume, gives a filter with no
        // payee ids.
        if (!TextUtils.isEmpty(payeeId)) {
            List<BillQuery.Filter.Id> payeeIds = new ArrayList<>();
            BillQuery.Filter.Id idQuery = new BillQuery.Filter.Id(selectedPayee.getPayeeId());
            payeeIds.add(idQuery);
            filter.setPayeeIds(payeeIds);
        }
        // Set filters
        query.setFilter(filter);
        return query;
    }

    /**
     * Shows the unpaid bills banner if there are any unpaid bills, hides it otherwise.
     */
    private void getMinimumAmount() {
        // Shows the banner with the view model's message when at least one unpaid bill is counted;
        // a count of zero falls through to buildAmountOptions, which hides it.
        boolean anyUnpaidBills = viewModel.getUnpaidBillCount() > 0;
        // Prompt if available
        if (anyUnpaidBills) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.setBannerMessage(viewModel.getUnpaidBillsMessage());
        } else {
            buildAmountOptions();
        }
    }

    /**
     * Hides the unpaid bills banner.
     */
    private void buildAmountOptions() {
        // Called from onResume while bills are missing and from getMinimumAmount when the count is
        // zero.
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the payee and eBill visibility if applicable.
     *
     * @param payee The payee.
     */
    @Override
    protected final void setPayee(Payee payee) {
        // A null payee is ignored completely, leaving the previous payee and its eBill state in
        // place.
        if (payee == null) {
            return;
        }
        super.setPayee(payee);
        // eBill state is reset before the lookup so a bill of the previous payee never carries
        // over; amountEntry stays hidden until something shows it again, for example an amount
        // option chosen through createItemClickListener.
        resetEBillState();
        // Only payees with an ACTIVE eBill status look for a bill, trying three sources in order:
        // unpaid bills already loaded into viewModel, then the per-payee eBill cache in
        // FeatureFlags, then a one-time 1079 request. Once unpaid bills are loaded, a payee with
        // no bill among them gets none, and neither the cache nor the request is tried.
        if (payee.getEBillStatus() == Payee.EBillStatus.ACTIVE) {
            // Use the unpaid bills if they are already loaded.
            boolean anyUnpaidBills = (viewModel != null && !viewModel.unpaidBills.geteBills()
                    .isEmpty());
            if (anyUnpaidBills) {
                // Retrieve it for this specific payee
                if (viewModel.findBillByPayeeId(selectedPayee.getPayeeId()) != null) {
                    setEBill(viewModel.findBillByPayeeId(selectedPayee.getPayeeId()));
                }
            } else if (FeatureFlags.getEBillForPayee(selectedPayee.getPayeeId()) != null) {
                // A cached bill is used only when its payment status equals UNPAID ignoring case;
                // a cached bill with any other status leaves the form without an eBill and sends
                // no request.
                EBill cachedEBill = FeatureFlags.getEBillForPayee(selectedPayee.getPayeeId());
                // Only set if the payment status is unpaid.
                if (EBillViewModel2.PaymentStatus.UNPAID.toString().equalsIgnoreCase(cachedEBill
                        .getPaymentStatus())) {
                    setEBill(cachedEBill);
                }
            } else {
                // Retrieve the eBill information by payee id for a single attempt.
                String payeeId = selectedPayee.getPayeeId();
                // The 1079 query is filtered to this payee through buildBillQuery; its reply
                // applies the bill in handleMessage under the same UNPAID rule.
                if (!ebillRequested && !TextUtils.isEmpty(payeeId)) {
                    BillPayEBillInfoObj request = new BillPayEBillInfoObj(1079,
                            buildBillQuery(payeeId));
                    request.setPriority(1);
                    sendRequest(request);
                    ebillRequested = true;
                }
            }
        }
    }

    /**
     * Sets the associated eBill for this session.
     *
     * @param eBill The eBill instance.
     */
    private void setEBill(EBill eBill) {
        // A null bill changes nothing, so eBill and eBillPayment keep whatever resetEBillState or
        // earlier calls left.
        if (eBill != null) {
            this.eBill = eBill;
            eBillPayment = true;
            // Set the amount
            EBillViewModel2 eBillViewModel2 = new EBillViewModel2(this.eBill);
            String amount;
            // The amount falls back in order: due amount, then minimum due, then balance, then
            // 0.00. For example, a bill with an empty due amount and a minimum due of 25.00 fills
            // in 25.00, and one with all three empty fills in 0.00.
            if (!TextUtils.isEmpty(eBillViewModel2.eBill.getDueAmount())) {
                amount = eBillViewModel2.eBill.getDueAmount();
            } else if (!TextUtils.isEmpty(eBillViewModel2.eBill.getMinDueAmount())) {
                amount = eBillViewModel2.eBill.getMinDueAmount();
            } else if (!TextUtils.isEmpty(eBillViewModel2.eBill.getBalanceAmount())) {
                amount = eBillViewModel2.eBill.getBalanceAmount();
            } else {
                amount = "0.00";
            }
            setAmount(amount);
        }
    }

    /**
     * Resets the eBill state related attributes.
     */
    private void resetEBillState() {
        // Clears the bill and the two flags that steer the form; it runs from setPayee before a
        // new lookup and from the 1019 reply after an eBill payment.
        eBill = null;
        amountEntry.setVisibility(View.GONE);
        // These help drive the state
        eBillPayment = false;
        amountEntered = false;
    }

    /**
     * Refreshes the view from the provided payee id.
     *
     * @param payeeId The payee id.
     */
    private void refreshPayee(String payeeId) {
        // The base form is reset through super, then a bill that FeatureFlags.findEBill returns
        // for this id is applied (a null result changes nothing), and a business date request for
        // the payee is sent with the current session.
        super.resetForm();
        // Try finding the eBill for this payee
        setEBill(FeatureFlags.findEBill(payeeId));
        sendRequest(createBusinessDateInfo(payeeId, AppSession.getInstance()));
    }

    /**
     * Invoked when the pay to changes.
     *
     * @param payeeId The payee id.
     */
    @Override
    public final void onPayeeChanged(String payeeId) {
        // A payee change and a refresh request do exactly the same work through refreshPayee.
        refreshPayee(payeeId);
    }

    /**
     * Invoked when the payee needs to be refreshed.
     *
     * @param payeeId The payee id.
     */
    @Override
    public final void onPayeeRefreshRequested(String payeeId) {
        refreshPayee(payeeId);
    }

    /**
     * Requests the details of the provided payee.
     *
     * @param payeeId The payee id.
     */
    @Override
    public final void onPayeeSelected(String payeeId) {
        // Empty ids send nothing. The 1083 reply caches the returned payee and post-processes the
        // unpaid bills container; it does not call setPayee itself.
        if (!TextUtils.isEmpty(payeeId)) {
            BillPayPayeeInfoObj getPayeeRequest = new BillPayPayeeInfoObj(1083, 2, payeeId);
            sendRequest(getPayeeRequest);
        }
    }

    /**
     * Clears the date and delivery fee fields. Removes the related delivery type as well.
     */
    @Override
    protected final void clearDateFields() {
        // Blanking paymentType makes it parse to UNKNOWN, so until a delivery method is chosen
        // again the confirm listener submits nothing, the confirmation dialog shows only its date
        // label, and a 1019 reply for a regular payment tracks no delivery event.
        super.clearDateFields();
        paymentType = "";
        paymentFeeSelected = "";
        deliveryFeesLabel.setVisibility(View.GONE);
        paymentOptionIcon.setVisibility(View.GONE);
    }

    /**
     * Prepares the field values just prior to display.
     *
     * @param id     The id of the dialog to display.
     * @param dialog The dialog instance previously provided.
     */
    @Override
    protected final void prepareDialog(int id, Dialog dialog) {
        // Only dialog 1001, the confirmation opened by payButtonListener, is filled in here; other
        // ids are left untouched.
        switch (id) {
            case 1001:
                AlertDialog alert = (AlertDialog) dialog;
                // Fields are looked up from the window's decor root view, which contains the
                // dialog's whole content.
                View view = alert.getWindow().getDecorView().getRootView();
                if (view != null) {
                    // The dialog's layout follows the parsed paymentType: UNKNOWN and the check,
                    // card and remittance types get only the date label, STANDARD_ELECTRONIC also
                    // gets the date from dateViewModel, and the two expedited types get the
                    // address, fee, date, type and alert rows.
                    DeliveryMethodType deliveryMethodType = parseDeliveryMethod(paymentType);
                    // Handle date first
                    setTextById(view, R.id.bill_pay_dialog_date_label, getSendOnLabel());
                    switch (deliveryMethodType) {
                        case UNKNOWN:
                        case DIRECT_CHECK:
                        case TRUST_CHECK:
                        case CARD:
                        case REMITTANCE_DIRECT_CHECK:
                        case REMITTANCE_TRUST_CHECK:
                            break;
                        case STANDARD_ELECTRONIC:
                            setTextById(view, R.id.bill_pay_dialog_date_value, dateViewModel
                                    .getFormattedDate());
                            break;
                        case OVERNIGHT_CHECK:
                        case EXPEDITED_ELECTRONIC:
                            // The shared expedited branch adds the check address only for
                            // OVERNIGHT_CHECK, taken from the address saved for the selected
                            // payee; with none saved the row shows an empty string.
                            if (DeliveryMethodType.OVERNIGHT_CHECK == deliveryMethodType) {
                                // Show check address
                                LinearLayout checkAddressLayout = (LinearLayout) view
                                        .findViewById(R.id.bill_pay_dialog_payee_check_address);
                                TextView checkAddressValueView = (TextView) checkAddressLayout
                                        .findViewById(R.id.bill_pay_payee_formatted_check_address);
                                checkAddressLayout.setVisibility(View.VISIBLE);
                                ExpeditedCheckPaymentAddress checkAddress = FeatureFlags
                                        .getExpeditedCheckAddress(selectedPayee.getPayeeId());
                                String checkAddressString = checkAddress != null ? checkAddress
                                        .getFormattedAddress() : "";
                                checkAddressValueView.setText(checkAddressString);
                                checkAddressValueView.setContentDescription(checkAddressString);
                            }
                            // The fee row is made visible only when a fee was selected.
                            String paymentFee = paymentFeeSelected;
                            if (!TextUtils.isEmpty(paymentFee)) {
                                LinearLayout feesLayout = (LinearLayout) view
                                        .findViewById(R.id
                                                .bill_pay_dialog_payment_method_fees_row);
                                feesLayout.setVisibility(View.VISIBLE);
                                setTextById(view, R.id.bill_pay_dialog_fees_value, paymentFee);
                            }
                            BillPayConfiguration.BillPayPaymentModel paymentModel =
                                    BillPayPreferences.getPaymentModel();
                            // Which expedited date goes where depends on the payment model:
                            // DELIVER_BY puts the delivery date in the date value, while SEND_ON
                            // puts the payment date there and adds the delivery date through
                            // showDeliverByDate. Under any other model, or when the needed date is
                            // empty, this branch leaves the date value unset.
                            if (BillPayConfiguration.BillPayPaymentModel.DELIVER_BY ==
                                    paymentModel) {
                                if (!TextUtils.isEmpty(expeditedDeliveryDate)) {
                                    setTextById(view, R.id.bill_pay_dialog_date_value,
                                            expeditedDeliveryDate);
                                }
                            } else if (BillPayConfiguration.BillPayPaymentModel.SEND_ON ==
                                    paymentModel) {
                                if (!TextUtils.isEmpty(expeditedPaymentDate)) {
                                    setTextById(view, R.id.bill_pay_dialog_date_value,
                                            expeditedPaymentDate);
                                }
                                if (!TextUtils.isEmpty(expeditedDeliveryDate)) {
                                    showDeliverByDate(view, expeditedDeliveryDate);
                                }
                            }
                            String selectedType = paymentType;
                            String unknownLabel = AppUtils.resolveStringId((DeliveryMethodType
                                    .UNKNOWN.stringResId));
                            // The type row appears when paymentType is non-empty and differs,
                            // ignoring case, from the UNKNOWN label; its value is the label
                            // resolved from the parsed enum, not the raw paymentType text.
                            if (!TextUtils.isEmpty(selectedType) && !unknownLabel
                                    .equalsIgnoreCase(selectedType)) {
                                LinearLayout typeLayout = (LinearLayout) view.findViewById(R.id
                                        .bill_pay_dialog_payment_method_type_row);
                                typeLayout.setVisibility(View.VISIBLE);
                                String value = AppUtils.resolveStringId(deliveryMethodType
                                        .stringResId);
                                setTextById(view, R.id.bill_pay_dialog_type_value, value);
                            }
                            // Transfer Fee disclaimer
                            Drawable alertIcon = ResourcesCompat.getDrawable(getResources(),
                                    R.drawable
                                    .icon_alert_transfer_fee, null);
                            FrameLayout alertLayout = (FrameLayout) view
                                    .findViewById(R.id.bill_pay_dialog_payment_alert_message_row);
                            TextView alertText = (TextView) view.findViewById(R.id
                                    .bill_pay_dialog_payment_alert_message_text);
                            // The alert icon is tinted with the themed transfer alert color using
                            // SRC_ATOP, which keeps the icon's shape and replaces its colors.
                            alertIcon.setColorFilter(ContextCompat.getColor(ContextUtils
                                    .getThemedContext(getActivity()), R.color.transfer_alert_icon),
                                    PorterDuff.Mode.SRC_ATOP);
                            alertText.setCompoundDrawablesWithIntrinsicBounds(alertIcon, null,
                                    null, null);
                            // Since this branch only runs for the two expedited types, exactly one
                            // of the two alert messages is set.
                            if (DeliveryMethodType.EXPEDITED_ELECTRONIC == deliveryMethodType) {
                                alertText.setText(R.string.bill_pay_payment_details_delivery_method_expedited_electronic_alert_message);
                            } else if (DeliveryMethodType.OVERNIGHT_CHECK == deliveryMethodType) {
                                alertText.setText(R.string.bill_pay_payment_details_delivery_method_overnight_check_alert_message);
                            }
                            alertLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
        }
    }

// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ UI ACTIONS ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    /**
     * Shows the delivery method bottom sheet.
     */
    private void showDeliveryMethodSheet() {
        // The sheet type is recorded before building, so showBottomSheetIfNeeded can rebuild this
        // same sheet later when bottomSheetType is 1004.
        bottomSheetType = 1004;
        // Retrieve the available options
        PaymentOptionsViewModel optionsViewModel = new PaymentOptionsViewModel();
        FragmentActivity activity = getActivity();
        // Create the builder and inflate the view.
        BottomSheetDialogBuilder builder = new BottomSheetDialogBuilder(activity);
        StandardPaymentOption standardPaymentOption = getStandardPaymentOption();
        List<BillPayItem> items = new ArrayList<>();
        // The standard option is always the first row, followed by whatever options
        // PaymentOptionsViewModel supplies; a selection goes to deliveryMethodListener.
        items.add(new StandardPaymentItem(standardPaymentOption));
        // Only add the items that were parsed from the available payment options.
        items.addAll(optionsViewModel.getOptions());
        DeliveryMethodAdapter.DeliveryMethodItemListener billPayItemListener =
                deliveryMethodListener;
        DeliveryMethodAdapter adapter = new DeliveryMethodAdapter(items, billPayItemListener);
        View contentView = LayoutInflater.from(builder.context).inflate(R.layout
                .bottom_sheet_with_title, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.bottom_sheet_title);
        String message = "";
        // Support for title
        boolean showTitle = !TextUtils.isEmpty(message);
        // With message empty, showTitle is false and the title stays GONE; only a non-empty
        // message applies the themed header, whose alpha of 80 on Drawable's 0 to 255 scale makes
        // the gradient about 31 percent opaque.
        titleView.setVisibility(View.GONE);
        if (showTitle) {
            // Apply themed header
            final Drawable theme = ResourcesCompat.getDrawable(builder.context.getResources(),
                    R.drawable.dialog_header_gradient_background, null);
            if (theme != null) {
                theme.setAlpha(80);
            }
            titleView.setBackground(theme);
            titleView.setText(message);
            titleView.setContentDescription(message);
            titleView.setVisibility(View.VISIBLE);
        }
        // Support for details (list)
        RecyclerView list = (RecyclerView) contentView.findViewById(R.id.bottom_sheet_content);
        Context context = builder.context;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // setHasFixedSize tells RecyclerView that adapter changes do not change the list view's
        // own size, letting it skip a full layout pass on item updates.
        list.setHasFixedSize(true);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // Display the bottom sheet
        showBottomSheet(contentView);
    }

    /**
     * Shows the unpaid eBills bottom sheet.
     */
    private void showUnpaidEBillsSheet() {
        // Inflating with a null parent means the XML root's layout params are not applied at
        // inflate time.
        View contentView = getLayoutInflater().inflate(R.layout.bottom_sheet_with_title, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.bottom_sheet_title);
        // Apply themed header
        Drawable theme = ResourcesCompat.getDrawable(getResources(),
                R.drawable.dialog_header_gradient_background, null);
        if (theme != null) {
            theme.setAlpha(80);
        }
        titleView.setBackground(theme);
        titleView.setText(AppUtils.resolveStringId(R.string.bill_pay_unpaid_ebills_label));
        // Support for details (list)
        RecyclerView list = (RecyclerView) contentView.findViewById(R.id.bottom_sheet_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Unlike the delivery sheet, this list draws dividers, oriented along the layout manager's
        // default vertical direction.
        DividerItemDecoration divider = new DividerItemDecoration(list.getContext(),
                layoutManager.getOrientation());
        list.setHasFixedSize(true);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(divider);
        // Rows come straight from the current viewModel's unpaid bills; a selection goes to
        // ebillItemListener, which opens the manage screen.
        list.setAdapter(new EBillAdapter(viewModel.unpaidBills.geteBills(), ebillItemListener));
        // Recording 1003 lets showBottomSheetIfNeeded rebuild this sheet, from whatever viewModel
        // holds at that time.
        bottomSheetType = 1003;
        // Display the bottom sheet
        showBottomSheet(contentView);
    }

    /**
     * Returns the delivery method type for the provided type.
     *
     * @param deliveryMethod The expedited delivery method type.
     * @return Returns the delivery method type.
     */
    private DeliveryMethodType parseDeliveryMethod(String deliveryMethod) {
        // Matching is against localized labels, ignoring case, and is tried in order: the standard
        // option's delivery method, then the expedited electronic label, then the overnight check
        // label. Any other text, as well as null or empty, gives UNKNOWN; for example, the
        // overnight label in any letter case yields OVERNIGHT_CHECK.
        DeliveryMethodType deliveryMethodType = DeliveryMethodType.UNKNOWN;
        if (!TextUtils.isEmpty(deliveryMethod)) {
            String expeditedElectronicLabel = AppUtils.resolveStringId(DeliveryMethodType
                    .EXPEDITED_ELECTRONIC
                    .stringResId);
            String checkLabel = AppUtils.resolveStringId(DeliveryMethodType.OVERNIGHT_CHECK
                    .stringResId);
            // The standard option is checked first, so if its text equalled one of the expedited
            // labels, STANDARD_ELECTRONIC would be returned.
            StandardPaymentOption standardPaymentOption = getStandardPaymentOption();
            if (deliveryMethod.equalsIgnoreCase(standardPaymentOption.getDeliveryMethod())) {
                deliveryMethodType = DeliveryMethodType.STANDARD_ELECTRONIC;
            } else if (deliveryMethod.equalsIgnoreCase(expeditedElectronicLabel)) {
                deliveryMethodType = DeliveryMethodType.EXPEDITED_ELECTRONIC;
            } else if (deliveryMethod.equalsIgnoreCase(checkLabel)) {
                deliveryMethodType = DeliveryMethodType.OVERNIGHT_CHECK;
            }
        }
        return deliveryMethodType;
    }

    @Override
    protected final View.OnClickListener createDateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are checked on each click: with expedited delivery available and
                // direct payment allowed the delivery method sheet is shown; otherwise a fresh
                // listener from the base class handles the click as the base form does.
                if (FeatureFlags.isExpeditedAvailable() && FeatureFlags.isDirectPaymentAllowed()) {
                    // Display the delivery methods
                    showDeliveryMethodSheet();
                } else {
                    BillPayFragment2.super.createDateClickListener().onClick(v);
                }
            }
        };
    }

    @Override
    protected final AdapterView.OnItemClickListener createItemClickListener(final int
            optionType) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The base item handling runs first for every option type; only option type 1002
                // then applies an amount.
                BillPayFragment2.super.createItemClickListener(optionType).onItemClick(parent,
                        view, position, id);
                // Apply the selected amount option.
                if (optionType == 1002) {
                    EBillViewModel.AmountInfo info = getAmountOption(position);
                    String value = info.amount;
                    // A non-empty amount from the chosen option is written into amountEntry, first
                    // showing it and setting amountEntered if it was hidden; an empty amount
                    // leaves the value to the user, so focus moves to the entry.
                    if (!TextUtils.isEmpty(value)) {
                        // Make sure the amount entry is visible
                        if (amountEntry.getVisibility() != View.VISIBLE) {
                            amountEntry.setVisibility(View.VISIBLE);
                            amountEntered = true;
                        }
                        amountEntry.setAmount(value);
                    } else {
                        // Make sure we request focus
                        amountEntry.requestFocus();
                        // Also re-display the keyboard
                        AppUtils.toggleKeyboard();
                    }
                }
            }
        };
    }

    /**
     * The listener for delivery method selection events.
     */
    private DeliveryMethodAdapter.DeliveryMethodItemListener deliveryMethodListener = new
            DeliveryMethodAdapter.DeliveryMethodItemListener() {

        @Override
        public void onDeliveryMethodSelected(BillPayItem billPayItem) {
            // The sheet is dismissed before any follow-up picker, detail update or activity.
            dismissBottomSheet();
            // Parse delivery method
            DeliveryMethodType deliveryMethodType = parseDeliveryMethod(billPayItem
                    .getDeliveryMethod());
            // STANDARD_ELECTRONIC opens the date picker; EXPEDITED_ELECTRONIC stores the option's
            // dates and fee and applies them at once; OVERNIGHT_CHECK stores them but applies
            // nothing until an address comes back from the address activity under request code 1.
            // Other parsed types do nothing.
            switch (deliveryMethodType) {
                case UNKNOWN:
                case DIRECT_CHECK:
                case TRUST_CHECK:
                case CARD:
                case REMITTANCE_DIRECT_CHECK:
                case REMITTANCE_TRUST_CHECK:
                    break;
                case STANDARD_ELECTRONIC:
                    showDatePicker();
                    break;
                case EXPEDITED_ELECTRONIC:
                    // Save this temporarily
                    expeditedDeliveryDate = billPayItem.getDeliveryDate();
                    expeditedPaymentDate = billPayItem.getPaymentDate();
                    paymentFeeSelected = billPayItem.getFeeAmount();
                    // When getDeliveryDateForModel gives no date, the details are not applied and
                    // paymentType keeps its previous value, though the dates and fee above have
                    // already been overwritten.
                    String date = getDeliveryDateForModel();
                    if (!TextUtils.isEmpty(date)) {
                        setDeliveryDetails(date, billPayItem.getFeeAmount(),
                                billPayItem.getDeliveryMethod());
                    }
                    break;
                case OVERNIGHT_CHECK:
                    // Save this temporarily
                    expeditedDeliveryDate = billPayItem.getDeliveryDate();
                    expeditedPaymentDate = billPayItem.getPaymentDate();
                    paymentFeeSelected = billPayItem.getFeeAmount();
                    Intent intent = new Intent(getHostContext(),
                            BillPayExpeditedCheckPaymentAddressActivity.class);
                    // A saved address for the selected payee is added as an extra when one exists;
                    // otherwise the activity starts with no address extra.
                    ExpeditedCheckPaymentAddress address = FeatureFlags
                            .getExpeditedCheckAddress(selectedPayee.getPayeeId());
                    if (address != null) {
                        intent.putExtra("KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS", address);
                    }
                    // paymentType is not changed here; it becomes the overnight label only when
                    // onActivityResult receives RESULT_OK with an address.
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    };

// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ EVENT LISTENERS ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    /**
     * The listener for the pay button (click events).
     */
    private View.OnClickListener payButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // validateForm comes from the base form; only a valid form opens confirmation dialog
            // 1001, which prepareDialog fills in for that id.
            if (validateForm()) {
                // Show the confirmation dialog.
                showDialog(1001);
            }
        }
    };
    /**
     * Set listener for the banner action.
     */
    private View.OnClickListener bannerActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Show options using a bottom sheet.
            showUnpaidEBillsSheet();
        }
    };

    /**
     * The listener for eBill item selection events.
     */
    private EBillAdapter.EBillItemListener ebillItemListener = new EBillAdapter.EBillItemListener() {
        @Override
        public void onEBillSelected(EBill eBill) {
            // Dismiss bottom sheet.
            dismissBottomSheet();
            // Manage this eBill
            Intent intent = new Intent(getHostContext(), BillPayManageEBillActivity.class);
            // The manage screen gets the bill's payee id, payee name and the bill itself; its
            // result returns under request code 109, where onActivityResult reads a payeeId extra
            // when the result code is 112.
            intent.putExtra("PAYEE_ID", eBill.getPayeeId());
            intent.putExtra("PAYEE_DISPLAY_NAME", eBill.getPayeeName());
            intent.putExtra("UNPAID_BILL", eBill);
            // Display the activity.
            startActivityForResult(intent, 109);
        }
    };

// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ UI INITIALIZATION ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    @Override
    protected final void bindViews(View view) {
        // The base class binds its views first. payButtonListener is already assigned here,
        // because field initializers run at construction, before onActivityCreated calls this
        // method.
        super.bindViews(view);
        // Button to pay the bill
        View payButton = view.findViewById(R.id.bill_pay_button);
        payButton.setVisibility(View.VISIBLE);
        payButton.setOnClickListener(payButtonListener);
        // Delivery method payment fees
        deliveryFeesLabel = (TextView) view.findViewById(R.id
                .bill_pay_delivery_payment_fees_label);
        paymentOptionIcon = (ImageView) view.findViewById(R.id.payment_option_icon);
        // Banner
        bannerLayout = (BannerLayout) view.findViewById(R.id.banner);
        // Configure the banner to inform the user about unpaid eBills
        String actionTitle = AppUtils.resolveStringId(R.string.bill_pay_unpaid_bills_action);
        // The banner's action label and listener are set once here; its visibility is decided
        // later by onResume and the unpaid-bill handlers.
        bannerLayout.setBannerActionLabel(actionTitle);
        bannerLayout.setBannerActionListener(bannerActionListener);
    }

// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ DATA ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    /**
     * Restores the state attributes.
     *
     * @param state The saved instance state.
     */
    @Override
    protected final void restoreState(Bundle state) {
        super.restoreState(state);
        // Expedited bill pay dates
        expeditedPaymentDate = state.getString("EXTRA_EXPEDITED_BILL_PAYMENT_DATE", "");
        // Fields are read before applySelectedDate, which needs paymentType, the fee and the dates
        // to rebuild the delivery details.
        expeditedDeliveryDate = state.getString("EXTRA_EXPEDITED_BILL_PAYMENT_DELIVERY_DATE", "");
        paymentFeeSelected = state.getString("bill_pay_payment_fee_selected", "");
        paymentType = state.getString("bill_pay_payment_type", "");
        // Apply the selected date
        applySelectedDate();
        // Restore its state
        ebillRequested = state.getBoolean(ebillRequestStateKey, false);
    }

    /**
     * Applies the selected date value.
     */
    @Override
    protected final void applySelectedDate() {
        // Reapplies the current choice: STANDARD_ELECTRONIC re-runs applyBusinessDate only when
        // the inherited dateSelected flag is set, the two expedited types rebuild the details from
        // the date for the payment model, the fee and paymentType, and every other type leaves the
        // form unchanged.
        DeliveryMethodType deliveryMethodType = parseDeliveryMethod(paymentType);
        switch (deliveryMethodType) {
            case TRUST_CHECK:
                break;
            case DIRECT_CHECK:
                break;
            case UNKNOWN:
                break;
            case CARD:
                break;
            case REMITTANCE_DIRECT_CHECK:
                break;
            case REMITTANCE_TRUST_CHECK:
                break;
            case STANDARD_ELECTRONIC:
                if (dateSelected) {
                    applyBusinessDate(BillPayPreferences.getBusinessDate(businessDate));
                }
                break;
            case OVERNIGHT_CHECK:
            case EXPEDITED_ELECTRONIC:
                // For example, under SEND_ON with a stored payment date and the overnight label in
                // paymentType, the payment date is shown with the stored fee and paymentType is
                // set back to that same label.
                String date = getDeliveryDateForModel();
                if (!TextUtils.isEmpty(date)) {
                    setDeliveryDetails(date, paymentFeeSelected, paymentType);
                }
                break;
        }
    }

    /**
     * Displays the bottom sheet if it was previously configured for display.
     */
    @Override
    protected final void showBottomSheetIfNeeded() {
        // Zero or a negative type shows nothing; 1003 and 1004 rebuild the two sheets built in
        // this class, and any other positive type is passed to createPickerView as a picker type.
        if (bottomSheetType > 0) {
            if (1003 == bottomSheetType) {
                showUnpaidEBillsSheet();
            } else if (1004 == bottomSheetType) {
                showDeliveryMethodSheet();
            } else {
                View contentView = createPickerView(bottomSheetType);
                showBottomSheet(contentView);
            }
        }
    }

    /**
     * Base message handler.
     *
     * @param message The message received.
     */
    @Override
    public final void handleMessage(Message message) {
        // hideLoading runs for every message before dispatch. Replies with arg1 2002 are
        // dispatched on arg2 here and never reach the base handler, so an arg2 not listed below is
        // dropped; every other arg1 goes to super.
        hideLoading();
        switch (message.arg1) {
            case 2002:
                if (message.arg2 == 1007) {
                    // Funding accounts are loaded and the default selected only when
                    // hasFundingAccounts reports true.
                    if (hasFundingAccounts()) {
                        // Load the funding accounts.
                        loadFundingAccounts();
                        selectDefaultAccount();
                    }
                } else if (message.arg2 == 1031) {
                    // Reset business date value
                    businessDate = -2L;
                    // Apply business date
                    if (FeatureFlags.isExpeditedAvailable()) {
                        // The businessDate field was just set to -2L. With expedited delivery
                        // available, the date fields are cleared and expedited options requested
                        // for the selected payee; otherwise the standard business date is applied,
                        // read through this because the local businessDate shadows the field.
                        clearDateFields();
                        requestExpeditedOptions(selectedPayee.getPayeeId());
                    } else if (!FeatureFlags.isExpeditedAvailable()) {
                        BusinessDate businessDate = BillPayPreferences.getBusinessDate(this
                                .businessDate);
                        applyBusinessDate(businessDate);
                    }
                } else if (message.arg2 == 1019) {
                    // Tracking
                    if (!eBillPayment) {
                        // Regular payment
                        DeliveryMethodType deliveryMethodType = parseDeliveryMethod(paymentType);
                        // Regular payments are tracked by parsed delivery type; UNKNOWN and the
                        // check, card and remittance types map to no event and are not tracked.
                        AnalyticsEvent event = null;
                        switch (deliveryMethodType) {
                            case STANDARD_ELECTRONIC:
                                event = AnalyticsEvent.SCHEDULE_BILL_PAY;
                                break;
                            case EXPEDITED_ELECTRONIC:
                                event = AnalyticsEvent.TRACK_EXPEDITED_ELECTRONIC_PAYMENT;
                                break;
                            case OVERNIGHT_CHECK:
                                event = AnalyticsEvent.TRACK_OVERNIGHT_CHECK_PAYMENT;
                                break;
                        }
                        if (event != null) {
                            Analytics.track(event);
                        }
                    } else {
                        Analytics.track(AnalyticsEvent.SCHEDULE_EBILL_PAY);
                        // Removed cached eBill and other information
                        resetEBillState();
                        // After an eBill payment the bill state and this payee's eBill cache are
                        // cleared; if FeatureFlags still returns a bill for the payee, the shared
                        // EBillsDataContainer is removed from the session too.
                        FeatureFlags.clearEBillCache(selectedPayee.getPayeeId());
                        // Clear shared if needed
                        if (FeatureFlags.getEBillForPayee(selectedPayee.getPayeeId()) != null) {
                            AppSession.getInstance().remove(EBillsDataContainer.class.getName());
                        }
                    }
                    // Removed cached bill pay cache
                    FeatureFlags.clearBillPayCache();
                    // Show the confirmation screen
                    Intent intent = new Intent(getHostContext(), BillPayConfirmationActivity.class);
                    // Every extra is read from the form before resetForm runs at the end, so the
                    // confirmation screen gets the values as they were submitted; its result comes
                    // back under request code 102, which onActivityResult here has no case for.
                    intent.putExtra("from Account", selectedAccount.getNickName());
                    intent.putExtra("to Account", selectedPayee.getPayeeName());
                    intent.putExtra("displayToAccNumber", selectedPayee.getPayeeAccNumber());
                    intent.putExtra("displayFromAccNumber", selectedAccount
                            .getProviderAccountNumber());
                    intent.putExtra("bill amount", amountEntry.getText().toString());
                    intent.putExtra("bill fee amount", paymentFeeSelected);
                    // For an overnight check the address saved for the payee is passed along as
                    // well.
                    DeliveryMethodType deliveryMethodType = parseDeliveryMethod(paymentType);
                    // Provide the chosen address for checks.
                    if (DeliveryMethodType.OVERNIGHT_CHECK == deliveryMethodType) {
                        intent.putExtra("KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS", FeatureFlags
                                .getExpeditedCheckAddress(selectedPayee.getPayeeId()));
                    }
                    startActivityForResult(intent, 102);
                    resetForm();
                } else if (message.arg2 == 1085) {
                    // The 1085 reply replaces viewModel with one built from the current container
                    // rather than updating it, then re-decides the banner; clearing
                    // unpaidBillsRequested lets a later onResume ask again if bills are still
                    // missing.
                    unpaidBillsRequested = false;
                    // Refresh the model and related data.
                    viewModel = new UnpaidBillsViewModel(FeatureFlags.getBillPayContainer());
                    // Refresh the unpaid bills banner
                    getMinimumAmount();
                } else if (message.arg2 == 1079) {
                    // The bill is read from the FeatureFlags cache for the currently selected
                    // payee, not from the message, and is applied only when its status is UNPAID.
                    ebillRequested = false;
                    // Use the cached value retrieved by payee id
                    EBill eBill = FeatureFlags.getEBillForPayee(selectedPayee.getPayeeId());
                    if (eBill != null) {
                        // Only usable if the payment status is unpaid.
                        if (eBill != null && EBillViewModel2.PaymentStatus.UNPAID.toString()
                                .equalsIgnoreCase(eBill.getPaymentStatus())) {
                            setEBill(eBill);
                        }
                    }
                } else if (message.arg2 == 1083) {
                    BillPayPayeeDataContainer container = FeatureFlags.getPayeeDataContainer();
                    if (container != null) {
                        Payee payee = container.getPayee();
                        if (payee != null) {
                            // Cache the value first
                            FeatureFlags.cachePayee(payee);
                            // Attempt to refresh the unpaid bills container.
                            if (FeatureFlags.getBillPayContainer() != null) {
                                // The payee is cached before postProcess runs on the unpaid bills
                                // container; the banner message is refreshed only when the banner
                                // is already visible, so this reply never reveals a hidden banner.
                                FeatureFlags.getBillPayContainer().postProcess();
                                // Update the unpaid bill message only if the banner
                                // was previously displayed.
                                if (bannerLayout != null && bannerLayout.getVisibility() ==
                                        View.VISIBLE) {
                                    bannerLayout.setBannerMessage(viewModel.getUnpaidBillsMessage
                                            ());
                                }
                            }
                        }
                    }
                }
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    @Override
    protected final void handleErrorMessage(Message message) {
        // Errors are dispatched on arg2 alone. A 1031 error with expedited delivery available
        // clears the dates and requests expedited options like the success path, but leaves
        // businessDate as it was; without expedited delivery it does nothing and the base handler
        // is not called.
        switch (message.arg2) {
            case 1031:
                if (FeatureFlags.isExpeditedAvailable()) {
                    clearDateFields();
                    requestExpeditedOptions(selectedPayee.getPayeeId());
                }
                break;
            case 1085:
                // Clearing the flag lets the next onResume retry the unpaid bills query.
                unpaidBillsRequested = false;
                break;
            // A 1083 error is absorbed here and never reaches the base handler.
            case 1083:
                break;
            case 1090:
                // A 1090 error falls back to the standard business date when FeatureFlags reports
                // expedited options loaded; otherwise the base handler deals with it.
                if (FeatureFlags.hasExpeditedOptionsLoaded()) {
                    BusinessDate businessDate = BillPayPreferences.getBusinessDate(this
                            .businessDate);
                    applyBusinessDate(businessDate);
                } else {
                    super.handleErrorMessage(message);
                }
                break;
            default:
                super.handleErrorMessage(message);
                break;
        }
    }

    /**
     * Schedules the payment using the details provided.
     *
     * @param fromAccountId Account to pay from.
     * @param payeeId       The id of the payee.
     * @param paymentAmount The amount to be paid.
     * @param paymentDate   The date to make the payment.
     * @param paymentMemo   The memo to be associated to this payment.
     * @param timezone      The timezone.
     */
    @Override
    protected final void schedulePayment(String fromAccountId, String payeeId, String
            paymentAmount,
            Date paymentDate, String paymentMemo, String timezone) {
        // Empty memo and timezone are sent as null and the date is formatted by DateUtils;
        // expedited payments do not come through here, since createConfirmListener builds their
        // request itself.
        SchedulePaymentInfoObj request = new SchedulePaymentInfoObj(fromAccountId,
                payeeId, paymentAmount, DateUtils.formatDate(paymentDate), TextUtils
                .isEmpty(paymentMemo) ? null
                : paymentMemo, TextUtils.isEmpty(timezone) ? null : timezone);
        // Send the request.
        sendRequest(request);
    }

    /**
     * The listener for the confirmation dialog.
     *
     * @return The listener.
     */
    @Override
    protected final DialogInterface.OnClickListener createConfirmListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The amount is read before dispatch. Only STANDARD_ELECTRONIC goes through the
                // base submitPayment; the two expedited types build a SchedulePaymentInfoObj here
                // with a delivery method and a null timezone, and UNKNOWN and the other types
                // submit nothing.
                hideLoading();
                // Capture payment data
                String paymentAmount = amountEntry.getText().toString();
                // Submit the payment.
                DeliveryMethodType deliveryMethodType = parseDeliveryMethod(paymentType);
                switch (deliveryMethodType) {
                    case UNKNOWN:
                    case DIRECT_CHECK:
                    case TRUST_CHECK:
                    case CARD:
                    case REMITTANCE_DIRECT_CHECK:
                    case REMITTANCE_TRUST_CHECK:
                        break;
                    case STANDARD_ELECTRONIC:
                        submitPayment();
                        break;
                    case EXPEDITED_ELECTRONIC:
                    case OVERNIGHT_CHECK:
                        Date paymentDate;
                        try {
                            // expeditedPaymentDate must match MMM dd, yyyy, with the month as an
                            // abbreviated name; if parsing fails, the current date and time are
                            // used instead.
                            paymentDate = DateUtils.parseDate(expeditedPaymentDate, "MMM dd, yyyy");
                        } catch (java.text.ParseException e) {
                            paymentDate = new Date();
                        }
                        // Account and payee ids come from the base form's view models, not from
                        // selectedAccount or selectedPayee.
                        String accountId = fundingAccountViewModel.getAccountId();
                        String payeeId = payeeViewModel.getPayeeId();
                        String paymentMemo = memoEntry.getText().toString();
                        SchedulePaymentInfoObj request = new SchedulePaymentInfoObj(accountId,
                                payeeId, paymentAmount, DateUtils.formatDate(paymentDate),
                                TextUtils.isEmpty(paymentMemo) ? null
                                        : paymentMemo, null);
                        // Set the delivery method information
                        if (deliveryMethodType != null) {
                            // The enum constant name is sent, so the request carries
                            // EXPEDITED_ELECTRONIC or OVERNIGHT_CHECK verbatim.
                            request.setDeliveryMethod(deliveryMethodType.name());
                        }
                        if (DeliveryMethodType.OVERNIGHT_CHECK == deliveryMethodType) {
                            // Set the address type as well
                            ExpeditedCheckPaymentAddress paymentAddress = FeatureFlags
                                    .getExpeditedCheckAddress(selectedPayee.getPayeeId());
                            // Build the address
                            if (paymentAddress != null) {
                                // An overnight check carries the payee's saved address and phone
                                // number; without a saved address the request goes out with
                                // neither.
                                Address address = new Address();
                                address.setAddress1(paymentAddress.addressLine1);
                                address.setAddress2(paymentAddress.addressLine2);
                                address.setCity(paymentAddress.city);
                                // Set the state name not code.
                                String stateName = FeatureFlags.getStateName(paymentAddress.state);
                                address.setState(stateName);
                                address.setPostalCode(paymentAddress.zip);
                                // The country comes from
                                // ExpeditedCheckPaymentAddress.getDefaultCountry(), not from the
                                // saved address fields.
                                address.setCountry(ExpeditedCheckPaymentAddress.getDefaultCountry());
                                request.setAddress(address);
                                // Set the phone number
                                SchedulePaymentInfoObj.PhoneNumber phoneNumber = new
                                        SchedulePaymentInfoObj.PhoneNumber();
                                phoneNumber.setNumber(paymentAddress.phone);
                                request.setPhoneNumber(phoneNumber);
                            }
                        }
                        sendRequest(request);
                        break;
                }
            }
        };
    }

    /**
     * Invoked when an activity we expect a response from is finished.
     *
     * @param requestCode The request code.
     * @param resultCode  The result code.
     * @param data        The intent containing the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the overnight check address screen opened from the delivery sheet and 109
        // is the eBill manage screen; any other request code is ignored here.
        switch (requestCode) {
            case 1:
                // A result other than RESULT_OK, or one without the address extra, leaves the form
                // as it was.
                if (Activity.RESULT_OK == resultCode) {
                    // Check if the address was returned by the activity
                    if (data.hasExtra("KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS")) {
                        // The returned address is saved for the selected payee, then the details
                        // are applied with the overnight check label as delivery method, which is
                        // what makes paymentType parse to OVERNIGHT_CHECK. If no date fits the
                        // payment model, the address is still saved but the details are not
                        // applied.
                        ExpeditedCheckPaymentAddress address = data
                                .getParcelableExtra("KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS");
                        // Save the address
                        FeatureFlags.saveExpeditedCheckAddress(selectedPayee.getPayeeId(),
                                address);
                        // Payment type label for overnight checks
                        String checkLabel = AppUtils.resolveStringId(DeliveryMethodType
                                .OVERNIGHT_CHECK
                                .stringResId);
                        String date = getDeliveryDateForModel();
                        if (!TextUtils.isEmpty(date)) {
                            setDeliveryDetails(date, paymentFeeSelected, checkLabel);
                        }
                    }
                }
                break;
            case 109:
                // "Pay bill" on the e-bill screen (112): the bill's payee is chosen as from the
                // payee picker, and with it comes the unpaid bill's amount.
                Payee billPayee = resultCode == 112 ? findPayee(data.getStringExtra("payeeId")) : null;
                // A payee id that findPayee cannot resolve, or any other result code, changes
                // nothing; unlike refreshPayee, resetForm is not called on this path.
                if (billPayee != null) {
                    setPayee(billPayee);
                    sendRequest(createBusinessDateInfo(billPayee.getPayeeId(), AppSession.getInstance()));
                }
                break;
        }
    }

    /**
     * Returns the date to use for populating on the model.
     */
    private String getDeliveryDateForModel() {
        // Returns the expedited delivery date under DELIVER_BY and the expedited payment date
        // under SEND_ON; any other model gives an empty string, and a date field that was never
        // set gives null, both of which callers treat as no date through TextUtils.isEmpty.
        String date = "";
        BillPayConfiguration.BillPayPaymentModel paymentModel = BillPayPreferences
                .getPaymentModel();
        if (BillPayConfiguration.BillPayPaymentModel.DELIVER_BY == paymentModel) {
            date = expeditedDeliveryDate;
        } else if (BillPayConfiguration.BillPayPaymentModel.SEND_ON == paymentModel) {
            date = expeditedPaymentDate;
        }
        return date;
    }
}
