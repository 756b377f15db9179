/*
 * Fills a ListView with one row per quick-balance entry, showing the account title and number, up
 * to four balance and payment rows, and an optional list of recent transactions. getView reuses
 * rows through a tag-held view holder and hides each balance row whose value is empty or "N/A".
 * The two payment rows appear only for LOAN and TIERED_LOAN categories. The show-transactions link
 * sets flags on the owning fragment's items, asks the fragment to refresh the list, then starts a
 * transaction fetch through the fragment's connector for that position, with a fragment
 * TransactionsCallback receiving the result. bindTransactions then draws whatever transaction list
 * or error state the item holds, stacking one inflated row per transaction with RelativeLayout
 * BELOW rules.
 */
package com.banking.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.activities.fragment.QuickBalanceFragment;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector;
import com.banking.model.datacontainer.QuickBalanceDataContainer;
import com.banking.utils.AccountHelper;
import com.banking.utils.AgentTypes;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.QuickBalanceManager;
import di.com.commonmodule.datacontainers.WearBalance;
import di.com.commonmodule.datacontainers.Transaction;

import java.util.ArrayList;

public final class QuickBalanceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
    /**
     * Added to each transaction's index to form the view id that the next transaction row's BELOW
     * rule points at. For example, indices 0, 1 and 2 get ids 111, 112 and 113.
     */
    private final int idOffset = 111;
    /**
     * Compared case-insensitively, so "N/A" or "n/a" both mark a balance as unavailable and hide
     * its row.
     */
    private final String notAvailable = "N/A";

    /**
     * Public and read on every getCount and getView, so it must not be null. Replacing or editing
     * it changes what the next redraw shows.
     */
    public ArrayList<QuickBalanceDataContainer> items;
	/**
	 * Owner of the quickBalanceItems, accounts and connectors lists, which the click handler
	 * indexes with the same position as items.
	 */
	private QuickBalanceFragment fragment;

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    private static final class QuickBalanceViewHolder {
        public TextView titleView;
        public TextView titleNumberView;
        public TextView outstandingValueView;
        public TextView outstandingView;
        public TextView availableCreditView;
        public TextView minimumDueValueView;
        public TextView minimumDueView;
        public TextView dueDateView;
        public ProgressBar progressBar;
        public TextView transactionErrorView;
        public RelativeLayout showTransactionsLayout;
        public RelativeLayout transactionsLayout;
        public RelativeLayout rowOneLayout;
        public RelativeLayout rowTwoLayout;
        public RelativeLayout rowThreeLayout;
        public RelativeLayout rowFourLayout;
    }

    
	public QuickBalanceAdapter(Context context, ArrayList<QuickBalanceDataContainer> data, QuickBalanceFragment fragment) {
        this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = data;
		this.fragment = fragment;
	}

    @Override
	public int getCount() {
		return items.size();
	}

    @Override
	public Object getItem(int position) {
		return items.get(position);
	}

    @Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to items.
		return position;
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Both values come from the entry at this position; the transaction list stays null until
		// transactions have been stored on the entry.
		WearBalance account = items.get(position).getmQuickBalanceData();
		ArrayList<Transaction> transactions = items.get(position).getmTransactionList();
		
		final QuickBalanceViewHolder quickBalanceViewHolder;
		
		if (convertView == null){
			quickBalanceViewHolder = new QuickBalanceViewHolder();
			convertView = inflater.inflate(R.layout.quick_balance_row_layout, null);
			quickBalanceViewHolder.titleView = (TextView)convertView.findViewById(R.id.text_account_title);
			quickBalanceViewHolder.titleNumberView = (TextView)convertView.findViewById(R.id.text_account_title_number);
			quickBalanceViewHolder.outstandingView = (TextView)convertView.findViewById(R.id.text_outstanding);
			quickBalanceViewHolder.outstandingValueView = (TextView)convertView.findViewById(R.id.text_outstanding_val);
			quickBalanceViewHolder.availableCreditView = (TextView)convertView.findViewById(R.id.text_available_credit_val);
			quickBalanceViewHolder.minimumDueValueView = (TextView)convertView.findViewById(R.id.text_minimum_due_val);
			quickBalanceViewHolder.minimumDueView = (TextView)convertView.findViewById(R.id.text_minimum_due);
			quickBalanceViewHolder.dueDateView = (TextView)convertView.findViewById(R.id.text_due_date);
			quickBalanceViewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.transaction_progress);
			quickBalanceViewHolder.showTransactionsLayout = (RelativeLayout)convertView.findViewById(R.id.showTransactionsLayout);
			quickBalanceViewHolder.transactionsLayout = (RelativeLayout)convertView.findViewById(R.id.transactionsLayout);
			quickBalanceViewHolder.transactionErrorView = (TextView) convertView.findViewById(R.id.transaction_error_message);
			quickBalanceViewHolder.rowOneLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_row_one);
			quickBalanceViewHolder.rowTwoLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_row_two);
			quickBalanceViewHolder.rowThreeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_row_three);
			quickBalanceViewHolder.rowFourLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_row_four);
			convertView.setTag(quickBalanceViewHolder);
		}else{
			// A recycled row carries its holder in the tag; every visibility below is set
			// explicitly so nothing is left over from the row's previous item.
			quickBalanceViewHolder = (QuickBalanceViewHolder)convertView.getTag();
		}
		
		quickBalanceViewHolder.titleView.setText(account.getDisplayName());
		quickBalanceViewHolder.titleNumberView.setText(account.getAccountNumber());
		
		// A balance row shows only when the string is non-empty and is not "N/A" in any letter
		// case.
		if ((TextUtils.isEmpty(account.getCurrentBalance()) == false) && (notAvailable.equalsIgnoreCase(account.getCurrentBalance()) == false)){
			quickBalanceViewHolder.rowOneLayout.setVisibility(View.VISIBLE);
			quickBalanceViewHolder.outstandingValueView.setText(AppUtils.formatCurrency(account.getCurrentBalance()));
			// The label beside the current balance comes from AccountHelper for this account, not
			// from a fixed string.
			quickBalanceViewHolder.outstandingView.setText(AccountHelper.getBalanceLabel(context, account));
		}else{
			quickBalanceViewHolder.rowOneLayout.setVisibility(View.GONE);
		}
		
		if ((TextUtils.isEmpty(account.getAvailableBalance()) == false) && (notAvailable.equalsIgnoreCase(account.getAvailableBalance()) == false)){
			quickBalanceViewHolder.rowTwoLayout.setVisibility(View.VISIBLE);
			// getCategory is dereferenced with no null check, so each account here must carry a
			// category. Deposit accounts get a double-asterisk prefix on the available balance
			// only while the qb_reg_dd_enabled preference is on.
			if (account.getCategory().equalsIgnoreCase("DEPOSIT") && AppPrefs.getBoolean("qb_reg_dd_enabled")){
				quickBalanceViewHolder.availableCreditView.setText(context.getString(R.string.double_asterisk) + AppUtils.formatCurrency(account.getAvailableBalance()));
			}else{
				quickBalanceViewHolder.availableCreditView.setText(AppUtils.formatCurrency(account.getAvailableBalance()));				
			}
		}else{
			quickBalanceViewHolder.rowTwoLayout.setVisibility(View.GONE);
		}
		
		// Only LOAN and TIERED_LOAN categories, in any case, can show the next payment amount and
		// date rows; every other category hides both.
		if (account.getCategory().equalsIgnoreCase("LOAN") || account.getCategory().equalsIgnoreCase("TIERED_LOAN")
				) {
			if (TextUtils.isEmpty(account.getNextPaymentAmount()) == false){
				quickBalanceViewHolder.rowThreeLayout.setVisibility(View.VISIBLE);
				quickBalanceViewHolder.minimumDueValueView.setText(AppUtils.formatCurrency(account.getNextPaymentAmount()));
				// Putting the constant first means a null account type compares as not equal and
				// gets the loan label rather than failing.
				if ("CREDIT_CARD_LOAN".equals(account.getAccountType()) == false){
					quickBalanceViewHolder.minimumDueView.setText(context.getResources().getString(R.string.loan_nextPaymentAmount));
				}else{
					quickBalanceViewHolder.minimumDueView.setText(context.getResources().getString(R.string.credit_nextPaymentAmount));
				}
			}else{
				quickBalanceViewHolder.rowThreeLayout.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(account.getNextPaymentDate()) == false){
				quickBalanceViewHolder.rowFourLayout.setVisibility(View.VISIBLE);
				// The raw next-payment date string is reformatted by QuickBalanceManager before
				// display.
				quickBalanceViewHolder.dueDateView.setText(QuickBalanceManager.getInstance().formatDate(account.getNextPaymentDate()));
			}else{
				quickBalanceViewHolder.rowFourLayout.setVisibility(View.GONE);
			}			
		}else{
			quickBalanceViewHolder.rowThreeLayout.setVisibility(View.GONE);
			quickBalanceViewHolder.rowFourLayout.setVisibility(View.GONE);
		}
		
		// A new listener is attached on every getView and captures this call's position, so a
		// recycled row always fetches for the item it currently shows.
		quickBalanceViewHolder.showTransactionsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
                // The flags are written to the fragment's item at this position before the fetch.
                // After the list refresh, the progress bar (driven by isShowTransactions) shows
                // and the link (driven by isHideTransactionsLink) is hidden.
                fragment.quickBalanceItems.get(position).setShowTransactions(true);
                fragment.quickBalanceItems.get(position).setHideTransactionsLink(true);
                fragment.refreshQuickBalanceList(fragment.quickBalanceItems);
                // fragment.accounts and fragment.connectors must line up with items by position,
                // because the same index picks the account id and its connector.
                String accountId = fragment.accounts.get(position).accountId;
                ApigeeConnector connector = fragment.connectors.get(position);
                try {
                    Analytics.track(AnalyticsEvent2.TRACK_QUICKBALANCE_ACCOUNT_TRANSACTION);
                    // The callback is an inner instance of the fragment and carries the account id
                    // so the result can be matched to its account.
                    QuickBalanceFragment.TransactionsCallback callback = fragment.new TransactionsCallback();
                    callback.accountId = accountId;
                    // The request URL is the base URL followed by a formatted path that takes
                    // three arguments: the fiid resource, the stored qb_enabled_id and the account
                    // id.
                    String url = AppUtils.resolveStringId(R.string.apigee_base_url) + AppUtils.getString2(R.string.oauth2_base_get_transaction_details_url,
                            new Object[]{AppUtils.resolveStringId(R.string.fiid), AppPrefs.getString("qb_enabled_id"), accountId});
                    ApigeeConnector.ResultCode returnType = connector.getTransactions(fragment.getActivity(), fragment.connectionSettings,
                            AppUtils.resolveStringId(R.string.intuit_offeringid_val), AppPrefs.getString("qb_oauth_token"), url,
                            AppUtils.resolveStringId(R.string.fiid), AppPrefs.getString("qb_enabled_id"),
                            AppUtils.buildUserAgent(AgentTypes.AgentType.MOBILE), callback);
                    new StringBuilder("getTransactions ReturnType").append(returnType);
                    // Only FAILURE is handled immediately, by running the callback's error path
                    // with GENERIC_ERROR; any other result code leaves the outcome to the
                    // callback.
                    if (returnType == ApigeeConnector.ResultCode.FAILURE) {
                        AppUtils.vibrateOnError();
                        callback.onTransactionListError(ApigeeConnector.ErrorType.GENERIC_ERROR);
                    }
                } catch (Exception e) {
                    new StringBuilder("getTransactions ").append(e.getMessage());
                    AppUtils.vibrateOnError();
                }
			}
		});
		
		// The progress bar follows isShowTransactions only and is not cleared here when
		// transactions arrive.
		if (items.get(position).isShowTransactions()){
			quickBalanceViewHolder.progressBar.setVisibility(View.VISIBLE);
		}else{
			quickBalanceViewHolder.progressBar.setVisibility(View.GONE);
		}
		
		// The link needs both the item flag to be clear and QuickBalanceManager's transactions
		// feature check to pass.
		if ((items.get(position).isHideTransactionsLink() == false) && (QuickBalanceManager.getInstance().isTransactionsEnabled2())){
			quickBalanceViewHolder.showTransactionsLayout.setVisibility(View.VISIBLE);
		}else{
			quickBalanceViewHolder.showTransactionsLayout.setVisibility(View.GONE);
		}
        this.bindTransactions(quickBalanceViewHolder, transactions, position);
		return convertView;
	}

    /**
     * @param quickBalanceViewHolder, the ViewHolder object for the list item.
     * @param transactions , an ArrayList that contains all the transactions related to an account.
     * @param position, the position of the item in the list.
     */
    private void bindTransactions(QuickBalanceViewHolder quickBalanceViewHolder,
                                  ArrayList<Transaction> transactions,
                                  int position){

        //Check whether or not transactions are loaded into the account object
        final int transactionSize = (transactions != null) ? transactions.size() : -1;

        // Handles four cases: a non-empty list is drawn as rows, an empty list shows the no-recent
        // message, null with the error flag shows the error message, and null without it hides
        // both areas.
        if (transactions != null && transactionSize > 0){
            quickBalanceViewHolder.transactionsLayout.setVisibility(View.VISIBLE);
            quickBalanceViewHolder.transactionErrorView.setVisibility(View.GONE);
            // Clearing first is needed because a recycled row may still hold transaction views
            // from another item.
            quickBalanceViewHolder.transactionsLayout.removeAllViews();
            for (int index = 0; index < transactionSize; index++){

                // Null entries are skipped while index still advances, so ids can have gaps; for
                // example, a null at index 1 leaves ids 111 and 113. The BELOW rule always uses
                // the last child actually added, so gaps do no harm.
                if(transactions.get(index) == null){
                    continue;
                }

                final ViewGroup viewGroup = quickBalanceViewHolder.transactionsLayout;
                final Transaction currentTxn = transactions.get(index);
                final RelativeLayout relativeLayoutTransaction = (RelativeLayout)inflater.inflate(R.layout.transaction_layout_template, null);

                relativeLayoutTransaction.setId(index + this.idOffset);

                final TextView txtvTransDescription = (TextView)relativeLayoutTransaction.findViewById(R.id.transaction_description);
                txtvTransDescription.setText(currentTxn.getDescription());

                // isCredit yields text, and only "true" in any case counts as credit. Anything
                // else, including null, is shown with a leading minus sign.
                if (Boolean.parseBoolean(currentTxn.isCredit())){
                    final TextView txtvTransValue = (TextView)relativeLayoutTransaction.findViewById(R.id.transaction_value);
                    txtvTransValue.setText(AppUtils.formatCurrency(currentTxn.getAmount()));
                }else{
                    final TextView txtvTransValue = (TextView)relativeLayoutTransaction.findViewById(R.id.transaction_value);
                    txtvTransValue.setText("-" + AppUtils.formatCurrency(currentTxn.getAmount()));
                }
                // The first row keeps its inflated layout params at the top. Each later row is
                // placed BELOW the last child added so far, with a top margin of 5 pixels.
                if (viewGroup.getChildCount() > 0){
                    final RelativeLayout previousTransactionItemLayout = ((RelativeLayout)viewGroup.getChildAt(viewGroup.getChildCount() - 1));
                    final int idOfPreviousTransactionItemLayout = previousTransactionItemLayout.getId();

                    final RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    relLayoutParams.setMargins(0, 5, 0, 0);
                    relLayoutParams.addRule(RelativeLayout.BELOW, idOfPreviousTransactionItemLayout);
                    relativeLayoutTransaction.setLayoutParams(relLayoutParams);

                }

                viewGroup.addView(relativeLayoutTransaction);

            }
        }else if (transactions != null && transactionSize == 0){

            // An empty but loaded list shows the no-recent-transactions message in place of rows.
            quickBalanceViewHolder.transactionsLayout.setVisibility(View.GONE);
            quickBalanceViewHolder.transactionErrorView.setVisibility(View.VISIBLE);
            quickBalanceViewHolder.transactionErrorView.setText(AppUtils
                    .resolveStringId(R.string.no_recent_transactions_message_text));

        }else if (transactions == null && items.get(position).isShowTransactionError()){

            // A null list is shown as an error only when the item's error flag is set.
            quickBalanceViewHolder.transactionsLayout.setVisibility(View.GONE);
            quickBalanceViewHolder.transactionErrorView.setVisibility(View.VISIBLE);
            quickBalanceViewHolder.transactionErrorView.setText(AppUtils
                    .resolveStringId(R.string.transactions_error_message_text));

        }else{
            // A null list with no error flag, as before any fetch, hides both the rows and the
            // message.
            quickBalanceViewHolder.transactionErrorView.setVisibility(View.GONE);
            quickBalanceViewHolder.transactionsLayout.setVisibility(View.GONE);
        }

    }


}
