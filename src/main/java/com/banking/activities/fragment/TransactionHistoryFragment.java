/*
 * Shows one account's transaction history in a sticky-header list, with an account summary header
 * and a footer, and fetches more pages as the user scrolls. onCreateView finds the views, restores
 * saved error state and the account bundle, and then calls bindAccount. bindAccount resets
 * per-account state when the account changes and makes the shared TransactionHistoryHandler track
 * this account, creating a new one if needed. It then builds the header and adapter and finishes
 * with updateHistoryView. loadNextPage sends the next page request; onHistoryUpdated merges the
 * response into the handler and then either refreshes the view or asks for another page, and
 * onRollback undoes a failed page. The handler is static shared state read by every method, so
 * bindAccount must run after rootView and scrollListener exist.
 */
package com.banking.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.TransferActivity;
import com.banking.activities.fragment.details.AccountDetailsFragment;
import com.banking.adapters.TransactionHistoryAdapter;
import com.banking.callbacks.HistorySearchHost;
import com.banking.controller.BaseFragment;
import com.banking.events.HistoryLoadEvent;
import com.banking.model.datacontainer.TransactionHistoryContainer;
import com.banking.model.datacontainer.common.Account;
import com.banking.model.datacontainer.history.HistoryItem;
import com.banking.model.datacontainer.history.TransactionHistoryHandler;
import com.banking.model.request.beans.TransactionHistoryInfoObj;
import com.banking.session.AppSession;
import com.banking.tab.components.FontLoader;
import com.banking.utils.AccountHelper;
import com.banking.utils.AppUtils;
import com.banking.viewmodel.AccountViewModel;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen to display the transaction history
 */
public class TransactionHistoryFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {
    /**
     * Account summary header placed above the list. A null value tells bindAccount to inflate and
     * fill a new one; onCreateView and account changes set it to null.
     */
    public View headerView;
    /**
     * Account read from the "Selected Account" parcelable of the bound bundle. loadNextPage and
     * the no-history branch of updateHistoryView call account.isHistoryEnabled(), so they need an
     * account to have been bound.
     */
    Account account;
    /**
     * Its header and footer are added in bindAccount, so click positions include the header count,
     * which onItemClick subtracts.
     */
    public StickyListHeadersListView historyList;
    /**
     * Adapter for list of transactions: set in {@link #bindAccount}.
     */
    private TransactionHistoryAdapter historyAdapter;
    /**
     * A new listener is made for each view in onCreateView. Its endReached flag, set by
     * updateHistoryView and loadNextPage, stops scroll-driven paging.
     */
    private HistoryScrollListener scrollListener;
    /**
     * True if some part of the history supports running balance.
     */
    private boolean hasRunningBalance;
    /**
     * Details flag kept in the saved instance state.
     */
    private boolean detailsVisible;
    private boolean loadPending;
    /**
     * Last bundle passed to bindAccount. It is saved so that a recreated view rebinds the same
     * account instead of reading the fragment arguments again.
     */
    private Bundle accountArgs;
    /**
     * Verbiage to display when no transactions are found in account activity.
     */
    private TextView noResultText;

