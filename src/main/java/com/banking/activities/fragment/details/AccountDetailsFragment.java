/*
 * Builds a dialog whose message joins the account's additional attributes and whose title is the
 * account's name.
 */
package com.banking.activities.fragment.details;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.banking.R;
import com.banking.model.datacontainer.common.Account;
import com.banking.model.datacontainer.common.AdditionalAttributes;

/**
 * Dialog listing the further details of an account (its additional attributes), one
 * "label: value" line each.
 */
public class AccountDetailsFragment extends DialogFragment {
    private static final String KEY_ACCOUNT = "Selected Account";

    public static AccountDetailsFragment newInstance(Account account) {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments or no account, the message is empty and the title falls back to the
        // default.
        Account account = getArguments() != null ? (Account) getArguments().getParcelable(KEY_ACCOUNT) : null;
        StringBuilder details = new StringBuilder();
        if (account != null && account.getAdditionalAttributes() != null) {
            for (AdditionalAttributes.Item item : account.getAdditionalAttributes().getItems()) {
                // A newline goes between lines but not before the first one.
                if (details.length() > 0) {
                    details.append('\n');
                }
                // An empty label drops the "label: " prefix and an empty value adds nothing. For
                // example, label "Rate" with an empty value gives "Rate: ", and no label with
                // value "2%" gives "2%".
                details.append(TextUtils.isEmpty(item.getLabel()) ? "" : item.getLabel() + ": ")
                        .append(TextUtils.isEmpty(item.getValue()) ? "" : item.getValue());
            }
        }
        // The title is the nickname, or the description if there is no nickname, or the default
        // title if both are empty.
        String name = account == null ? null
                : !TextUtils.isEmpty(account.getNickName()) ? account.getNickName() : account.getDescription();
        return new AlertDialog.Builder(getActivity())
                .setTitle(TextUtils.isEmpty(name) ? getString(R.string.account_details_title) : name)
                .setMessage(details)
                .setPositiveButton(R.string.AlertButton_OK, null)
                .create();
    }
}
