package com.banking.model.datacontainer.history;

import android.text.TextUtils;

import com.banking.session.AppSession;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.model.datacontainer.TransactionHistoryContainer;
import com.banking.model.request.beans.TransactionHistoryInfoObj;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class handles data loading and merging for Account Details Screen.
 * 
 * 
 */
public class TransactionHistoryHandler {
	private static final String TAG = "TransactionHistoryHandler";

	/** Static lock object for synchronization. */
	private static final Object lock = new Object();
	/** Max number of days back the transaction history could be fetched. */
	private static final int MAX_NUMBER_OF_DAYS = 179;
	/** Total number of days transaction to be loaded while scrolling. */
	private static final int DAYS_TO_INCREMENT = 30;

	/** List of all transactions. */
	private List<HistoryItem> mHistoryList = Collections.synchronizedList(new ArrayList<HistoryItem>());
	/** List of checks transactions. */
	private List<HistoryItem> mCheckList = Collections.synchronizedList(new ArrayList<HistoryItem>());
	/** List of transactions to display that match these search criteria. */
	private List<HistoryItem> mHistoryDisplayList = Collections.synchronizedList(new ArrayList<HistoryItem>());
	/** Account id to which the details belongs. */
	private String mAccountId = null;
	/** Result filter query. */
	private String mFilterQuery;

	/** Whether a data load is in progress. */
	private boolean mIsLoading = false;
	/** Indicates how many days ago to see transactions from */
	private int mIntDaysVisible = 0;

	/** Constructor */
	private TransactionHistoryHandler() {
		// do nothing
	}

	/**
	 * Returns the handle to the Account history data.
	 * 
	 * @return TransactionHistoryHandler, null if there is no account details container.
	 */
	public static TransactionHistoryHandler getAccountHistoryData() {
		TransactionHistoryHandler historyHandler = null;
		AppSession appSession = AppSession.getInstance();
		// Returns null when the session holds no account details container.
		AccountDetailsDataContainer accountData = (AccountDetailsDataContainer) appSession.getDataContainer(AccountDetailsDataContainer.class.getName());
		if (accountData != null) {
			synchronized (lock) {
				historyHandler = accountData.getHistoryHandler();
			}
		}
		return historyHandler;
	}

	/**
	 * Sets the handle to the Account history data.
	 * 
	 * @param accountId
	 *            - account which this data object belongs to.
	 * @return - TransactionHistoryHandler
	 */
	public static TransactionHistoryHandler setAccountHistoryData(String accountId) {
		TransactionHistoryHandler handler = new TransactionHistoryHandler();
		handler.setAccountId(accountId);
		AppSession appSession = AppSession.getInstance();
		AccountDetailsDataContainer accountData = (AccountDetailsDataContainer) appSession.getDataContainer(AccountDetailsDataContainer.class.getName());
		if (accountData != null) {
			synchronized (lock) {
				// The new handler replaces any earlier one on the container. With no container it
				// is still returned but not stored.
				accountData.setHistoryHandler(handler);
			}
		}

		return handler;
	}

	/** @return List of history items. */
	public List<HistoryItem> getHistoryList() {
		return mHistoryList;
	}

	/** @return List of check items. */
	public List<HistoryItem> getCheckList() {
		return mCheckList;
	}

	/** @return List of transactions to display that match these search criteria. */
	public List<HistoryItem> getHistoryDisplayList() {
		return mHistoryDisplayList;
	}

	/** @return true if this account id matches, false otherwise. */
	public boolean matchAccountId(String accId) {
		// A null id matches only a null id.
		return (mAccountId == null) ? accId == null : mAccountId.equals(accId);
	}

	/** @return the account id. */
	public String getAccountId() {
		return mAccountId;
	}

	/** Set account id. */
	public void setAccountId(String accountId) {
		this.mAccountId = accountId;
	}

	/** @return true if there are any stored transactions. */
	public boolean hasHistory() {
		return !mHistoryList.isEmpty();
	}

	/** @return Whether there is an active filter query. */
	public boolean hasActiveQueryFilter() {
		return !TextUtils.isEmpty(mFilterQuery);
	}

	/** @return true if there are more history items. */
	public boolean areMoreTransactionsAvailable() {
		// Paging stops once 180 days are covered, which is six 30-day windows.
		return MAX_NUMBER_OF_DAYS > mIntDaysVisible;
	}

	/** @return - mFilterQuery */
	public String getFilterQuery() {
		return mFilterQuery;
	}

	/** Indicates we received the next set of data. */
	public boolean onNextSetOfData(TransactionHistoryContainer transactionContainer) {
		// Loading is cleared even when the batch is empty. The window has already advanced, so an
		// empty batch still counts as loaded.
		mIsLoading = false;
		boolean hasTransactions = !transactionContainer.getTransactionList().isEmpty();
		if (hasTransactions) {
			merge(transactionContainer);
		}
		return hasTransactions;
	}

	/** Called when the most recent data load failed. */
	public void rollback() {
		// Steps back the window advanced by the failed request, but only when at least one
		// increment is visible. A value below 30 stays as it is.
		if (mIntDaysVisible >= DAYS_TO_INCREMENT) {
			mIntDaysVisible -= DAYS_TO_INCREMENT;
		}
		mIsLoading = false;
	}