    /**
     * Error code received for the history request.
     */
    private int errorCode;
    /**
     * Error message received from remote service to be displayed in place of no results.
     */
    private String errorText;
    /**
     * Layout shown when there are no results.
     */
    private View noResultLayout;
    /**
     * Optional view (null-checked at every use). It is shown when the list is empty but history
     * exists, and hidden when a no-history message is shown.
     */
    private View noResultSeparator;
    /**
     * Progress indicator of the transaction list: set in
     * {@link #bindAccount}.
     */
    private ProgressBar progressBar;
    /**
     * Shadow of the history list.
     */
    private View historyShadow;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all state
     * comes from the arguments or the saved bundle, not from constructor parameters.
     */
    public TransactionHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Everything found below with findView is looked up in this rootView, and bindAccount
        // returns early until rootView is set.
        rootView = getThemedInflater(inflater).inflate(R.layout.transaction_details_layout, container, false);
        // A new view needs its own header and adapter, so those built for an earlier view are dropped.
        headerView = null;
        historyAdapter = null;
        historyList = (StickyListHeadersListView) findView(R.id.transactionList);
        noResultText = (TextView) findView(R.id.no_result_view);
        noResultLayout = findView(R.id.no_result_view_layout);
        // Layouts without a separate no-result container use the text view itself.
        if (noResultLayout == null) {
            noResultLayout = noResultText;
        }
        noResultSeparator = findView(R.id.no_result_separator);
        // A fresh listener starts with endReached false, so the first scroll near the end can
        // request a page until updateHistoryView sets the flag.
        scrollListener = new HistoryScrollListener();
        /*
         * Find an embedded search view, if present.
         */
        final SearchView transactionSearchView = (SearchView) findView(R.id.transaction_search_view);
        // The host activity is cast to HistorySearchHost here and in bindAccount and
        // updateHistoryView, so a host that does not implement it fails with ClassCastException.
        if (transactionSearchView != null) {
            ((HistorySearchHost) getActivity()).attachSearchView(transactionSearchView);
        }
        // Errors are cleared first so that a new view without saved state does not keep a previous
        // view's error message.
        errorCode = 0;
        errorText = null;
        final Bundle accountBundle;
        // Saved state wins over the arguments. Absent keys give false, 0 and null from the Bundle
        // getters, which matches a state with no error.
        if (savedInstanceState != null) {
            detailsVisible = savedInstanceState.getBoolean("DETAILS_SHOW_KEY");
            errorCode = savedInstanceState.getInt("ERROR_CODE_KEY");
            errorText = savedInstanceState.getString("ERROR_TEXT_KEY");

            accountBundle = savedInstanceState.getBundle("ACCOUNT_BUNDLE_KEY");
        } else {
            accountBundle = getArguments();
        }
        // Must come after rootView and scrollListener are set: bindAccount returns without effect
        // if rootView is null, and updateHistoryView dereferences scrollListener.
        bindAccount(accountBundle);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted once the host activity has been created, which is after onCreateView has already
        // bound the account.
        AppUtils.getCacheInstance().post(new HistoryLoadEvent());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // These four keys must match the ones read in onCreateView, or a recreated view loses its
        // account or error text.
        outState.putBoolean("DETAILS_SHOW_KEY", detailsVisible);
        outState.putBundle("ACCOUNT_BUNDLE_KEY", accountArgs);
        outState.putInt("ERROR_CODE_KEY", errorCode);
        outState.putString("ERROR_TEXT_KEY", errorText);


    }

    /**
     * After response containing part of account history is received,
     * <ul>
     * <li>Accumulate history data.</li>
     * <li>Request the next page if nothing was added and more is available.</li>
     * <li>Otherwise refresh the UI.</li>
     * </ul>
     */
    @Override
    public final void onHistoryUpdated() {

        AppUtils.vibrateOnError();
        final AppSession session = AppSession.getInstance();
        boolean continueLoading = false;
        boolean dataAdded = false;
        // The latest response is fetched from AppSession by the container's class name. It may be
        // null, in which case nothing is merged.
        final TransactionHistoryContainer data =
                (TransactionHistoryContainer) session.getDataContainer(TransactionHistoryContainer.class.getName());
        if (data != null) {
            final TransactionHistoryHandler accountDataManger = TransactionHistoryHandler.getAccountHistoryData();
            if (accountDataManger != null) {
                // A response is merged only when its account id matches the handler's account, so
                // a mismatched response adds nothing. Whether more pages exist is still read from
                // the handler.
                if (accountDataManger.matchAccountId(data.getAccountId())) {
                    dataAdded = accountDataManger.onNextSetOfData(data);
                }
                continueLoading = accountDataManger.areMoreTransactionsAvailable();
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Example: a page that adds no items while more remain (dataAdded false, continueLoading
        // true) triggers loadNextPage without a redraw. A page that adds items, or a final page,
        // redraws. With no response container both flags stay false, so the view is redrawn.
        if (dataAdded || !continueLoading) {
            updateHistoryView();
        } else {
            loadNextPage();
        }

    }

    /**
     * Handle message received for the get transaction history request
     * (request id 1003): track error information returned from service.
     * Otherwise delegate to superclass.
     *
     * @see com.banking.controller.BaseFragment#onMessageReceived(android.os.Message)
     */
    @Override
    protected final void onMessageReceived(final Message msg) {
        final AppSession session = AppSession.getInstance();
        // Only for request type 1003: any arg1 other than 2002 is stored as errorCode.
        // onErrorMessage then checks that code, and updateHistoryView uses it to choose the error
        // text.
        if (session.requestType == 1003 && msg.arg1 != 2002) {
            errorCode = msg.arg1;
            new StringBuilder("Error code: ").append(errorCode);
            AppUtils.vibrateOnError();
        }

        // The superclass handles every message, whether or not an error was recorded here.
        super.onMessageReceived(msg);
    }

    /**
     * Handle Error message received for the get
     * transaction history request: keep the error text returned from service
     * when an error code was received.  Otherwise delegate to superclass.
     *
     * @see com.banking.controller.BaseFragment#onErrorMessage(java.lang.String, int)
     */
    @Override
    protected final void onErrorMessage(final String errMessage, final int errCode) {
        // The service text is kept only if onMessageReceived stored a positive code first, so the
        // order of the two callbacks decides whether errorText is set.
        if (errorCode > 0) {
            this.errorText = errMessage;
            new StringBuilder("Error message: ").append(errorText);
            AppUtils.vibrateOnError();
        }

        super.onErrorMessage(errMessage, errCode);
    }

    /* (non-Javadoc)
     * @see com.banking.controller.BaseFragment#onRollback()
     */
    @Override
    public final boolean onRollback() {
        final AppSession session = AppSession.getInstance();
        // Only a rolled-back history request (type 1003) is handled. Every path returns false.
        if (session.requestType == 1003) {

            AppUtils.vibrateOnError();

            final TransactionHistoryContainer data =
                (TransactionHistoryContainer) session.getDataContainer(TransactionHistoryContainer.class.getName());
            if (data != null) {
                final TransactionHistoryHandler accountDataManger = TransactionHistoryHandler.getAccountHistoryData();
                if (accountDataManger != null) {
                    // The handler rolls back and the error is cleared only when the response's
                    // account matches the handler's. The view is redrawn in any case once a 1003
                    // request rolls back.
                    if (accountDataManger.matchAccountId(data.getAccountId())) {
                        accountDataManger.rollback();
                        errorCode = 0;
                        errorText = null;
                    }
                }
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            updateHistoryView();
        }
        return false;
    }

    /**
     * Listener for scrolls to get more transactions as requested by user.
     */
    private final class HistoryScrollListener implements AbsListView.OnScrollListener {
        /**
         * Back reference to the current instance of {@link TransactionHistoryFragment}.
         */
        private WeakReference<TransactionHistoryFragment> ownerRef;

        /**
         * True if all transactions have been retrieved.
         */
        boolean endReached = false;

        /**
         * The fragment is reached through this reference in onScroll, which skips loading once the
         * reference has been cleared.
         */
        private HistoryScrollListener() {
            ownerRef = new WeakReference<TransactionHistoryFragment>(TransactionHistoryFragment.this);
        }

        /**
         * Required.
         */
        @Override
        public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }

        /**
         * Loads the next page when no item is visible or the end of the list is in view.
         *
         * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
         */
        @Override
        public final void onScroll(final AbsListView view, final int firstVisibleItem,
                                   final int visibleItemCount, final int totalItemCount) {
            // Example: with 20 items, the first visible at 12 and 8 visible, 12 + 8 == 20, so a
            // page is requested. onScroll fires repeatedly, so loadNextPage can be called several
            // times until endReached is set.
            if (!endReached
                    && (visibleItemCount == 0 || firstVisibleItem + visibleItemCount == totalItemCount)) {
                //No item visible or end of list is being viewed.

                final TransactionHistoryFragment myFragment = ownerRef.get();
                if (myFragment != null) {
                    myFragment.loadNextPage();
                }
            }
        }
    }

    /**
     * Subtracting the header count turns the list position into an index in the handler's display
     * list. For example, with one header, position 3 becomes index 2.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // account for header views
        final int pos = position - historyList.getHeaderViewsCount();

        //  check data is still there and position is within bounds
        final TransactionHistoryHandler acctHistory = TransactionHistoryHandler.getAccountHistoryData();

        if (acctHistory != null) {
            final List<HistoryItem> historyList = acctHistory.getHistoryDisplayList();

            // Negative indexes (header clicks) and indexes past the end (footer clicks) are
            // ignored. Only items with a check image open the check viewer.
            if (pos >= 0 && historyList.size() > pos) {

                // do clicked item have an option to show check
                if (historyList.get(pos).hasCheckImage()) {
                    final HistoryItem selectedItem = historyList.get(pos);
                    final Intent checkDisplayIntent = new Intent(getHostContext(), com.banking.activities.CheckImageDisplayActivity.class);
                    // The account id comes from the shared handler, not from the bound account.
                    checkDisplayIntent.putExtra("KEY_ACCOUNT_ID", getAccountId());
                    // find index of the item in check list
                    final int selectedCheckIndex = acctHistory.getCheckList().indexOf(selectedItem);
                    checkDisplayIntent.putExtra("KEY_POSITION", selectedCheckIndex);
                    startActivity(checkDisplayIntent);
                }
            }
        }
    }

    @Override
    public final void hideLoading() {
        // Delegates to showProgress(false) in the superclass; the list's own progressBar is
        // handled separately.
        super.showProgress(false);
    }

    /**
     * Get history data and refresh screen.
     */
    public final void bindAccount(final Bundle accountBundle) {
        // Does nothing when the view doesn't exist yet or no bundle is given, so calls made before
        // onCreateView are dropped.
        if (rootView != null
                && accountBundle != null) {
            this.accountArgs = accountBundle;
            account = accountArgs.getParcelable("Selected Account");
            if (account != null) {

                // getAccountId returns null when no handler exists, and equals(null) is false, so
                // the first bind also takes this reset path. The reset clears header, adapter,
                // listeners, running-balance and error state so the code below rebuilds them.
                if (!account.getAcctIdentifier().equals(getAccountId())) {

                    // currently do not attempt to hold on to previous account data
                    AppUtils.vibrateOnError();
                    if (historyList != null) {
                        if (headerView != null) {
                            historyList.removeHeaderView(headerView);
                        }
                        historyList.setOnItemClickListener(null);
                        historyList.setOnScrollListener(null);
                    }
                    historyAdapter = null;
                    hasRunningBalance = false;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    headerView = null;
                    detailsVisible = false;
                    loadPending = false;
                    errorCode = 0;
                    errorText = null;
                }
                final String accountId = account.getAcctIdentifier();
                final TransactionHistoryHandler acctDataManager = TransactionHistoryHandler.getAccountHistoryData();
                // An existing handler for this account is reused, and the host restores its filter
                // query. reset is true when the handler already has history or more pages.
                // Otherwise a new handler is created for the account and the host is told the
                // history was reset.
                if (acctDataManager != null && acctDataManager.matchAccountId(accountId)) {
                    final boolean reset = acctDataManager.hasHistory() || acctDataManager.areMoreTransactionsAvailable();
                    ((HistorySearchHost) getActivity()).restoreFilter(acctDataManager.getFilterQuery(), reset);
                } else {
                    // request new history
                    AppUtils.vibrateOnError();
                    TransactionHistoryHandler.setAccountHistoryData(accountId);
                    ((HistorySearchHost) getActivity()).onHistoryReset();
                }

                // The header is rebuilt only when it is null, which happens after onCreateView or
                // an account change. Rebinding the same account keeps the existing header.
                if (headerView == null) {
                    final LayoutInflater l = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // construct header view
                    headerView = l.inflate(R.layout.account_history_header, historyList, false);
                    final View holder = headerView;

                    // fill header fields
                    final AccountViewModel accountViewModel = new AccountViewModel(this.account);

                    final TextView accountNameView = holder.findViewById(R.id.account_name);
                    accountNameView.setText(accountViewModel.getAccountName());
                    accountNameView.setContentDescription(accountViewModel.getAccountName());

                    final TextView accountHolderView = holder.findViewById(R.id.account_holder);
                    // change holder view if needed
                    final String holderName = accountViewModel.getHolderName();
                    // If the holder name is empty, this view keeps the visibility set in the
                    // layout.
                    if (!TextUtils.isEmpty(holderName)) {
                        accountHolderView.setVisibility(View.VISIBLE);
                        accountHolderView.setText(holderName);
                        accountHolderView.setContentDescription(holderName);
                    }


                    if (accountViewModel.isPastDue()) {
                        final View pastDueWarningView = holder.findViewById(R.id.account_past_due_info);
                        pastDueWarningView.setVisibility(View.VISIBLE);
                    }

                    final View loanGraphicView = holder.findViewById(R.id.account_list_loan_layout);
                    final View pastDueLayout = holder.findViewById(R.id.account_past_due_layout);

                    // Each detail row the view model returns reveals and fills its own part of the
                    // header. Parts with no matching row keep their layout visibility.
                    for (final AccountViewModel.AccountDetailRow accountDetailRow :
                            accountViewModel.getDetailRows()) {
                        switch (accountDetailRow.detail.getType()) {
                            // This is the only row whose value gets a color, resolved from the
                            // color id the row supplies.
                            case CURRENT_BALANCE_AMOUNT: {
                                final LinearLayout currentBalanceRow =
                                        holder.findViewById(R.id.account_current_balance_row);
                                currentBalanceRow.setVisibility(View.VISIBLE);
                                final TextView balanceLabel =
                                        holder.findViewById(R.id.account_current_balance_label);
                                final TextView balanceValue =
                                        holder.findViewById(R.id.account_current_balance_value);
                                balanceLabel.setText(AccountViewModel.getLabel(accountDetailRow.detail));
                                balanceLabel.setContentDescription(accountDetailRow.getLabelDescription());
                                balanceValue.setText(AccountViewModel.getValue(accountDetailRow.detail));
                                balanceValue.setContentDescription(accountDetailRow.getValueDescription());
                                balanceValue.setTextColor(
                                        ContextCompat.getColor(getActivity(), accountDetailRow.getValueColor())
                                );
                                break;
                            }
                            case AVAILABLE_BALANCE_AMOUNT: {
                                final LinearLayout availableBalanceRow =
                                        holder.findViewById(R.id.account_available_balance_row);
                                availableBalanceRow.setVisibility(View.VISIBLE);
                                final TextView balanceLabel =
                                        holder.findViewById(R.id.account_available_balance_label);
                                final TextView balanceValue =
                                        holder.findViewById(R.id.account_available_balance_value);
                                balanceLabel.setText(AccountViewModel.getLabel(accountDetailRow.detail));
                                balanceLabel.setContentDescription(accountDetailRow.getLabelDescription());
                                balanceValue.setText(AccountViewModel.getValue(accountDetailRow.detail));
                                balanceValue.setContentDescription(accountDetailRow.getValueDescription());
                                break;
                            }
                            case STATEMENT_BALANCE_AMOUNT: {
                                // Statement balance, due date and due amount rows all reveal the
                                // shared loan graphic, so any one of them shows it.
                                loanGraphicView.setVisibility(View.VISIBLE);
                                final View statementBalanceRow =
                                        holder.findViewById(R.id.account_statement_balance_row);
                                statementBalanceRow.setVisibility(View.VISIBLE);
                                final TextView balanceLabel =
                                        holder.findViewById(R.id.account_statement_balance_label);
                                final TextView balanceValue =
                                        holder.findViewById(R.id.account_statement_balance_value);
                                balanceLabel.setText(AccountViewModel.getLabel(accountDetailRow.detail));
                                balanceLabel.setContentDescription(accountDetailRow.getLabelDescription());
                                balanceValue.setText(AccountViewModel.getValue(accountDetailRow.detail));
                                balanceValue.setContentDescription(accountDetailRow.getValueDescription());
                                break;
                            }
                            case DUE_DATE: {
                                loanGraphicView.setVisibility(View.VISIBLE);
                                final View dueDateRow =
                                        holder.findViewById(R.id.account_due_date_row);
                                dueDateRow.setVisibility(View.VISIBLE);
                                final TextView dueDateLabel =
                                        holder.findViewById(R.id.account_due_date_label);
                                final TextView dueDateValue =
                                        holder.findViewById(R.id.account_due_date_value);
                                dueDateLabel.setText(AccountViewModel.getLabel(accountDetailRow.detail));
                                dueDateLabel.setContentDescription(accountDetailRow.getLabelDescription());
                                dueDateValue.setText(AccountViewModel.getValue(accountDetailRow.detail));
                                dueDateValue.setContentDescription(accountDetailRow.getValueDescription());
                                break;
                            }
                            case DUE_AMOUNT: {
                                loanGraphicView.setVisibility(View.VISIBLE);
                                final View dueAmountRow =
                                        holder.findViewById(R.id.account_due_amount_row);
                                dueAmountRow.setVisibility(View.VISIBLE);
                                final TextView dueAmountLabel =
                                        holder.findViewById(R.id.account_due_amount_label);
                                final TextView dueAmountValue =
                                        holder.findViewById(R.id.account_due_amount_value);
                                dueAmountLabel.setText(AccountViewModel.getLabel(accountDetailRow.detail));
                                dueAmountLabel.setContentDescription(accountDetailRow.getLabelDescription());
                                dueAmountValue.setText(AccountViewModel.getValue(accountDetailRow.detail));
                                dueAmountValue.setContentDescription(accountDetailRow.getValueDescription());
                                break;
                            }
                            case PAST_DUE_DATE: {
                                pastDueLayout.setVisibility(View.VISIBLE);
                                final TextView pastDueLabel =
                                        holder.findViewById(R.id.account_past_due_label);
                                // The past-due label is parsed as HTML before display, unlike the
                                // other labels.
                                pastDueLabel.setText(Html.fromHtml(AccountViewModel.getLabel(accountDetailRow.detail)));
                                pastDueLabel.setContentDescription(accountDetailRow.getLabelDescription());
                                break;
                            }
                            case PAST_DUE_AMOUNT: {
                                pastDueLayout.setVisibility(View.VISIBLE);
                                final TextView pastDueValue =
                                        holder.findViewById(R.id.account_past_due_value);
                                pastDueValue.setText(AccountViewModel.getValue(accountDetailRow.detail));
                                // The formatted value is also used as the content description
                                // here, where the other rows use getValueDescription.
                                pastDueValue.setContentDescription(AccountViewModel.getValue(accountDetailRow.detail));
                                break;
                            }
                            case SHOW_PAST_DUE_WARNING_ICON: {
                                final ImageView currentBalanceIcon =
                                        holder.findViewById(R.id.account_past_due_warning_icon);
                                currentBalanceIcon.setVisibility(View.VISIBLE);
                                break;
                            }
                            // Detail types not listed above add nothing to the header.
                            default: {
                                //  do nothing
                                break;
                            }
                        }
                    }

                    // The details button appears only when the attribute container and its item
                    // list both exist and the list has at least one item.
                    boolean isShowAdditionalDetails = (accountViewModel
                            .account.getAdditionalAttributes() != null
                            && accountViewModel.account
                            .getAdditionalAttributes().getItems() != null
                            && !accountViewModel.account.getAdditionalAttributes()
                            .getItems().isEmpty());

                    if (isShowAdditionalDetails) {
                        final View additionalDetailsView =
                                holder.findViewById(R.id.show_additional_account_details);
                        additionalDetailsView.setVisibility(View.VISIBLE);
                        final View button =
                                additionalDetailsView.findViewById(R.id.show_additional_account_details_button);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                final AccountDetailsFragment accountDetailsFragment =
                                        AccountDetailsFragment.newInstance(account);
                                final FragmentManager fm = getActivity().getSupportFragmentManager();
                                final String fragTag = AccountDetailsFragment.class.getSimpleName();
                                final FragmentTransaction transaction = fm.beginTransaction();
                                // Adds the details fragment by tag without a container view.
                                // commitAllowingStateLoss lets the commit go through even after
                                // the activity has saved its state.
                                transaction.add(accountDetailsFragment, fragTag);
                                transaction.commitAllowingStateLoss();
                                AppUtils.markFeatureKnown("account_detail_feature");
                            }
                        });
                    }
                    final FloatingActionButton transferMoneyButton =
                            (FloatingActionButton) findView(R.id.pay_transfer_money_btn);
                    // getBoolean returns false for a missing key, so the transfer button is shown
                    // unless the bundle sets this flag.
                    if (accountBundle.getBoolean("Transfer Not Available")) {
                        transferMoneyButton.setVisibility(View.GONE);
                    } else {
                        transferMoneyButton.requestLayout();
                        transferMoneyButton.setVisibility(View.VISIBLE);
                        transferMoneyButton.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(final View v) {
                                startActivity(new Intent(getHostContext(), TransferActivity.class));
                            }

                        });


                    }
                    final TransactionHistoryHandler historyHandler = TransactionHistoryHandler.getAccountHistoryData();
                    // The header is left out while the handler has an active query filter, so
                    // filtered results appear without the account summary.
                    if (historyHandler == null || !historyHandler.hasActiveQueryFilter()) {
                        historyList.addHeaderView(headerView);
                    }
                    //If history footer view has not yet been added, adds it.
                    if (historyList.getFooterViewsCount() == 0) {
                        final View footerView = l.inflate(R.layout.account_history_footer, historyList, false);
                        // The footer is added as not selectable, so it takes no item clicks. The
                        // count check keeps a later rebuild from adding a second footer.
                        historyList.addFooterView(footerView, null, false);
                    }
                    // progressBar and historyShadow are looked up only here. Other methods
                    // null-check progressBar, but setShadowVisible uses historyShadow directly.
                    progressBar = (ProgressBar) findView(R.id.transaction_history_progress);
                    historyShadow = findView(R.id.transaction_history_shadow);
                }


                // The adapter gets the handler's display list, or an empty list if no handler
                // exists, and is rebuilt only after onCreateView or an account change.
                if (historyAdapter == null) {
                    final TransactionHistoryHandler acctHistory = TransactionHistoryHandler.getAccountHistoryData();
                    final List<HistoryItem> items = acctHistory != null ? acctHistory.getHistoryDisplayList() : new ArrayList<HistoryItem>();
                    historyAdapter = new TransactionHistoryAdapter(appContext, items, account);
                    historyList.setAdapter(historyAdapter);
                    historyList.setContentDescription("\u00a0");
                    // The fragment registers itself as click listener only when the wrapped list
                    // has none.
                    if (historyList.getWrappedList().getOnItemClickListener() == null) {
                        historyList.setOnItemClickListener(this);
                    }
                }

                // Reattached on every bind, because an account change above removed it.
                historyList.setOnScrollListener(scrollListener);
                if (noResultText != null) {
                    final Typeface commonFont = FontLoader.getTypeface(13);
                    noResultText.setTypeface(commonFont);
                }
                if (noResultSeparator != null) {
                    noResultSeparator.setVisibility(View.VISIBLE);
                }

                setListOffset(0);

                // full update for the time being
                updateHistoryView();

            }
        }
    }

    /**
     * @return the accountId
     */
    private static String getAccountId() {
        // Returns null when no shared handler exists.
        final TransactionHistoryHandler acctHist = TransactionHistoryHandler.getAccountHistoryData();
        return acctHist != null ? acctHist.getAccountId() : null;
    }

    /**
     * Refreshes the whole adapter, despite efficiency.
     */
    public final void updateHistoryView() {

        final TransactionHistoryHandler acctHist = TransactionHistoryHandler.getAccountHistoryData();
        // Paging stops when there is no handler or the handler reports no more transactions.
        scrollListener.endReached = acctHist == null || !acctHist.areMoreTransactionsAvailable();

        // work with list-type nested data
        if (acctHist != null && acctHist.hasHistory()) {
            final List<HistoryItem> listOfHistoryItems = acctHist.getHistoryList();

            // The scan stops at the first item with a non-empty running balance. Once the flag is
            // true it stays true until an account change resets it. For example, if only the third
            // of ten items has a balance, the loop stops at index 2.
            if (!hasRunningBalance) {
                final int count = listOfHistoryItems.size();
                for (int index = 0; index < count; index++) {
                    if (!TextUtils.isEmpty(listOfHistoryItems.get(index).getAccountRunningBalance())) {
                        hasRunningBalance = true;
                        break;
                    }
                }
            }

            //  have user account
            if (historyAdapter != null) {
                historyAdapter.showBalance = hasRunningBalance;
                historyAdapter.notifyDataSetChanged();
            }

            // The list stays visible while more pages exist, even if nothing is shown yet. In that
            // case the shadow is hidden because the display list is empty.
            if (acctHist.areMoreTransactionsAvailable() || !acctHist.getHistoryDisplayList().isEmpty()) {
                historyList.setVisibility(View.VISIBLE);
                noResultLayout.setVisibility(View.GONE);
                setShadowVisible(acctHist.getHistoryDisplayList().isEmpty());
            } else {
                noResultText.setText(AppUtils.resolveStringId(R.string.no_transactions_found));
                noResultLayout.setVisibility(View.VISIBLE);
                if (noResultSeparator != null) {
                    noResultSeparator.setVisibility(View.VISIBLE);
                }
                historyList.setVisibility(View.GONE);
            }
        } else {  // Account selected has no history, inform user

            // The message is chosen in this order: error from the service (or the default
            // no-history text), external broker account, history disabled. If none applies,
            // another page is loaded when available; otherwise a no-transactions message is used.
            String msg = null;
            if (errorCode != 0) {
                // use error text returned by web service
                msg = !TextUtils.isEmpty(errorText) ? errorText : appContext.getResources().getString(R.string.No_History);
            } else if (AccountHelper.isExternalBrokerAccount(account)) {
                msg = appContext.getResources().getString(R.string.external_broker_account_message);
                if (TextUtils.isEmpty(msg)) {
                    msg = appContext.getResources().getString(R.string.external_broker_account_message_default);
                }
            } else if (!account.isHistoryEnabled()) {
                msg = AppUtils.resolveStringId(R.string.No_History);
            }
            if (msg == null) {
                // No message yet: load more if available, else report no transactions.
                if (acctHist != null && acctHist.areMoreTransactionsAvailable()) {
                    loadNextPage();
                } else {
                    msg = appContext.getResources().getString(R.string.No_transaction_found);
                }
            }

            // The list stays visible in this branch so its header still shows above the message.
            this.historyList.setVisibility(View.VISIBLE);

            if (msg != null) {
                // Show the no-result message
                noResultText.setText(msg);
                noResultLayout.setVisibility(View.VISIBLE);
                ((HistorySearchHost) getActivity()).onNoHistory();
                if (noResultSeparator != null) {
                    noResultSeparator.setVisibility(View.GONE);
                    // The shadow is hidden only on layouts that have a separator view.
                    setShadowVisible(true);
                }
            } else {
                noResultLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set shadow visibility.
     *
     * @param hide true to hide the shadow
     */
    private void setShadowVisible(final boolean hide) {
        // A true argument hides the shadow; false shows it.
        historyShadow.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void loadNextPage() {
        // External broker accounts and accounts with history disabled never send requests, so
        // onScroll and updateHistoryView calls end here.
        if (AccountHelper.isExternalBrokerAccount(account) || !account.isHistoryEnabled()) {
            //External broker accounts and accounts without history load nothing.
            return;
        }
        final TransactionHistoryHandler acctDataManager = TransactionHistoryHandler.getAccountHistoryData();
        if (acctDataManager != null) {
            // A null request means the handler has nothing more to fetch, so the progress bar and
            // endReached stay as they are.
            final TransactionHistoryInfoObj historyReq = acctDataManager.getNextSetOfData();
            if (historyReq != null) {
                // endReached is updated before sending, so that after the last page further
                // scrolls do not call back in.
                scrollListener.endReached = !acctDataManager.areMoreTransactionsAvailable();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                sendRequest(historyReq, true);
            }
        }
    }

    /**
     * The four image formats, in declaration order.
     */
    public enum ImageFormat {
        JPG, JPEG, PNG, GIF;

        /**
         * Each call builds a new list in the same order as the constants.
         */
        public static List<ImageFormat> listAll() {
            final List<ImageFormat> formats = new ArrayList<ImageFormat>();
            formats.add(ImageFormat.JPG);
            formats.add(ImageFormat.JPEG);
            formats.add(ImageFormat.PNG);
            formats.add(ImageFormat.GIF);
            return formats;
        }
    }

}
