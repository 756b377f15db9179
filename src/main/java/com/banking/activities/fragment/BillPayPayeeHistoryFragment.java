/*
 * Shows the payment history of one payee as a list, an empty-state message, a loading panel or an
 * error panel with a retry icon. onActivityCreated reads the payee id and name from the launch
 * intent. It shows the shared history container if that container belongs to this payee; otherwise
 * it requests the history. requestOngoing and isErrorState are saved across recreation, and every
 * message through handleMessage clears requestOngoing. A 2002 reply shows the list, or the error
 * path if the cached data is for another payee. A PaymentDetailsRequestEvent, received while
 * registered between onStart and onStop, opens the details screen for the cached payment with that
 * id.
 */
package com.banking.activities.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.activities.BillPayPaymentDetailsActivity;
import com.banking.adapters.PaymentHistoryAdapter;
import com.banking.components.errorhandler.ErrorDialog;
import com.banking.components.errorhandler.ErrorHandlerFactory;
import com.banking.components.errorhandler.ErrorResult;
import com.banking.components.errorhandler.ServiceErrorHandler;
import com.banking.controller.BaseFragment;
import com.banking.events.PaymentDetailsRequestEvent;
import com.banking.callbacks.MessageHandler;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.BillPayPayeeHistoryDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.schedulepayment.Payment;
import com.banking.model.request.beans.BillPayPayeePaymentHistoryInfoObj;
import com.banking.utils.AppUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.PayeeHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class BillPayPayeeHistoryFragment extends BaseFragment {

    private View historyLayout;
    private View noHistoryLayout;
    private View errorLayout;
    private View loadingPanel;

    private RecyclerView historyList;

    private String payeeId;
    /**
     * True while the error panel is shown or when there is no payee id; saved so a recreated
     * fragment starts in the error panel.
     */
    private boolean isErrorState;
    /**
     * Stops requestHistory from sending a second request while one is pending; every message
     * through handleMessage clears it.
     */
    private boolean requestOngoing;

    /**
     * Retry works only with a payee id and clears the error flag before requesting again.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(!TextUtils.isEmpty(payeeId)){
                isErrorState = false;
                requestHistory(payeeId);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.bill_pay_payee_history_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        historyLayout = findView(R.id.history_layout);
        noHistoryLayout = findView(R.id.no_payee_history_layout);
        loadingPanel = findView(R.id.payee_history_loading_panel);
        errorLayout = findView(R.id.payee_history_error_layout);
        historyList = (RecyclerView) findView(R.id.history_list);

        TextView noHistoryLabel = (TextView) findView(R.id.bill_pay_zero_state_text);
        noHistoryLabel.setText(AppUtils.resolveStringId(R.string.bill_pay_no_payment_history));

        TextView errorLabel = (TextView) findView(R.id.bill_pay_error_state_text);
        errorLabel.setText(AppUtils.resolveStringId(R.string.bill_pay_payment_history_load_error));
        // Only the try-again icon starts a retry.
        findView(R.id.bill_pay_try_again_icon).setOnClickListener(retryClickListener);

        Analytics.trackState(AnalyticsEvent2.TRACK_PAYEE_PAYMENT_HISTORY);

        final Intent intent = getLaunchIntent();
        String headerName = intent.getExtras().getString("PAYEE_DISPLAY_NAME", "");
        TextView header = (TextView) findView(R.id.bill_pay_payee_header_text);
        // Without a display name the header is hidden rather than left empty.
        if(!TextUtils.isEmpty(headerName)){
            header.setText(headerName);
        } else {
            header.setVisibility(View.GONE);
        }

        payeeId = intent.getExtras().getString("PAYEE_ID", "");

        // A missing payee id goes straight to the error panel with no request.
        if(!TextUtils.isEmpty(payeeId)){
            isErrorState = false;
            requestOngoing = false;
            if(savedInstanceState != null) {
                isErrorState = savedInstanceState.getBoolean("IS_ERROR_STATE", false);
                // A restored requestOngoing is cleared below when no matching cached history
                // exists, since the pending reply does not reach this instance.
                requestOngoing = savedInstanceState.getBoolean("ON_GOING_REQUEST_ID", false);
            }
        } else {
            isErrorState = true;
        }

        // A cached history for this payee is shown without a request; anything else, including a
        // container for another payee, sends a new request.
        if(!isErrorState) {
            BillPayPayeeHistoryDataContainer data = FeatureFlags.getPayeeHistoryDataContainer();
            if(data != null && payeeId.equals(data.getPayeeId())) {
                requestOngoing = false;
                showPaymentHistory(toViewModels(data));
            } else {
                requestOngoing = false;
                requestHistory(payeeId);
            }
        } else {
            showErrorState();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // "ON_GOING_REQUEST_ID" stores a boolean, not an id.
        outState.putBoolean("IS_ERROR_STATE", isErrorState);
        outState.putBoolean("ON_GOING_REQUEST_ID", requestOngoing);
    }

    @Override
    public void onStart() {
        AppUtils.getCacheInstance().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AppUtils.getCacheInstance().unregister(this);
        super.onStop();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean consumed = true;
        // Back finishes the screen but returns false, so it is reported as not consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishScreen();
            consumed = false;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @com.squareup.otto.Subscribe
    public void onPaymentDetailsRequest(PaymentDetailsRequestEvent event){
        String paymentId = event.paymentId;

        // Empty payment ids are ignored. With no cached container, no activity starts, but the
        // slide transition is still applied.
        if(!TextUtils.isEmpty(paymentId)) {
            Analytics.trackState(AnalyticsEvent2.TRACK_PAYEE_PAYMENT_HISTORY_DETAILS);
            BillPayPayeeHistoryDataContainer data = FeatureFlags.getPayeeHistoryDataContainer();

            if(data != null) {
                Payment payment = data.findPaymentById(paymentId);
                Intent intent = new Intent(getActivity(), BillPayPaymentDetailsActivity.class);
                intent.putExtra("PAYMENT", payment);
                startActivity(intent);
            }

            getActivity().overridePendingTransition(R.anim.activity_right_slide_in, R.anim.activity_right_slide_out);
        }
    }

    /**
     * All four panels are hidden first, so exactly one is visible afterwards; an empty list shows
     * the no-history message.
     */
    private void showPaymentHistory(List<PayeeHistoryItem> payeeHistoryItems) {
        loadingPanel.setVisibility(View.GONE);
        noHistoryLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        if (payeeHistoryItems.isEmpty()) {
            noHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);

            PaymentHistoryAdapter paymentHistoryAdapter = new PaymentHistoryAdapter(getActivity(), payeeHistoryItems);

            historyList.setAdapter(paymentHistoryAdapter);

            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            historyList.setLayoutManager(manager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(historyList
                    .getContext(), manager.getOrientation());

            historyList.addItemDecoration(dividerItemDecoration);
        }
    }

    /**
     * Keeps the container's payment order; a null container gives an empty list and so the
     * no-history panel.
     */
    private static List<PayeeHistoryItem> toViewModels(final BillPayPayeeHistoryDataContainer payeeHistoryDataContainer) {
        List<PayeeHistoryItem> historyItems;
        if (payeeHistoryDataContainer != null) {
            historyItems = new ArrayList<>(payeeHistoryDataContainer.getPaymentList().size());
            for (Payment payment : payeeHistoryDataContainer.getPaymentList()) {
                historyItems.add(new PayeeHistoryItem(payment));
            }
        } else {
            historyItems = new ArrayList<>();
        }
        return historyItems;
    }

    /**
     * A request is sent only when none is pending. In either case the loading panel replaces the
     * other panels while a request is pending.
     */
    private void requestHistory(String payeeId) {
        if(!requestOngoing) {
            BillPayPayeePaymentHistoryInfoObj infoObj = new BillPayPayeePaymentHistoryInfoObj();
            infoObj.setPriority(1);
            infoObj.setPayeeId(payeeId);
            requestOngoing = true;
            sendRequest(infoObj, true);
        }

        if(requestOngoing) {
            loadingPanel.setVisibility(View.VISIBLE);
            noHistoryLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void handleMessage(final Message message) {
        // Cleared for every message so a later retry can send a new request.
        requestOngoing = false;
        switch (message.arg1) {
            case 2002:
                BillPayPayeeHistoryDataContainer data = FeatureFlags.getPayeeHistoryDataContainer();
                // A success reply whose cached data is missing or belongs to another payee is
                // passed to the error path with the same message.
                if(data != null && payeeId.equals(data.getPayeeId())) {
                    showPaymentHistory(toViewModels(data));
                } else {
                    handleErrorMessage(message);
                }
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    @Override
    public final void handleErrorMessage(final Message message) {
        ErrorDataContainer errorDataContainer = AppSession.getInstance().getError(message.arg2);
        ErrorResult errorResult = ErrorHandlerFactory.getHandler(ServiceErrorHandler.class)
                .handle(MessageHandler.ErrorCategory.fromCode(message.arg1), errorDataContainer);
        // A session timeout goes to onSessionTimedOut and leaves the panels unchanged.
        if (ErrorResult.ErrorType.SESSION_TIMEOUT == errorResult.type) {
            onSessionTimedOut();
        } else {
            showErrorState();
            // The error panel is always shown. The dialog is skipped only when an error container
            // exists and arg2 is 1075.
            if(null == errorDataContainer || 1075 != message.arg2) {
                ErrorDialog.newInstance(errorResult, null)
                        .show(getActivity().getSupportFragmentManager(), ErrorDialog.class.getSimpleName());
            }

        }
    }

    private void showErrorState() {
        loadingPanel.setVisibility(View.GONE);
        noHistoryLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        // Set here so the saved state brings back the error panel after recreation.
        isErrorState = true;
    }
}
