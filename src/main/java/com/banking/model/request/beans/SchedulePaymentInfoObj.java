package com.banking.model.request.beans;

import com.banking.model.datacontainer.common.Address;

/**
 * Schedules a payment to a payee from a funding account on a date (yyyy-MM-dd), with an optional
 * memo and e-bill; an expedited payment adds its delivery method, and an overnight check the
 * address and phone it goes to.
 */
public class SchedulePaymentInfoObj extends BillPayBaseInfoObj {

    SchedulePaymentInfoObj() {
        super(0, null);
    }

    public SchedulePaymentInfoObj(String fundingAccountId, String payeeId, String amount, String date,
            String memo, String billId) {
        super(1019, null);
        setParam("fundingAccountId", fundingAccountId);
        setParam("payeeId", payeeId);
        setParam("amount", amount);
        setParam("paymentDate", date);
        setParam("memo", memo);
        setParam("billId", billId);
    }

    public void setDeliveryMethod(String deliveryMethod) {
        setParam("deliveryMethod", deliveryMethod);
    }

    public void setAddress(Address address) {
        setParam("address1", address.getAddress1());
        setParam("address2", address.getAddress2());
        setParam("city", address.getCity());
        setParam("state", address.getState());
        setParam("postalCode", address.getPostalCode());
        setParam("country", address.getCountry());
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        setParam("phoneNumber", phoneNumber.number);
    }

    public static class PhoneNumber {

        private String number;

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
