/*
 * Shows a peer-to-peer payment that is being held as pending, built entirely from the fragment
 * arguments: recipient name and token, amount, source account and delivery speed.
 * onActivityCreated fills the views and picks one of two layouts. On a timeout error only the info
 * text and a "view activity" button stay visible. Otherwise the cancel and call buttons are wired
 * up and the view-activity button is hidden. Cancelling sends request 1041 through the host
 * P2PActivity, and onDataReceived finishes it by dropping the payment from the cached payments
 * data and returning to the activity tab. The call button dials the institution's number, asking
 * first for CALL_PHONE with request code 5, which onRequestPermissionsResult completes.
 */
package com.banking.activities.fragment;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.P2PActivity;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.controller.BaseP2PController;
import com.banking.model.datacontainer.p2p.P2PFIDataContainer;
import com.banking.model.datacontainer.p2p.P2PPaymentsDataContainer;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.PermissionUtils;
import com.banking.utils.TextFormatter;

public class P2PPendingFragment extends BaseP2PController
{
    /**
     * Looked up once in onActivityCreated from the view inflated in onCreateView, so they are
     * valid only after both have run.
     */
    private TextView fromAccountView, toView, amountView, queryView, infoView, deliveryInfoView;

    private Button cancelButton, callButton, viewActivityButton;

    /**
     * Read from P2P_PAYMENT_ID. It is sent as the cancel request parameter and later used as the
     * key removed from the payments data once that cancel succeeds.
     */
    private String paymentId;

    /**
     * Set by the cast in onActivityCreated. Every listener and callback below dereferences it, so
     * they rely on that method having run first.
     */
    P2PActivity activity;

