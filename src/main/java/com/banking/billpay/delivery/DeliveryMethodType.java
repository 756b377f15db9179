/*
 * Maps each way a payment reaches a payee to the string resource its label uses; several kinds
 * share one label.
 */
package com.banking.billpay.delivery;

import com.banking.R;

/**
 * How a payment reaches the payee, with the label the screens show for it.
 */
public enum DeliveryMethodType {
    UNKNOWN(R.string.bill_pay_delivery_method_unknown),
    STANDARD_ELECTRONIC(R.string.bill_pay_payment_details_delivery_method_standard_label),
    /**
     * All four check kinds (direct, trust and both remittance ones) show the same check label, so
     * the label alone cannot tell them apart.
     */
    DIRECT_CHECK(R.string.bill_pay_delivery_method_check),
    TRUST_CHECK(R.string.bill_pay_delivery_method_check),
    EXPEDITED_ELECTRONIC(R.string.bill_pay_delivery_method_expedited_electronic),
    OVERNIGHT_CHECK(R.string.bill_pay_delivery_method_overnight_check),
    CARD(R.string.bill_pay_delivery_method_card),
    REMITTANCE_DIRECT_CHECK(R.string.bill_pay_delivery_method_check),
    REMITTANCE_TRUST_CHECK(R.string.bill_pay_delivery_method_check);

    /**
     * A string resource id, resolved through a context when shown.
     */
    public final int stringResId;

    DeliveryMethodType(int stringResId) {
        this.stringResId = stringResId;
    }
}