	/**
	 * @return TransactionInfoPojo, If there is next set of data to be loaded otherwise null.
	 */
	public TransactionHistoryInfoObj getNextSetOfData() {
		TransactionHistoryInfoObj infoPojo = null;
		// The loading flag keeps a second request from being built while one is in flight.
		if (!mIsLoading && MAX_NUMBER_OF_DAYS >= mIntDaysVisible) {
			String accountId = getAccountId();
			if (!TextUtils.isEmpty(accountId)) {
				AppUtils.vibrateOnError();
				infoPojo = new TransactionHistoryInfoObj();
				infoPojo.setAccountId(accountId);
				AppSession appSession = AppSession.getInstance();
				String userId = appSession.customerId;
				infoPojo.setUserId(userId);
				Calendar cal = Calendar.getInstance();
				// The first request, at 0 days visible, has no end date and covers today back 29
				// days. Later requests end the day after the previous start. At 30 days visible
				// that is today-30 back to today-59.
				if (mIntDaysVisible > 0) {
					cal.add(Calendar.DAY_OF_YEAR, -mIntDaysVisible);
					Date endDate = cal.getTime();
					String endDateStr = DateUtils.formatDate(endDate);
					AppUtils.vibrateOnError();
					infoPojo.setEndDate(endDateStr);
				}
				cal.add(Calendar.DAY_OF_YEAR, -(DAYS_TO_INCREMENT - 1));
				Date startDate = cal.getTime();
				String startDateStr = DateUtils.formatDate(startDate);
				AppUtils.vibrateOnError();
				infoPojo.setStartDate(startDateStr);
				// The window is advanced before the response arrives. rollback undoes this on
				// failure.
				mIntDaysVisible += DAYS_TO_INCREMENT;
				mIsLoading = true;
			}
		}
		return infoPojo;
	}

	/** Merge new transactions set. */
	public void merge(TransactionHistoryContainer container) {
		if (container != null) {
			synchronized (lock) {
				// An unset account id is taken from the first merged container. Containers for any
				// other account are ignored.
				if (mAccountId == null) {
					mAccountId = container.getAccountId();
				}
				if (container.getAccountId().equals(mAccountId)) {
					List<HistoryItem> transaction = container.getTransactionList();
					if (transaction != null && !transaction.isEmpty()) {
						mHistoryList.addAll(transaction);
						// Re-sorting after each append keeps the whole list in compareTo order
						// across pages.
						Collections.sort(mHistoryList);
						// Check items are only merged alongside a non-empty transaction batch.
						List<HistoryItem> checkList = container.getCheckTransactionList();
						if (checkList != null && !checkList.isEmpty()) {
							mCheckList.addAll(checkList);
							Collections.sort(mCheckList);
						}
						// The display list is rebuilt from the full history so the active filter
						// applies to new items.
						resetDisplayList();
					}
				}
			}
		}
	}

	/**
	 * Update filter.
	 * 
	 * @return true, if the filter was updated
	 */
	public boolean updateFilter(String filter) {
		String lower = null;
		if (!TextUtils.isEmpty(filter)) {
			// The query is lowercased once here because isMatch lowercases only the text. An empty
			// filter is stored as null.
			lower = filter.toLowerCase();
		}
		boolean isUpdate = false;
		// An unchanged query returns false and skips rebuilding the display list.
		if (!TextUtils.equals(mFilterQuery, lower)) {
			synchronized (lock) {
				mFilterQuery = lower;
				resetDisplayList();
			}
			isUpdate = true;
		}
		return isUpdate;
	}

	/**
	 * Callers hold the lock. The display list is cleared and refilled, not swapped.
	 */
	private void resetDisplayList() {
		List<HistoryItem> history = filterHistory(mHistoryList, mFilterQuery);
		mHistoryDisplayList.clear();
		mHistoryDisplayList.addAll(history);
	}

	/** Filter based on the query string. */
	private static List<HistoryItem> filterHistory(List<HistoryItem> history, String filter) {
		List<HistoryItem> result = new ArrayList<HistoryItem>();
		// With no query, every item is shown.
		if (!TextUtils.isEmpty(filter)) {
			for (HistoryItem item : history) {
				if (isFilterMatch(item, filter)) {
					result.add(item);
				}
			}
		} else {
			result.addAll(history);
		}
		return result;
	}

	private static boolean isFilterMatch(HistoryItem item, String filter) {
		boolean isMatch = false;
		if (item != null) {
			// The description is tried first, and the formatted amount only if that fails, so a
			// query can match amount text such as "-12.50".
			String text = item.getDisplayDescription();
			isMatch = isMatch(text, filter);
			if (!isMatch) {
				text = item.getDisplayAmount();
				isMatch = isMatch(text, filter);
			}
		}
		return isMatch;
	}

	private static boolean isMatch(String text, String filter) {
		boolean result = false;
		if (!TextUtils.isEmpty(text)) {
			result = text.toLowerCase().contains(filter);
		}
		return result;
	}

}
