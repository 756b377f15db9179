package com.banking.model.request.beans;

import com.banking.model.datacontainer.TransactionHistoryContainer;

/**
 * Asks for one page of an account's transactions, from startDate to endDate (yyyy-MM-dd; no end
 * date means up to today).
 */
public class TransactionHistoryInfoObj extends BaseInfoObj {

    public TransactionHistoryInfoObj() {
        super(1003, TransactionHistoryContainer.class);
    }

    public void setAccountId(String accountId) {
        setParam("accountId", accountId);
    }

    public void setUserId(String userId) {
        setParam("userId", userId);
    }

    public void setStartDate(String startDate) {
        setParam("startDate", startDate);
    }

    public void setEndDate(String endDate) {
        setParam("endDate", endDate);
    }
}
