/*
 * Asks the sender for a phone number to use as the second-factor token of a payment. The contact
 * comes from the fragment arguments, and its stored numbers are looked up by id in the contacts
 * data. Each number is listed as a tappable row, followed by an entry that reveals a text field
 * and a submit button for a new number. Picking a row or submitting a valid number stores the
 * token in the host P2PActivity's requestParams under "SecondFactorToken" and goes back. Invalid
 * input and the back key instead open a non-cancelable "phone number required" dialog. Whether the
 * new-number field was open is saved in instance state, and a static flag lets onResume reopen the
 * dialog after the fragment is recreated.
 */
package com.banking.activities.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.P2PActivity;
import com.banking.components.IFSButton;
import com.banking.components.PhoneNumberEditText;
import com.banking.controller.BaseP2PController;
import com.banking.model.datacontainer.p2p.P2PContactEntry;
import com.banking.model.datacontainer.p2p.P2PContactTokenTypeEnum;
import com.banking.model.datacontainer.p2p.P2PPhoneToken;
import com.banking.p2p.TokenFormatter;
import com.banking.tab.components.FontLoader;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;

import java.util.List;

public class P2PSharedSecretFragment extends BaseP2PController
{
    P2PActivity p2pActivity;

    PhoneNumberEditText newPhoneNumberField;

    IFSButton submitButton;

    /**
     * True once the new-number field has been revealed. It is saved under "NewNumberEntered", so
     * the field stays open after the fragment is recreated.
     */
    boolean newNumberEntered;

    /**
     * Static, so it is shared by every instance and outlives this one. It is set when the dialog
     * is shown and cleared by either dialog button, and onResume reads it to reopen the dialog.
     */
    static boolean sharedSecretDialogShown = false;

    private TextView additionalVerificationView;
    private TextView hintView;

    /**
     * The last dialog shown; onResume checks it to avoid a second copy, and onDestroy dismisses
     * it.
     */
    private Dialog phoneRequiredDialog;

