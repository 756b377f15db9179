package com.banking.model.datacontainer.history;

import android.text.TextUtils;

import com.banking.R;
import com.banking.model.datacontainer.common.Money;
import com.banking.utils.AccessibilityUtil;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import java.util.Date;

/**
 * A POJO for one transaction in the history list.
 * 
 */
@Root(name = "accountTransaction", strict = false)
public class HistoryItem implements Comparable<HistoryItem> {
	/** The constant for negative sign */
	private static final String NEGATIVE_SIGN = "-";
	/** The ledger balance amount for this history item. */
	@Element(name = "amount", required = false)
	@Path(value = "ledgerBalance")
	private String mRunningBalance;
	/** The account id of the history item. */
	@Element(name = "accountId", required = false)
	private String mAccountId;
	/** The date string for this history item */
	@Element(name = "transactionDate", required = false)
	private String mTransactionDate;
	/** The description for this history item */
	@Element(name = "description", required = false)
	private String mDescription;
	/** The check number for this history item */
	@Element(name = "checkNumberStr", required = false)
	private String mCheckNumber;
	/** The check image identifier for this history item */
	@Element(name = "checkImageIdentifier", required = false)
	private String mStrCheckImageIdentifier;
	/** Attribute determining whether there is an image associated to this transaction. */
	private boolean mHasCheckImage;
	/** The amount for this history item */
	@Element(name = "amount", required = false)
	private Money mAmount;
	/** Attribute determining whether this is a pending transaction. */
	@Element(name = "pending", required = false)
	private boolean mIsPending;
	/** Attribute determining whether this is a credit transaction. */
	@Element(name = "creditTransaction", required = false)
	private boolean mIsCreditTransaction;
	/** The memo for this history item */
	@Element(name = "memo", required = false)
	private String mMemo;

	
	/** @return The account id of the history item. */
	public final String getAccountId() {
		return this.mAccountId;
	}

	/**
	 * Returns the running balance for the account.
	 * 
	 * @return The running balance for this account
	 */
	public String getAccountRunningBalance() {
		return (mRunningBalance != null) ? mRunningBalance : "";
	}

	/** @return transaction date */
	public final String getTransactionDate() {
		return mTransactionDate;
	}
	
	

	/** @return memo */
	public final String getMemo() {
		return mMemo;
	}
	

	/** @return description */
	public final String getDescription() {
		return mDescription;
	}
	

	/** @return amount */
	public final String getAmount() {
		return mAmount.getAmount();
	}
	
	/** @return Gets the credit transaction flag. */
	public boolean isCreditTransaction() {
		return mIsCreditTransaction;
	}

	/** @param accountId The account id of the history item to set. */
	public final void setAccountId(String accountId) {
		this.mAccountId = accountId;
	}

	/** @param description The description of the history item to set. */
	public final void setDescription(String description) {
		this.mDescription = description;
	}
	
	/** @param amount The amount from the pojo to set */
	public final void setAmount(String amount) {
		if (mAmount == null) {
			mAmount = new Money();
		}
		mAmount.setAmount(amount);
	}

	/** @return Whether the transaction is pending or not. */
	public final boolean isPending() {
		return mIsPending;
	}

	/**
	 * Returns the Check Number.
	 * 
	 * @return the mCheckNumber
	 */
	public String getCheckNumber() {
		return mCheckNumber;
	}

	/**
	 * Returns the Check Image Identifier.
	 * 
	 * @return the mStrCheckImageIdentifier
	 */
	public String getCheckImageIdentifier() {
		return mStrCheckImageIdentifier;
	}

	/**
	 * Returns whether this transaction has a check image.
	 * 
	 * @return the mHasCheckImage
	 */
	public boolean hasCheckImage() {
		return mHasCheckImage;
	}

	/**
	 * Set value to setCheckImage flag.
	 * 
	 * @param hasCheckImage
	 *            the mHasCheckImage to set
	 */
	public void setHasCheckImage(boolean hasCheckImage) {
		this.mHasCheckImage = hasCheckImage;
	}

