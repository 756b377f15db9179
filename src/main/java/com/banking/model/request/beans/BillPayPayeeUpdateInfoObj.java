/*
 * Builds request 1088 from a Payee, copying its id, names, account number, phone and, when there
 * is one, the parts of its address into fields.
 */
package com.banking.model.request.beans;

import com.banking.model.datacontainer.BillPayPayeeDataContainer;
import com.banking.model.datacontainer.common.Address;
import com.banking.model.datacontainer.payee.Payee;

/**
 * Saves a payee's nickname, account number, and for a payee without a merchant its name, address and phone.
 */
public class BillPayPayeeUpdateInfoObj extends BillPayBaseInfoObj {

    BillPayPayeeUpdateInfoObj() {
        super(0, null);
    }

    /**
     * The payee must not be null. Fields whose getter returns null are left out, because setParam
     * removes null values.
     */
    public BillPayPayeeUpdateInfoObj(Payee payee) {
        super(1088, BillPayPayeeDataContainer.class);
        setParam("payeeId", payee.getPayeeId());
        setParam("name", payee.getPayeeNameForEditing());
        setParam("nickname", payee.getPayeeNickName());
        setParam("accountNumber", payee.getPayeeAccNumber());
        setParam("phoneNumber", payee.getPhoneNumber());
        Address address = payee.getAddress();
        // Without an address, no address field is sent at all.
        if (address != null) {
            setParam("address1", address.getAddress1());
            setParam("address2", address.getAddress2());
            setParam("city", address.getCity());
            setParam("state", address.getState());
            setParam("postalCode", address.getPostalCode());
        }
    }
}
