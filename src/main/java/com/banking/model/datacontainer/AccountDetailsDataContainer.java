package com.banking.model.datacontainer;

import com.banking.model.datacontainer.common.Account;
import com.banking.model.datacontainer.history.TransactionHistoryHandler;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The customer's accounts (Accounts element, one account each), and the transaction history of
 * the account last opened, which the history screen fills page by page.
 */
@Root(name = "Accounts", strict = false)
public class AccountDetailsDataContainer extends BaseDataContainer {

    @ElementList(entry = "account", inline = true, required = false)
    private List<Account> mList = new ArrayList<>();

    private TransactionHistoryHandler mHistoryHandler;

    public List<Account> getList() {
        return mList;
    }

    /** The accounts grouped by category (in the order of the categories' names), each group in the list's order. */
    public List<Account> getSortedList() {
        List<Account> sorted = new ArrayList<>(mList);
        Collections.sort(sorted, new Comparator<Account>() {
            @Override
            public int compare(Account first, Account second) {
                return String.valueOf(first.getCategory()).compareTo(String.valueOf(second.getCategory()));
            }
        });
        return sorted;
    }

    public TransactionHistoryHandler getHistoryHandler() {
        return mHistoryHandler;
    }

    public void setHistoryHandler(TransactionHistoryHandler historyHandler) {
        mHistoryHandler = historyHandler;
    }
}