    /**
     * Contact the payment is sent to
     */
    private P2PContactEntry contactEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle)
    {
        rootView = getThemedInflater(inflater).inflate(R.layout.p2p_shared_secret_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle state)
    {
        super.onActivityCreated(state);

        p2pActivity = (P2PActivity) getActivity();
        p2pActivity.prepareForFragment();
        setProgressMode(0);
        newPhoneNumberField = (PhoneNumberEditText) findView(R.id.newPhoneNumber);
        submitButton = (IFSButton) findView(R.id.Btn_Shared_Secret_Submit);
        additionalVerificationView = (TextView) findView(R.id.additional_verification);
        hintView = (TextView) findView(R.id.hintline);

        newPhoneNumberField.setFormattingRequired(true);
        newPhoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    onPhoneNumberSubmitted();
                    return true;
                }
                return false;
            }

        });

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                onPhoneNumberSubmitted();
            }
        });
        additionalVerificationView.setTypeface(FontLoader.getTypeface(11));
        hintView.setTypeface(FontLoader.getTypeface(13));

        Bundle fragmentArguments = getArguments();
        // The contact entry is required; without it the getId call below throws.
        contactEntry = (P2PContactEntry) fragmentArguments.get("p2p_key_send_contact_entry");

        // Restored before the list is built, so the check after the loop sees the saved value.
        if (state != null)
        {
            newNumberEntered = state.getBoolean("NewNumberEntered");
        }
        String contactId = contactEntry.getId();
        List<P2PPhoneToken> phoneTokens = getContactsData().getContact(contactId).getPhoneTokens();
        // A null list is treated like an empty one. Either way only the free-entry field is
        // offered, and one or more numbers give the selectable list.
        switch (phoneTokens == null ? 0 : phoneTokens.size())
        {
            case 0:
                newPhoneNumberField.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                hintView.setText(R.string.p2p_shared_secret_line2_2);
                break;

            default:
            {
                LinearLayout layout = (LinearLayout) findView(R.id.phoneNumberLayout);
                layout.setBackgroundResource(R.drawable.shared_secret_number_bg);
                for (P2PPhoneToken pt : phoneTokens)
                {
                    TextView tv = new TextView(getActivity());
                    // The row shows the number formatted as a phone token, and its click handler
                    // stores that displayed text, so the stored token is the formatted form.
                    String strippedNumber = TokenFormatter.format(pt.getPhoneNumber(),
                            P2PContactTokenTypeEnum.PHONE_TOKEN);
                    tv.setText(strippedNumber);
                    styleTokenView(tv);

                    layout.addView(tv);
                    tv.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View arg0)
                        {
                            // use the chosen number as second factor token
                            storeSecondFactorToken(((TextView) arg0).getText().toString());
                            p2pActivity.getNavigator().goBack();
                        }
                    });
                    // A thin separator follows every number row; its height comes from the
                    // separator_line_width dimension.
                    View separatorView = new View(getActivity());
                    separatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.separator_line_width)));
                    separatorView.setBackgroundColor(Color.parseColor("#dd999999"));
                    layout.addView(separatorView);
                }

                // A final entry after the list that reveals the hidden number field and submit
                // button when tapped.
                TextView tv = new TextView(getActivity());
                styleTokenView(tv);
                tv.setText(getString(R.string.p2p_enter_new_number));
                tv.setTextColor(Color.parseColor("#777777"));
                tv.setTextSize(18f);
                layout.addView(tv);
                tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // set the visibility flags
                        newNumberEntered = true;
                        view.setVisibility(View.GONE);
                        newPhoneNumberField.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                    }
                });

                // After recreation with the field already open, the entry is hidden again and the
                // field shown, matching the state before.
                if (newNumberEntered)
                {
                    // hide the entry for a new number
                    tv.setVisibility(View.GONE);
                    newPhoneNumberField.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The dialog is reopened only when the flag is set and no dialog from this instance is
        // showing. For example, a recreated instance has no dialog, so a set flag shows it again.
        if (sharedSecretDialogShown && (phoneRequiredDialog == null || !phoneRequiredDialog.isShowing()))
        {
            showPhoneRequiredDialog();
        }
    }

    @Override
    public final boolean shouldHandleBack()
    {
        // Back is always consumed here; the dialog's confirm button is the way to leave without a
        // token.
        showPhoneRequiredDialog();
        return true;
    }

    public final void onPhoneNumberSubmitted()
    {
        // The field formats text as it is typed, so isFormattedPhoneNumber checks the formatted
        // text; anything that fails opens the dialog instead of storing a token.
        String secondFactorToken = newPhoneNumberField.getText().toString();
        // Client side validation. guard against non-provisioned numbers.
        if (AppUtils.isFormattedPhoneNumber(secondFactorToken))
        {
            storeSecondFactorToken(secondFactorToken);
            // The soft keyboard is hidden before navigating back so it does not stay open over the
            // previous screen.
            InputMethodManager inpManager = (InputMethodManager) getSystemService(
                    "input_method");
            inpManager.hideSoftInputFromWindow(newPhoneNumberField.getWindowToken(), 0);
            p2pActivity.getNavigator().goBack();
        }
        else
        {
            showPhoneRequiredDialog();
        }
    }

    private void showPhoneRequiredDialog()
    {
        int popupStyle = R.style.p2p_sendMoney_confirm_popup;
        // Legacy OS versions get their own popup style; all other versions use the default one.
        if (ContextUtils.isLegacyOsVersion())
        {
            popupStyle = R.style.p2p_sendMoney_confirm_popup_v10;
        }

        final Dialog dialog = new Dialog(getActivity(), popupStyle);

        // 3: left icon feature
        dialog.requestWindowFeature(3);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.p2p_phone_number_required_title);
        dialog.setContentView(R.layout.p2p_phone_number_required);
        dialog.setFeatureDrawableResource(3,
                R.drawable.icon_dialog_alert_holo_light);

        ((TextView) dialog.findViewById(android.R.id.title)).setSingleLine(false);

        TextView tv;

        tv = (TextView) dialog.findViewById(R.id.p2p_confirm_popup_cancel_btn);
        tv.setTypeface(FontLoader.getTypeface(13));
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Cancel only closes the dialog and clears the flag, leaving the user on this
                // screen to enter a number.
                sharedSecretDialogShown = false;
                dialog.dismiss();

            }
        });

        tv = (TextView) dialog.findViewById(R.id.p2p_confirm_popup_confirm_btn);
        tv.setTypeface(FontLoader.getTypeface(13));
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Confirm clears the flag and then leaves this screen without storing any token.
                sharedSecretDialogShown = false;
                dialog.dismiss();
                p2pActivity.getNavigator().goBack();

            }
        });

        dialog.show();
        // The dialog and the flag are recorded after show, so onResume and onDestroy can find the
        // dialog.
        phoneRequiredDialog = dialog;
        sharedSecretDialogShown = true;
    }

    private static void styleTokenView(TextView tv)
    {
        tv.setTypeface(FontLoader.getTypeface(13));
        tv.setTextColor(Color.parseColor("#222222"));
        tv.setTextSize(18f);// sp
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // setPadding takes pixels, so the padding is 16 px on every side, unlike the sp text size
        // above.
        tv.setPadding(16, 16, 16, 16);
    }

    /**
     * Save the new tokens
     *
     * @param token the second factor token
     */
    private void storeSecondFactorToken(String token)
    {
        // The token is written into the activity's existing bundle; requestParams must already be
        // non-null.
        Bundle bundle = p2pActivity.requestParams;
        bundle.putString("SecondFactorToken", token);
        p2pActivity.requestParams = bundle;
    }

    @Override
    public void onDestroy()
    {
        // The dialog is dismissed so its window is not left behind. The static flag is left
        // unchanged, so a recreated instance reopens the dialog in onResume.
        if (phoneRequiredDialog != null)
        {
            phoneRequiredDialog.dismiss();
            phoneRequiredDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved after the superclass state, under the key read back in onActivityCreated.
        outState.putBoolean("NewNumberEntered", newNumberEntered);
    }
}
