package com.banking.model.datacontainer.RDC;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A check deposit as the bank recorded it (RemoteDepositTransaction element): its confirmation
 * number, account, amount, status and date (ISO 8601, so that dates compare as text).
 */
@Root(name = "RemoteDepositTransaction", strict = false)
public class RemoteDepositTransaction extends BaseDataContainer {

    @Element(name = "confirmationNumber", required = false)
    private String mConfirmationNumber;
    @Element(name = "accountId", required = false)
    private String mAccountId;
    @Element(name = "amount", required = false)
    private String mAmount;
    @Element(name = "status", required = false)
    private RemoteDepositStatus mStatus;
    @Element(name = "transactionDate", required = false)
    private String mTransactionDate;

    public String getConfirmationNumber() {
        return mConfirmationNumber;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getAmount() {
        return mAmount;
    }

    public RemoteDepositStatus getStatus() {
        return mStatus;
    }

    public String getTransactionDate() {
        return mTransactionDate;
    }
}
