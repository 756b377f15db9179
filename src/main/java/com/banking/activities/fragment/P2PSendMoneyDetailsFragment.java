/*
 * Confirmation screen shown after a payment has been sent. It reads the payment details from the
 * fragment arguments and fills the source account, recipient, amount and confirmation number. It
 * also adds a note whose wording depends on the shared-secret flag. The host P2PActivity's tabs
 * are disabled in onActivityCreated and enabled again in onDestroyView, so those two steps must
 * stay paired. Both buttons leave through onBackPressed, and the "view activities" button, like
 * the back key, first switches to the activity tab.
 */
package com.banking.activities.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.P2PActivity;
import com.banking.controller.BaseP2PController;
import com.banking.utils.AppUtils;

public class P2PSendMoneyDetailsFragment extends BaseP2PController implements View.OnClickListener
{

    P2PActivity p2pActivity;

    @Override
    public void onActivityCreated(Bundle state)
    {
        super.onActivityCreated(state);

        p2pActivity = (P2PActivity) getActivity();
        p2pActivity.prepareForFragment();
        // The tabs stay disabled while this screen is shown; onDestroyView enables them again.
        p2pActivity.setTabsEnabled(false);

        Bundle extras = getArguments();
        String fromAccount = extras.getString("P2P_FROM_ACCOUNT");
        String firstName = extras.getString("P2P_TO_FIRSTNAME");
        String lastName = extras.getString("P2P_TO_LASTNAME");
        String amount = extras.getString("P2P_SENDMONEY_AMOUNT");
        String confirmation = extras.getString("P2P_CONFIRMATION");
        String deliverySpeed = extras.getString("P2P_DELIVERY_SPEED");
        boolean sentSMS = extras.getBoolean("P2P_PAYMENT_IS_SHARED_SECRET");

        TextView fromAccountView = (TextView) findView(R.id.ts_from_account);
        TextView toAccountView = (TextView) findView(R.id.ts_to_account);
        TextView amountView = (TextView) findView(R.id.ts_amount);
        TextView confirmationView = (TextView) findView(R.id.ts_confirmation_number);
        TextView additionalInfoView = (TextView) findView(R.id.ts_additional_info);

        // The name is "first last" when both are present. When both are empty, toName stays empty
        // and the recipient view keeps its layout text, as each view below does when its value is
        // empty.
        String toName = "";
        if (!TextUtils.isEmpty(firstName))
        {
            toName += firstName;
        }
        if (!TextUtils.isEmpty(lastName))
        {
            toName += " " + lastName;
        }

        if (!TextUtils.isEmpty(fromAccount))
        {
            fromAccountView.setText(fromAccount);
        }
        if (!TextUtils.isEmpty(toName))
        {
            toAccountView.setText(toName);
        }
        if (!TextUtils.isEmpty(amount))
        {
            amountView.setText(AppUtils.formatCurrency(amount));
        }
        if (!TextUtils.isEmpty(confirmation))
        {
            confirmationView.setText(confirmation);
        }

        // With the shared-secret flag, the note names the recipient by first name only. Otherwise
        // the note is filled with the first name and the delivery speed. Either string is parsed
        // as HTML, so markup in the resource is rendered.
        additionalInfoView
                .setText(Html
                        .fromHtml(sentSMS ? AppUtils.getString2(
                                R.string.p2p_send_money_confirmation_shared_secret, new Object[]{firstName})
                                : String.format(
                                        getString(R.string.p2p_send_money_confirmation_add_details_text),
                                        firstName, deliverySpeed)));

        Button b = (Button) findView(R.id.Btn_SendMore);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                p2pActivity.onBackPressed();
            }
        });
        // The same local variable is reused for the second button after the first listener has
        // been set.
        b = (Button) findView(R.id.Btn_ViewActivities);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                p2pActivity.selectActivityTab();
                p2pActivity.onBackPressed();
            }
        });
        p2pActivity.setSelectedTab(AppUtils.resolveStringId(R.string.p2p_pay_tab_tag));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        rootView = getThemedInflater(inflater).inflate(R.layout.p2p_send_money_details, null);
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        p2pActivity.onBackPressed();
    }

    @Override
    public void onDestroyView()
    {
        // The tabs are enabled again before the superclass tears the view down, matching the
        // disable in onActivityCreated.
        p2pActivity.setTabsEnabled(true);
        super.onDestroyView();
    }

    @Override
    public final boolean shouldHandleBack()
    {
        // The back key also lands on the activity tab, the same as the "view activities" button.
        p2pActivity.selectActivityTab();
        return super.shouldHandleBack();
    }
}
