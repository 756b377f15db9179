package com.banking.model.request.beans;

import com.banking.R;
import com.banking.model.datacontainer.TransferDetailDataContainer;
import com.banking.utils.AppUtils;

/**
 * A transfer between two of the user's accounts. Mode 0 makes it (1005), mode 1 asks for the
 * to account's payoff amount before a payoff or paydown (1045), mode 2 tests it for its fee
 * (1065). The answer is a Transfer element.
 */
public class TransferMoneyInfoObj extends BaseInfoObj {

    private static final int[] REQUEST_TYPES = {1005, 1045, 1065};

    TransferMoneyInfoObj() {
        this(0);
    }

    public TransferMoneyInfoObj(int mode) {
        super(REQUEST_TYPES[mode], TransferDetailDataContainer.class);
        setParam("fiid", AppUtils.resolveStringId(R.string.fiid));
    }

    public void setAmount(String amount) {
        setParam("amount", amount);
    }

    public void setFromAccount(String fromAccount) {
        setParam("fromAccount", fromAccount);
    }

    public void setToAccount(String toAccount) {
        setParam("toAccount", toAccount);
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

    public void setPaymentOptionType(String paymentOptionType) {
        setParam("paymentOptionType", paymentOptionType);
    }
}
