package com.banking.model.request.beans;

import com.banking.R;
import com.banking.model.datacontainer.TransferDetailDataContainer;
import com.banking.utils.AppUtils;

/**
 * A transfer from one of the user's accounts to an intra-FI recipient: the test for its fee
 * (1066) or the transfer itself (1064). The answer is a Transfer element.
 */
public class IntraFITransferMoneyInfoObj extends BaseInfoObj {

    IntraFITransferMoneyInfoObj() {
        this(false);
    }

    public IntraFITransferMoneyInfoObj(boolean test) {
        super(test ? 1066 : 1064, TransferDetailDataContainer.class);
        setParam("fiid", AppUtils.resolveStringId(R.string.fiid));
    }

    public void setAmount(String amount) {
        setParam("amount", amount);
    }

    public void setFromAccount(String fromAccount) {
        setParam("fromAccount", fromAccount);
    }

    public void setToRecipientId(String toRecipientId) {
        setParam("toRecipientId", toRecipientId);
    }

    public void setUserId(String userId) {
        setParam("userId", userId);
    }

    public void setTransferType(String transferType) {
        setParam("transferType", transferType);
    }

    public void setTransferMemo(String transferMemo) {
        setParam("transferMemo", transferMemo);
    }
}
