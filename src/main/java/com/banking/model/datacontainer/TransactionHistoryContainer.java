/*
 * Holds one account's transaction history parsed from an AccountTransactions response, with the
 * range start date, and after parsing derives a list of check transactions from it.
 * mergeTransactionList appends a later page onto this one and takes that page's start date, which
 * getDaysDifference then measures from.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.history.HistoryItem;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@SuppressWarnings("unused")
@Root(name = "AccountTransactions", strict = false)
public class TransactionHistoryContainer extends BaseDataContainer {

    public static final String TRANSACTION_TYPE_CHECK = "CHECK";

    @Element(name = "accountId", required = false)
    private String mAccountId;

    @ElementList(inline = true, required = false)
    private List<HistoryItem> mHistoryItems = new ArrayList<>();

    /**
     * Not read from XML; filled only by addCheckData during the commit hook and by merging.
     */
    private List<HistoryItem> mCheckTransactions = new ArrayList<>();

    @Path("range")
    @Element(name = "startDate", required = false)
    private String mStartDate;

    private static final String TAG = TransactionHistoryContainer.class.getSimpleName();

    public TransactionHistoryContainer() {
        super();
    }

    public final String getStartDate() {
        return mStartDate;
    }

    public final List<HistoryItem> getTransactionList() {
        return mHistoryItems;
    }

    public final String getAccountId() {
        return mAccountId;
    }

    public List<HistoryItem> getCheckTransactionList() {
        return mCheckTransactions;
    }

    public final void setAccountId(final String accountId) {
        mAccountId = accountId;
    }

    /**
     * Takes over the start date of the given content and appends its transactions
     * and check transactions to the stored ones.
     *
     * @param responseData content to merge, ignored when null
     */
    public void mergeTransactionList(TransactionHistoryContainer responseData) {
        // The incoming start date replaces the stored one even when the incoming list is empty or
        // null; a null incoming list then stops before anything is appended.
        if(null != responseData){
            mStartDate = responseData.getStartDate();
            /* If transaction list is null return */
            if(null == responseData.getTransactionList()) return;
            /* If stored transaction list null initiate list array */
            if(null == mHistoryItems) {
                mHistoryItems = new ArrayList<>();
                mCheckTransactions = new ArrayList<>();
            }
            /* merge both 2 array list */
            mHistoryItems.addAll(responseData.getTransactionList());
            // The incoming check list is appended as it is, so it must already have been built by
            // that container's own commit hook.
            mCheckTransactions.addAll(responseData.getCheckTransactionList());
        }
    }

    /**
     * This method calculates number of days as per start date & current date
     *
     * @return days difference
     */
    public int getDaysDifference(){
        try {
            // Parses the start date as yyyy-MM-dd and adds one to the DateUtils.daysBetween
            // result; a start date that fails to parse gives 0.
            return 1 + DateUtils.daysBetween(DateUtils.parseDate(getStartDate(),"yyyy-MM-dd"),new Date());
        } catch (ParseException e){
            return 0;
        }
    }

    /**
     * Simple calls this after deserialization; each parsed item goes through addCheckData in list
     * order.
     */
    @Commit
    public void buildCheckTransactions() {
        for(HistoryItem check : mHistoryItems) {
            addCheckData(check);
        }
        new StringBuilder("Number of checks parsed: ").append(mCheckTransactions.size());
        AppUtils.vibrateOnError();
    }

    /**
     * An item joins the check list only when it has a non-empty check number, its date parses as
     * yyyy-MM-dd, AppUtils.isCheckImagingWindowOpen is false for that date, and it is not pending;
     * such items are also marked as having a check image.
     */
    private void addCheckData(final HistoryItem check) {
        try {
            if(null != check.getCheckNumber() && !check.getCheckNumber().isEmpty()) {
                Date date = DateUtils.parseDate(check.getTransactionDate(),"yyyy-MM-dd");
                if(!AppUtils.isCheckImagingWindowOpen(date)) {
                    if (!check.isPending()) {
                        check.setHasCheckImage(true);
                        mCheckTransactions.add(check);
                    }
                }
            }
        }  catch (ParseException e) {
            // A date that fails to parse skips only this item; the loop in buildCheckTransactions
            // goes on.
            new StringBuilder(": addCheckData() ParseException: ").append(e.getMessage());
            AppUtils.vibrateOnError();
        }
    }
}