    @Override
    public void onActivityCreated(Bundle state)
    {
        super.onActivityCreated(state);
        // The cast requires the host to be a P2PActivity; any other host throws ClassCastException
        // here.
        activity = (P2PActivity) getActivity();
        activity.prepareForFragment();
        setProgressMode(0);

        fromAccountView = (TextView) findView(R.id.p2p_pending_from_account);
        deliveryInfoView = (TextView) findView(R.id.p2p_pending_delivery_info);
        infoView = (TextView) findView(R.id.p2p_pending_info);
        toView = (TextView) findView(R.id.p2p_pending_to);
        amountView = (TextView) findView(R.id.p2p_pending_amount);
        queryView = (TextView) findView(R.id.p2p_pending_query);
        cancelButton = (Button) findView(R.id.p2p_pending_cancel_button);
        callButton = (Button) findView(R.id.p2p_pending_call_button);
        viewActivityButton = (Button) findView(R.id.p2p_pending_view_activity_button);

        String firstName = getArguments().getString("P2P_TO_FIRSTNAME");
        String lastName = getArguments().getString("P2P_TO_LASTNAME");
        getArguments().getSerializable("P2P_PAYMENT_STATUS");
        String fromAccount = getArguments().getString("P2P_FROM_ACCOUNT");
        String deliverySpeed = getArguments().getString("P2P_DELIVERY_SPEED");
        String displayAccountNumber = getArguments().getString("P2P_DISPLAY_ACCOUNT_NUMBER");
        String amount = getArguments().getString("P2P_SENDMONEY_AMOUNT");
        String sentToToken = getArguments().getString("P2P_SENT_TO_TOKEN");
        paymentId = getArguments().getString("P2P_PAYMENT_ID");
        final boolean isTimeout = getArguments().getBoolean("P2P_PAYMENT_TIMEOUT_ERROR");

        // Each name part is appended only when non-empty, and the token is always appended. For
        // example, "Ann", "Lee" and token "T" give "Ann Lee T", while a missing first name gives "
        // Lee T".
        String toName = "";
        if (!TextUtils.isEmpty(firstName))
        {
            toName += firstName;
        }
        if (!TextUtils.isEmpty(lastName))
        {
            toName += " " + lastName;
        }

        toName += " " + sentToToken;

        viewActivityButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                activity.selectActivityTab();
                activity.onBackPressed();
            }
        });

        // A timeout leaves nothing to cancel or ask about, so the query, cancel and call views are
        // hidden and only the activity shortcut remains.
        if (isTimeout)
        {
            infoView.setText(AppUtils.resolveStringId(R.string.p2p_pending_screen_info_CE_timeout_error));
            queryView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
        }
        else
        {
            cancelButton.setOnClickListener(new CancelPaymentClickListener());
            callButton.setOnClickListener(new CallPhoneClickListener());
            infoView.setText(AppUtils.resolveStringId(R.string.p2p_pending_screen_info_risk_mitigation));
            queryView.setText(AppUtils.resolveStringId(R.string.p2p_pending_screen_query_risk_mitigation));
            viewActivityButton.setVisibility(View.GONE);
        }

        // The raw amount string is formatted by TextFormatter first and then placed into the
        // localized template, as are the name, speed and account texts below.
        amountView.setText(AppUtils.getString2(R.string.p2p_payment_detail_amount,
                new Object[]{TextFormatter.formatAmount(amount)}));
        toView.setText(AppUtils.getString2(R.string.p2p_payment_detail_to, new Object[]{toName}));
        deliveryInfoView.setText(AppUtils.getString2(R.string.p2p_payment_detail_deliver_in,
                new Object[]{deliverySpeed}));
        fromAccountView.setText(AppUtils.getString2(R.string.p2p_payment_detail_from, new Object[]{fromAccount
                + " " + displayAccountNumber}));

        activity.setSelectedTab(AppUtils.resolveStringId(R.string.p2p_pay_tab_tag));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // Inflated without a parent; the framework attaches the returned view to the container
        // itself.
        rootView = getThemedInflater(inflater).inflate(R.layout.p2p_pending_fragment_layout, null);
        return rootView;
    }

    @Override
    public final void onDataReceived(int requestCode, Bundle results, boolean successful)
    {
        super.onDataReceived(requestCode, results, successful);
        switch (requestCode)
        {
            // payment cancelled
            case 1041:
                // The host is told about the completed request before the cached list is changed
                // and navigation happens.
                activity.onRequestCompleted(requestCode);
                P2PPaymentsDataContainer paymentsData = getPaymentsData();
                // When no payments data is cached, the removal is skipped, but the navigation and
                // refresh still run.
                if (paymentsData != null)
                    paymentsData.removePayment(paymentId);
                activity.selectActivityTab();
                // The view goes back to the activity tab first and the payments are then
                // refreshed, so the list shown no longer has the cancelled payment.
                activity.getNavigator().goBack();
                activity.refreshPayments();
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean shouldHandleBack()
    {
        // The activity tab is selected whatever the superclass then decides about handling the
        // back press.
        activity.selectActivityTab();
        return super.shouldHandleBack();
    }

    private final class CancelPaymentClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            Bundle params = new Bundle();
            // The payment id is sent under the contact-id key; this is the only parameter of
            // request 1041.
            params.putString("p2p_key_contact_id", paymentId);
            activity.requestData(1041, params);
            Analytics
                    .track(AnalyticsEvent.TRACK_POPMONEY_ACTIVITY_CANCELLED_PAYMENT);
        }
    }

    private final class CallPhoneClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            try
            {
                // Nothing happens when there is no FI data, the number is empty, or the device
                // cannot make calls.
                P2PFIDataContainer fiDataContainer = getFIData();
                if (fiDataContainer != null)
                {
                    String phoneNumber = fiDataContainer.getPhoneNumber();
                    if (!TextUtils.isEmpty(phoneNumber) && ContextUtils.canMakePhoneCalls())
                    {
                        // Runtime permission is only asked for on Marshmallow and later. Earlier
                        // versions, and devices where the permission is already held, dial
                        // directly.
                        if (!PermissionUtils.isPreMarshmallow()
                                && PermissionUtils.needsPermission(getContext(), "android.permission.CALL_PHONE"))
                        {
                            // Request code 5 must match the case handled in
                            // onRequestPermissionsResult, which places the call once permission is
                            // granted.
                            PermissionUtils.requestPermission(P2PPendingFragment.this,
                                    "android.permission.CALL_PHONE",
                                    5);
                        }
                        else
                        {
                            AppUtils.dialPhone(phoneNumber);
                        }
                    }
                }
            }
            catch (ActivityNotFoundException ex)
            {
                new StringBuilder("Call failed").append(ex.getMessage());
                // Thrown when no activity can handle the dial request; the user gets an error
                // vibration instead of a call.
                AppUtils.vibrateOnError();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            // call phone permission
            case 5:
            {
                // The permission request state is reset before the result is examined, so it
                // happens for both grant and denial.
                PermissionUtils.resetRequestState();
                // If request is cancelled, the result arrays are empty.
                if (PermissionUtils.isGranted(grantResults))
                {
                    // permission was granted, call
                    P2PFIDataContainer fiDataContainer = getFIData();
                    if (fiDataContainer != null)
                    {
                        // The number is read again from the FI data because the click handler does
                        // not keep it across the permission request.
                        AppUtils.dialPhone(fiDataContainer.getPhoneNumber());
                    }
                }
                else
                {
                    // permission denied
                    PermissionUtils.showPermissionDeniedDialog(getActivity(),
                            R.string.phonecall_permission_explanation_title,
                            R.string.error_phonecall_permission_denied);
                }
                return;
            }

            default:
                break;
        }
    }
}
