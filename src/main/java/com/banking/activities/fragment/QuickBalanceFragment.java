/*
 * Loads the balances for the quick-balance user without a login session and keeps them in three
 * lists that share indexes: display items, account ids and connectors. onActivityCreated sends the
 * accounts request with this fragment as its callback, and the answer arrives in onSuccess or
 * onError. The adapter reads quickBalanceItems itself, so refreshes change that list in place and
 * notify it. TransactionsCallback later finds an account's index by id and updates the item at the
 * same index.
 */
package com.banking.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.R;
import com.banking.adapters.QuickBalanceAdapter;
import com.banking.apigee.ApigeeServiceFactory;
import com.banking.apigeeconnectionmodule.client.ApigeeCallback;
import com.banking.apigeeconnectionmodule.client.ApigeeClient;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector;
import com.banking.apigeeconnectionmodule.client.TransactionListCallback;
import com.banking.controller.BaseFragment;
import com.banking.model.datacontainer.QuickBalanceDataContainer;
import com.banking.utils.AgentTypes;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.QuickBalanceManager;
import com.di.mobilesdk.exception.MobileSdkException;

import di.com.commonmodule.datacontainers.Transaction;
import di.com.commonmodule.datacontainers.WearBalance;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick-balance peek on the login screen: the balances of the accounts the enabled user chose,
 * from the quick-balance gateway with the stored token, without logging in. Each row can load the
 * account's recent transactions (QuickBalanceAdapter).
 */
public class QuickBalanceFragment extends BaseFragment implements ApigeeCallback {

    /** An account of the list, by its gateway id; the same position as its item. */
    public static final class AccountRef {
        /**
         * Id from the balance returned by the gateway; TransactionsCallback matches it with
         * equals.
         */
        public final String accountId;

        AccountRef(String accountId) {
            this.accountId = accountId;
        }
    }

    /**
     * Handed to the adapter in onCreateView and never replaced, so every update must change this
     * same list. Position i here, in accounts and in connectors refers to the same account.
     */
    public final ArrayList<QuickBalanceDataContainer> quickBalanceItems = new ArrayList<>();
    public final List<AccountRef> accounts = new ArrayList<>();
    /**
     * One entry per account; onSuccess stores the same connector instance in every position.
     */
    public final List<ApigeeConnector> connectors = new ArrayList<>();
    public ApigeeClient connectionSettings;
    private QuickBalanceAdapter adapter;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quick_balance_layout, container, false);
        message = (TextView) findView(R.id.quick_balance_message);
        adapter = new QuickBalanceAdapter(getActivity(), quickBalanceItems, this);
        ((ListView) findView(R.id.quick_balance_list)).setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new client, with the local IP and two new UUIDs, is made each time the activity is
        // created.
        connectionSettings = new ApigeeClient(AppUtils.getLocalIpAddress(), AppUtils.generateUuid(), AppUtils.generateUuid());
        String guid = AppPrefs.getString("qb_enabled_id");
        // The accounts URL is the base URL followed by the get-accounts path, formatted with the
        // FI id and the enabled id from "qb_enabled_id".
        String url = AppUtils.resolveStringId(R.string.apigee_base_url) + AppUtils.getString2(R.string.get_accounts_url,
                AppUtils.resolveStringId(R.string.fiid), guid);
        ApigeeConnector connector = ApigeeServiceFactory.create(QuickBalanceManager.getMode(), AppUtils.getContext());
        message.setText(R.string.qb_widget_loading);
        // The status starts as FAILURE, so both a thrown MobileSdkException and a FAILURE result
        // lead to the generic error below; only the exception also vibrates.
        ApigeeConnector.ResultCode status = ApigeeConnector.ResultCode.FAILURE;
        try {
            status = connector.requestAccounts(getActivity(), connectionSettings, AppUtils.resolveStringId(R.string.intuit_offeringid_val),
                    AppPrefs.getString("qb_oauth_token"), url, AppUtils.resolveStringId(R.string.fiid), guid,
                    AppUtils.buildUserAgent(AgentTypes.AgentType.MOBILE), this, false);
        } catch (MobileSdkException e) {
            AppUtils.vibrateOnError();
        }
        if (status == ApigeeConnector.ResultCode.FAILURE) {
            onError(ApigeeConnector.ErrorType.GENERIC_ERROR);
        }
    }

    @Override
    public void onSuccess(ArrayList<WearBalance> balances) {
        ApigeeConnector connector = ApigeeServiceFactory.create(QuickBalanceManager.getMode(), AppUtils.getContext());
        ArrayList<QuickBalanceDataContainer> items = new ArrayList<>();
        // All three lists are cleared and refilled in one loop so their indexes stay aligned; the
        // items are collected separately and copied in by refreshQuickBalanceList.
        accounts.clear();
        connectors.clear();
        for (WearBalance balance : balances) {
            items.add(new QuickBalanceDataContainer(balance));
            accounts.add(new AccountRef(balance.getId()));
            connectors.add(connector);
        }
        message.setVisibility(View.GONE);
        refreshQuickBalanceList(items);
    }

    /** The gateway's answer instead of balances: the token expired, no accounts, or any other failure. */
    @Override
    public void onError(ApigeeConnector.ErrorType errorType) {
        // A late callback after the fragment has left its activity is ignored.
        if (getActivity() == null) {
            return;
        }
        // An expired or forbidden token, no accounts, and every other error type each get their
        // own message; the last one covers all other types.
        int text = errorType == ApigeeConnector.ErrorType.FORBIDDEN_ACCESS ? R.string.qb_oauth_token_expired_message
                : errorType == ApigeeConnector.ErrorType.NO_ACCOUNTS ? R.string.qb_no_accounts_message
                : R.string.AlertMessage_ServiceUnavailable;
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    /** Shows the items; the list is the one the adapter reads. */
    public void refreshQuickBalanceList(ArrayList<QuickBalanceDataContainer> items) {
        // TransactionsCallback passes quickBalanceItems itself. Clearing it before addAll would
        // empty both lists at once, so the copy is skipped when the argument is the adapter's own
        // list.
        if (items != quickBalanceItems) {
            quickBalanceItems.clear();
            quickBalanceItems.addAll(items);
        }
        // Before onCreateView the adapter is null, and the list is only filled.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The recent transactions of one account, or why there are none; the row shows them. */
    public final class TransactionsCallback implements TransactionListCallback {
        /**
         * Must be set to the row's account id before the request; show updates only the rows with
         * this id.
         */
        public String accountId;

        @Override
        public void onTransactionListReceived(ArrayList<Transaction> transactions) {
            show(transactions, false);
        }

        @Override
        public void onTransactionListError(ApigeeConnector.ErrorType errorType) {
            // NO_TRANSACTIONS gives an empty list with no error flag; any other error gives a null
            // list with the error flag set.
            show(errorType == ApigeeConnector.ErrorType.NO_TRANSACTIONS ? new ArrayList<Transaction>() : null,
                    errorType != ApigeeConnector.ErrorType.NO_TRANSACTIONS);
        }

        private void show(ArrayList<Transaction> transactions, boolean error) {
            // Every index whose id matches is updated, so duplicate ids all change. The index is
            // valid in quickBalanceItems because onSuccess fills both lists together.
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).accountId.equals(accountId)) {
                    QuickBalanceDataContainer item = quickBalanceItems.get(i);
                    item.setShowTransactions(false);
                    item.setmTransactionList(transactions);
                    item.setShowTransactionError(error);
                }
            }
            refreshQuickBalanceList(quickBalanceItems);
        }
    }
}
