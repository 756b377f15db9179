/*
 * Loads the quick balance account list from the server and shows it in a RecyclerView. While edit
 * mode is on, the user can reorder it by long-press drag, and saveAccountOrder sends an order back
 * through QuickBalanceManager.setSortOrder. loadState, waitingSave, the account list and the edit,
 * change and sorting flags go into the instance state bundle, so a recreated fragment restores the
 * list without reloading. Server results come back through SortingCallback. The manager's
 * listeners are cleared in onPause and set again in onResume, which instead hands over at once a
 * result found in accountsResult or statusResult.
 */
package com.banking.activities.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.adapters.AccountListAdapter;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector;
import com.banking.components.SwipeItemTouchCallback;
import com.banking.controller.BaseFragment;
import com.banking.events.RefreshEvent;
import com.banking.tab.components.FontLoader;
import com.banking.utils.AppUtils;
import com.banking.utils.QuickBalanceManager;
import di.com.commonmodule.datacontainers.WearBalance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickBalanceSortingFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View noAccountsLabel;
    private TextView noAccountsText;
    public AccountListAdapter adapter;

    /**
     * Goes from NOT_LOADED to LOADING when a fetch starts, then to LOADED when the result is
     * handled or the fetch fails to start. Only LOADING makes onResume attach an accounts
     * listener, and only LOADED restores a saved list.
     */
    private int loadState = NOT_LOADED;
    private static final int NOT_LOADED = 0;
    private static final int LOADING = 1;
    private static final int LOADED = 2;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Kept even before the adapter exists, so showAccounts can build the list in the right mode;
     * it is saved across recreation.
     */
    public boolean editMode = false;
    /**
     * Gains the adapter's order-changed report when state is saved, and is cleared only by a
     * successful save.
     */
    public boolean dataChanged = false;
    /**
     * True from the start of a setSortOrder call until its result is handled; it lets onResume
     * reattach a status listener after a pause or recreation.
     */
    private boolean waitingSave = false;
    /**
     * True when the last list shown was empty; onResume then posts the RefreshEvent again.
     */
    private boolean sortingDisabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.quick_balance_sorting_layout, container, false);
        rootView.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            loadState = savedInstanceState.getInt("QB_DATA_LOAD_STATE", NOT_LOADED);
            editMode = savedInstanceState.getBoolean("QB_DATA_EDIT", false);
            dataChanged = savedInstanceState.getBoolean("QB_DATA_CHANGED", false);
            waitingSave = savedInstanceState.getBoolean("QB_WAITING_SAVE", false);
            sortingDisabled = savedInstanceState.getBoolean("QB_SORTING_DISABLED", false);

            if (LOADED == loadState) {
                // The list was saved as an Object[], so each element is cast back. A null array
                // restores as an empty list, which shows the no-accounts label. For example, a
                // fetch that failed to start leaves loadState LOADED with no adapter, so after
                // rotation the screen shows the empty label.
                Object[] data = (Object[]) savedInstanceState.getSerializable("QB_DATA");
                List<WearBalance> allAccounts = new ArrayList<>();
                if (data != null) {
                    for (Object datum : data) {
                        allAccounts.add((WearBalance) datum);
                    }
                }
                showAccounts(allAccounts);
            }
        }

        // A load or save started by an earlier instance is taken over in onResume, which delivers a
        // result that already arrived (once) or waits as the listener.
        if (NOT_LOADED == loadState) {
            // Must load the accounts before we can allow sorting

            showProgress();
            // Set before fetchAccounts, so a result delivered during the call sets LOADED in the
            // callback and is not overwritten afterwards.
            loadState = LOADING;

            QuickBalanceManager qbManager = QuickBalanceManager.getInstance();
            QuickBalanceManager.AccountsListener listener = new SortingCallback(this);

            // Load the list of all accounts, and the order, from the server

            if (ApigeeConnector.ResultCode.FAILURE == qbManager.fetchAccounts(getActivity(), listener)) {
                // A call that fails to start sets LOADED rather than NOT_LOADED, so neither
                // onResume nor a recreated instance waits for or retries the fetch; no list is
                // built and adapter stays null.
                hideProgress();
                showAlert(AppUtils.resolveStringId(R.string.Network_Error), R.string.AlertTitle_Sorry);
                loadState = LOADED;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        List<WearBalance> allAccountsList = null;
        if (adapter != null) {
            allAccountsList = adapter.allAccounts;
            // Folds any reorder reported by the adapter into dataChanged, so an unsaved order
            // survives recreation.
            dataChanged |= adapter.consumeOrderChanged();
        }

        outState.putInt("QB_DATA_LOAD_STATE", loadState);
        // An array is Serializable, so the list can be stored this way; writing the bundle out
        // also requires the WearBalance elements to be serializable.
        outState.putSerializable("QB_DATA", allAccountsList == null ? null : allAccountsList.toArray());
        outState.putBoolean("QB_DATA_CHANGED", dataChanged);
        outState.putBoolean("QB_DATA_EDIT", editMode);
        outState.putBoolean("QB_WAITING_SAVE", waitingSave);
        outState.putBoolean("QB_SORTING_DISABLED", sortingDisabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the list was empty, the RefreshEvent first posted by showAccounts is posted
        // again on every resume.
        if (sortingDisabled) {
            AppUtils.getCacheInstance().post(new RefreshEvent());
        }

        // Listen again for a load or save still in flight, or take a result that arrived while paused.
        QuickBalanceManager qbManager = QuickBalanceManager.getInstance();
        // A pending load takes precedence over a pending save; at most one listener is set per
        // resume.
        if (LOADING == loadState) {
            QuickBalanceManager.AccountsListener listener = new SortingCallback(this);
            if (qbManager.accountsResult == null) {
                qbManager.accountsListener = listener;
            } else {
                listener.onAccountsResult(qbManager.accountsResult.status, qbManager.accountsResult.accounts);
                // Cleared after delivery so the same stored result is not handled twice.
                qbManager.accountsResult = null;
            }
        } else if (waitingSave) {
            QuickBalanceManager.StatusListener listener = new SortingCallback(this);
            if (qbManager.statusResult == null) {
                qbManager.statusListener = listener;
            } else {
                listener.onStatusResult(qbManager.statusResult.status);
                qbManager.statusResult = null;
            }
        }
    }

    @Override
    public void onPause() {

        // Results that arrive while paused do not reach this instance. onResume checks
        // accountsResult and statusResult for them.
        QuickBalanceManager qbManager = QuickBalanceManager.getInstance();
        qbManager.accountsListener = null;
        qbManager.statusListener = null;

        super.onPause();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Populates an adapter with the accounts, case necessary, and configures RV to use the adapter.
     */
    private void showAccounts(final List<WearBalance> data) {
        // Looks the views up on every call, so it needs the inflated root; it runs on restore and
        // on each accounts result.
        recyclerView = (RecyclerView) findView(R.id.sorting_list);
        noAccountsLabel = findView(R.id.sorting_no_accounts_label);

        Typeface typeface = FontLoader.getTypeface(13);
        noAccountsText = (TextView) findView(R.id.sorting_no_accounts_text);
        noAccountsText.setTypeface(typeface);

        // An empty list hides the list view and shows the no-accounts label; the adapter field
        // keeps whatever value it had.
        if (data.isEmpty()) {
            sortingDisabled = true;
            recyclerView.setVisibility(View.GONE);
            noAccountsLabel.setVisibility(View.VISIBLE);
            AppUtils.getCacheInstance().post(new RefreshEvent());
        } else {
            sortingDisabled = false;
            noAccountsLabel.setVisibility(View.GONE);
            // A new adapter is built on each call, using the current editMode.
            adapter = new AccountListAdapter(getActivity(), data, editMode);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
            recyclerView.addItemDecoration(dividerItemDecoration);

            // Swipe is off and long-press drag is on. The helper is only created here and is
            // attached by enableEditing, so drags work only in edit mode.
            SwipeItemTouchCallback callback = new SwipeItemTouchCallback(adapter);
            callback.swipeEnabled = false;
            callback.longPressDragEnabled = true;
            itemTouchHelper = new ItemTouchHelper(callback);

            if (editMode) {
                enableEditing();
            } else {
                disableEditing();
            }
        }
    }

    /**
     * waitingSave is set before setSortOrder, so a result during the call is handled by the
     * callback, and a pause or rotation mid-save lets onResume reattach. A call that fails to
     * start clears it again.
     */
    public final void saveAccountOrder(final List<WearBalance> orderList) {
        showProgress();

        waitingSave = true;
        final QuickBalanceManager qbManager = QuickBalanceManager.getInstance();
        QuickBalanceManager.StatusListener callback = new SortingCallback(this);

        // Begin asynchronous call to update account order
        if (ApigeeConnector.ResultCode.FAILURE == qbManager.setSortOrder(getActivity(), orderList, callback)) {
            hideProgress();
            showAlert(AppUtils.resolveStringId(R.string.Network_Error), R.string.AlertTitle_Sorry);
            waitingSave = false;
        }
    }

    /**
     * editMode is recorded even without an adapter, so a later showAccounts starts in edit mode.
     * With an adapter, the list is shown again, which undoes the all-disabled label from
     * disableEditing, and the drag helper is attached.
     */
    public final void enableEditing() {
        editMode = true;
        if (itemTouchHelper != null && adapter != null) {
            recyclerView.setVisibility(View.VISIBLE);
            noAccountsLabel.setVisibility(View.GONE);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            adapter.editMode = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaving edit mode detaches the drag helper and re-sorts allAccounts with the adapter's
     * EnabledFirstComparator. Its enabledFirst flag is ORed into orderChanged, so a reorder made
     * by the sort counts as a change.
     */
    public final void disableEditing() {
        editMode = false;
        if (itemTouchHelper != null && adapter != null) {
            itemTouchHelper.attachToRecyclerView(null);
            adapter.editMode = false;

            AccountListAdapter.EnabledFirstComparator comparator = adapter.new EnabledFirstComparator();
            Collections.sort(adapter.allAccounts, comparator);
            adapter.orderChanged |= comparator.enabledFirst;


            // The count returned by refreshVisibleAccounts decides the view: zero replaces the
            // list with the all-disabled message.
            int numAccounts = adapter.refreshVisibleAccounts();

            adapter.notifyDataSetChanged();

            if (0 == numAccounts) {
                recyclerView.setVisibility(View.GONE);
                noAccountsText.setText(AppUtils.resolveStringId(R.string.qb_all_accounts_disabled));
                noAccountsLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A non-leaky callback for the server's account list and account order results.
     */
    private static final class SortingCallback implements QuickBalanceManager.StatusListener, QuickBalanceManager.AccountsListener {

        /**
         * Weak, so a pending manager call does not keep a destroyed fragment alive; once the
         * fragment is collected, any result is dropped.
         */
        WeakReference<QuickBalanceSortingFragment> fragmentRef;

        SortingCallback(QuickBalanceSortingFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onAccountsResult(final ApigeeConnector.ErrorType errorType, final List<WearBalance> data) {
            QuickBalanceSortingFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // LOADED is set first, so a later onResume does not wait for this load again.
                fragment.loadState = LOADED;
                fragment.hideProgress();

                if (ApigeeConnector.ErrorType.SUCCESS == errorType) {
                    fragment.showAccounts(data);
                } else {
                    // NO_ACCOUNTS shows only the empty label, while any other failure also raises
                    // the network alert. For example, SUCCESS with an empty list and NO_ACCOUNTS
                    // both end in showAccounts with an empty list.
                    if (errorType != ApigeeConnector.ErrorType.NO_ACCOUNTS) {
                        fragment.showAlert(AppUtils.resolveStringId(R.string.Network_Error), R.string.AlertTitle_Sorry);
                    }
                    fragment.showAccounts(new ArrayList<WearBalance>());
                }
            }
        }

        @Override
        public final void onStatusResult(final ApigeeConnector.ErrorType errorType) {
            QuickBalanceSortingFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.waitingSave = false;
                fragment.hideProgress();

                // Only success clears dataChanged; on failure it keeps its value, so the order
                // still counts as unsaved.
                if (ApigeeConnector.ErrorType.SUCCESS == errorType) {
                    fragment.dataChanged = false;
                } else {
                    new StringBuilder("Error setting account order: ").append(errorType.toString());
                    AppUtils.vibrateOnError();
                    fragment.showAlert(AppUtils.resolveStringId(R.string.AlertMessage_ServiceUnavailable), R.string.AlertTitle_Sorry);
                }
            }
        }
    }
}
