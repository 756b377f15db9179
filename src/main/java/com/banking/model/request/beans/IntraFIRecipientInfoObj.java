package com.banking.model.request.beans;

import com.banking.model.datacontainer.intraFI.IntraFIRecipientDataContainer;
import com.banking.model.datacontainer.intraFI.IntraFIRecipientsDataContainer;

/**
 * The user's intra-FI recipients: 1061 lists them, 1062 adds one (its nickname, account number
 * and last name; the answer is the new recipient), 1063 removes the one with recipientId.
 */
public class IntraFIRecipientInfoObj extends BaseInfoObj {

    IntraFIRecipientInfoObj() {
        this(1061);
    }

    public IntraFIRecipientInfoObj(int requestType) {
        super(requestType, requestType == 1061 ? IntraFIRecipientsDataContainer.class
                : requestType == 1062 ? IntraFIRecipientDataContainer.class : null);
    }

    public void setRecipientId(String recipientId) {
        setParam("recipientId", recipientId);
    }

    public void setNickName(String nickName) {
        setParam("nickName", nickName);
    }

    public void setAccountNumber(String accountNumber) {
        setParam("accountNumber", accountNumber);
    }

    public void setLastName(String lastName) {
        setParam("lastName", lastName);
    }
}
