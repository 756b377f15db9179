/*
 * Reads the result of a Transfer response: a status, a regE message, and two amounts that both sit
 * in amount elements told apart by their parent paths.
 */
package com.banking.model.datacontainer;

import com.banking.utils.AppUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Transfer", strict = false)
public class TransferDetailDataContainer extends BaseDataContainer {

    @Path("toAcctPayOffAmount")
    @Element(name = "amount", required = false)
    private String mToAcctPayOffAmount;

    @Path("transferFee")
    @Element(name = "amount", required = false)
    private String mTransferFee;

    @Element(name = "transferStatus", required = false)
    private String mTransferStatus;

    @Element(name = "regE", required = false)
    private String mMessage;

    public TransferDetailDataContainer() {
        super();
    }

    /**
     * True only for SUCCESS or SUCCESS_WITHOUT_BALANCE, ignoring case; a missing status gives
     * false.
     */
    public final boolean getStatus() {
        return "SUCCESS".equalsIgnoreCase(mTransferStatus) ||
               "SUCCESS_WITHOUT_BALANCE".equalsIgnoreCase(mTransferStatus);
    }

    public final String getMessage() {
        return mMessage;
    }

    public final String getToAcctPayOffAmount() {
        return mToAcctPayOffAmount != null ? mToAcctPayOffAmount : "";
    }

    public final String getTransferFee() {
        // The fee is returned only when AppUtils.isPositiveAmount accepts it, otherwise an empty
        // string, as with a missing payoff amount.
        return AppUtils.isPositiveAmount(mTransferFee) ? mTransferFee : "";
    }
}