	/**
	 * HistoryItem comparator.Compares this object with the specified object for order.
	 * 
	 * @param anotherHistoryItem
	 *            The HistoryItem to be compared.
	 * @return A negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(HistoryItem anotherHistoryItem) {
		int value = 0;
		if (anotherHistoryItem.isPending() && !isPending()) {
			// Pending items always sort ahead of posted ones. Two pending items compare equal, and
			// since Collections.sort is stable they keep the order they were merged in.
			value = 1;
		} else if (isPending() && !anotherHistoryItem.isPending()) {
			value = -1;
		} else if (anotherHistoryItem.isPending() && isPending()) {
			value = 0;
		} else {
			// Only posted items are ordered by date. The direction comes from
			// AppUtils.compareDates applied to the parsed transaction date strings.
			Date thisDate = DateUtils.parseDate(getTransactionDate());
			Date anotherDate = DateUtils.parseDate(anotherHistoryItem.getTransactionDate());
			value = AppUtils.compareDates(thisDate, anotherDate);
		}
		return value;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = true;
		if (this == o) {
			isEquals = true;
		} else if (o == null || getClass() != o.getClass()) {
			isEquals = false;
		} else {

			HistoryItem that = (HistoryItem) o;

			// Every field takes part in equality. Keep this list and the fields hashed in hashCode
			// the same, so equal items hash equally.
			if (mIsPending != that.mIsPending) {
				isEquals = false;
			} else if (mIsCreditTransaction != that.mIsCreditTransaction) {
				isEquals = false;
			} else if (mHasCheckImage != that.mHasCheckImage) {
				isEquals = false;
			} else if (mAmount != null ? !mAmount.equals(that.mAmount) : that.mAmount != null) {
				isEquals = false;
			} else if (mMemo != null ? !mMemo.equals(that.mMemo) : that.mMemo != null) {
				isEquals = false;
			} else if (mAccountId != null ? !mAccountId.equals(that.mAccountId) : that.mAccountId != null) {
				isEquals = false;
			} else if (mDescription != null ? !mDescription.equals(that.mDescription) : that.mDescription != null) {
				isEquals = false;
			} else if (mCheckNumber != null ? !mCheckNumber.equals(that.mCheckNumber) : that.mCheckNumber != null) {
				isEquals = false;
			} else if (mStrCheckImageIdentifier != null ? !mStrCheckImageIdentifier.equals(that.mStrCheckImageIdentifier) : that.mStrCheckImageIdentifier != null) {
				isEquals = false;
			} else if (mTransactionDate != null ? !mTransactionDate.equals(that.mTransactionDate) : that.mTransactionDate != null) {
				isEquals = false;
			} else if(mRunningBalance != null) {
				isEquals = mRunningBalance.equals(that.mRunningBalance);
			} else if(that.mRunningBalance != null) {
				isEquals = false;
			}
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, folded in with the usual 31 multiplier. Order does not
		// matter for consistency, only the set of fields.
		int result = (mAmount != null) ? mAmount.hashCode() : 0;
		result = 31 * result + ((mMemo != null) ? mMemo.hashCode() : 0);
		result = 31 * result + ((mAccountId != null) ? mAccountId.hashCode() : 0);
		result = 31 * result + (mIsPending ? 1 : 0);
		result = 31 * result + ((mDescription != null) ? mDescription.hashCode() : 0);
		result = 31 * result + ((mCheckNumber != null) ? mCheckNumber.hashCode() : 0);
		result = 31 * result + ((mStrCheckImageIdentifier != null) ? mStrCheckImageIdentifier.hashCode() : 0);
		result = 31 * result + ((mTransactionDate != null) ? mTransactionDate.hashCode() : 0);
		result = 31 * result + (mIsCreditTransaction ? 1 : 0);
		result = 31 * result + ((mRunningBalance != null) ? mRunningBalance.hashCode() : 0);
		result = 31 * result + (mHasCheckImage ? 1 : 0);
		return result;
	}
	
	/**
	 * Retrieve the amount to be displayed for a particular row.
	 * 
	 * @return the string to be displayed by the UI without any informative language.
	 */
	public final String getDisplayAmount() {
		// The sign comes from the credit flag rather than from the amount itself.
		return AppUtils.formatCurrency(getSignedAmount());
	}
	
	/**
	 * Retrieve the formatted amount to be used for accessibility purpose only for a particular row.
	 * 
	 * @return the pre-formatted amount string to be used by the screen reader.
	 */
	public final String getAccessibilityAmount() {
		// A spoken label is put before the signed amount, which is formatted for the screen reader
		// rather than as on-screen currency.
		return AppUtils.resolveStringId(R.string.amount_accessibility) + AccessibilityUtil.formatAmount(getSignedAmount());
	}
	
	/**
	 * Retrieve the balance to be displayed for a particular row.
	 * 
	 * @return the string to be displayed by the UI without any informative language.
	 */
	public final String getDisplayBalance() {
		// A missing balance reaches the formatter as an empty string, never null.
		return AppUtils.formatCurrency(getAccountRunningBalance());
	}
	
	/**
	 * Retrieve the formatted balance to be used for accessibility purpose only for a particular row.
	 * 
	 * @return the pre-formatted balance string to be used by the screen reader.
	 */
	public final String getAccessibilityBalance() {
		return AppUtils.resolveStringId(R.string.running_balance_accessibility) + AccessibilityUtil.formatAmount(getAccountRunningBalance());
	}
	
	/**
	 * Retrieve the description of the history item to be displayed for a particular row.
	 * 
	 * @return the string to be displayed by the UI without any informative language.
	 */
	public final String getDisplayDescription() {
		String memo = getMemo();
		// A memo that is empty or the literal text "null" is treated as absent. Otherwise it is
		// appended after " / ".
		String secondaryDescription = TextUtils.isEmpty(memo) || memo.equalsIgnoreCase("null") ? "" : " / " + memo;
		
		String description = getDescription();
		String primaryDescription = TextUtils.isEmpty(description) || description.equalsIgnoreCase("null") ? "" : description;
		
		String formattedCheckNumber = "";
		String checkNumber = getCheckNumber();
		if (!TextUtils.isEmpty(checkNumber) && !checkNumber.equalsIgnoreCase("null")) {
			// The check number is put into the CheckNum_Text resource and placed before the
			// description.
			formattedCheckNumber = AppUtils.getString2(R.string.CheckNum_Text, new Object[]{getCheckNumber()});
		}
		
		// For a description "DEPOSIT" and a memo "rent" with no check number, the result is
		// "DEPOSIT / rent". With every part absent it is "".
		return formattedCheckNumber + primaryDescription + secondaryDescription;
	}
	
	/**
	 * Retrieve the amount with sign along with the currency symbol to be passed as a string object.
	 * 
	 * @return the string to be passed.
	 */
	private String getSignedAmount() {
		// Debits get a leading minus, so "12.50" becomes "-12.50". Credits are left unsigned.
		return (isCreditTransaction()) ? getAmount() : NEGATIVE_SIGN + getAmount();
	}
	
}
