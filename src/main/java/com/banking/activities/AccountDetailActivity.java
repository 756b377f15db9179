package com.banking.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;

import com.banking.R;
import com.banking.activities.fragment.TransactionHistoryFragment;
import com.banking.adapters.AccountListAdapter;
import com.banking.callbacks.HistorySearchHost;
import com.banking.controller.IFSActivityController;
import com.banking.fingerprint.FingerprintController;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.model.datacontainer.common.Account;
import com.banking.model.datacontainer.history.TransactionHistoryHandler;
import com.banking.pushcampaign.PushCampaign;
import com.banking.pushcampaign.PushCampaignFactory;
import com.banking.session.AppSession;
import com.banking.viewmodel.AccountViewModel;
import com.di.cmf.accounts.NativeAccountAttributeKey;

import di.com.commonmodule.datacontainers.WearBalance;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts screen: the landing page after login (extra SHOW_LOADING_DIALOG) and the menu's
 * Accounts entry. It lists the user's accounts of the login reply (AccountDetailsDataContainer in
 * AppSession), named as their view models name them, with their balances. Tapping an account
 * opens its transaction history (TransactionHistoryFragment) in place of the list, with the
 * history's search; back returns to the list. After a password login it may offer fingerprint
 * login (FingerprintController.shouldPromptLogin).
 */
public class AccountDetailActivity extends IFSActivityController
        implements HistorySearchHost, FingerprintController.PromptListener {

    private AccountListAdapter adapter;
    private ProgressDialog loading;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);

        // Right after login the loading dialog takes over from the login's progress until the
        // accounts are drawn, and the marketing campaign shows what waited for the login: its
        // messages, and the screen of a deep link that came while logged out.
        if (savedInstanceState == null && getIntent().getBooleanExtra("SHOW_LOADING_DIALOG", false)) {
            loading = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
            PushCampaign pushCampaign = PushCampaignFactory.getInstance(this);
            pushCampaign.showInAppNotification();
            pushCampaign.showUnauthorizedNotification();
            pushCampaign.openDeepLink(this);
            if (AppSession.getInstance().password != null) {
                FingerprintController.shouldPromptLogin(this);
            }
        }

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.account_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        openHistory(recyclerView.getChildAdapterPosition(clicked));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
        // The list shows while no history is open, also when the activity is made again with one.
        final FragmentManager fragments = getSupportFragmentManager();
        FragmentManager.OnBackStackChangedListener showList = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                recyclerView.setVisibility(fragments.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        fragments.addOnBackStackChangedListener(showList);
        showList.onBackStackChanged();

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    /** Offers fingerprint login; accepting opens its settings, where the user turns it on. */
    @Override
    public void onPromptRequested() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.finger_print_text)
                .setMessage(R.string.fingerprint_disabled_status)
                .setPositiveButton(R.string.fingerprint_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(AccountDetailActivity.this, FingerPrintSettingsActivity.class));
                    }
                })
                .setNegativeButton(R.string.AlertButton_Cancel, null)
                .show();
    }

    /** The session's current accounts, also when the screen comes back after a transfer. */
    @Override
    protected void onResume() {
        super.onResume();
        // Not in edit mode: that is the quick-balance sorting screen's, with its handles and switches.
        adapter = new AccountListAdapter(this, toListItems((AccountDetailsDataContainer) AppSession.getInstance()
                .getDataContainer(AccountDetailsDataContainer.class.getName())), false);
        ((RecyclerView) findViewById(R.id.account_list)).setAdapter(adapter);
    }

    /** Opens the history of the account at that place in the list. */
    private void openHistory(int position) {
        AccountDetailsDataContainer container = (AccountDetailsDataContainer) AppSession.getInstance()
                .getDataContainer(AccountDetailsDataContainer.class.getName());
        if (container == null || position < 0 || position >= container.getList().size()) {
            return;
        }
        Account account = container.getList().get(position);
        Bundle args = new Bundle();
        args.putParcelable("Selected Account", account);
        args.putBoolean("Transfer Not Available", account.getDisplayFlag() == null || !account.getDisplayFlag().isTransferFrom());
        TransactionHistoryFragment history = new TransactionHistoryFragment();
        history.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, history).addToBackStack(null).commit();
    }

    /** The history's search filters its loaded rows as the query changes. */
    @Override
    public void attachSearchView(SearchView view) {
        searchView = view;
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                TransactionHistoryHandler history = TransactionHistoryHandler.getAccountHistoryData();
                Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (history != null && history.updateFilter(query) && screen instanceof TransactionHistoryFragment) {
                    ((TransactionHistoryFragment) screen).updateHistoryView();
                }
                return true;
            }
        });
    }

    @Override
    public void restoreFilter(String query, boolean reset) {
        searchView.setVisibility(reset ? View.VISIBLE : View.GONE);
        searchView.setQuery(query, false);
    }

    @Override
    public void onHistoryReset() {
        searchView.setVisibility(View.VISIBLE);
        searchView.setQuery("", false);
    }

    @Override
    public void onNoHistory() {
        searchView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    private void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /** The account's first balance, as its view model labels it: "  Available: $1,234.56". */
    private static String balanceText(AccountViewModel model) {
        for (AccountViewModel.AccountDetailRow row : model.getDetailRows()) {
            if (!row.isSeparator() && (row.detail.getType() == NativeAccountAttributeKey.CURRENT_BALANCE_AMOUNT
                    || row.detail.getType() == NativeAccountAttributeKey.AVAILABLE_BALANCE_AMOUNT)) {
                return "  " + AccountViewModel.getLabel(row.detail) + ": " + AccountViewModel.getValue(row.detail);
            }
        }
        return "";
    }

    /**
     * One list item per account of the login reply, in the reply's order: its id, category and
     * type, with the name and number of its view model (the account's own ones when the account
     * could not be converted).
     */
    static List<WearBalance> toListItems(AccountDetailsDataContainer container) {
        List<WearBalance> items = new ArrayList<>();
        if (container == null) {
            return items;
        }
        for (Account account : container.getList()) {
            AccountViewModel model = new AccountViewModel(account);
            WearBalance item = new WearBalance();
            item.setId(account.getAcctIdentifier());
            item.setCategory(account.getCategory());
            item.setAccountType(account.getAccountType());
            if (model.nativeAccount != null) {
                item.setDisplayName(model.nativeAccount.getName());
                item.setAccountNumber(model.nativeAccount.getAccountNumber() + balanceText(model));
            } else {
                item.setDisplayName(!TextUtils.isEmpty(account.getNickName()) ? account.getNickName() : account.getDescription());
                item.setAccountNumber(account.getDisplayAccNumber());
            }
            items.add(item);
        }
        return items;
    }
}
