/*
 * Wraps one Payment for the payee-history and payment-detail screens. The constructor copies the
 * payment's fields once, turns its status text into a PaymentStatus, and resolves the status,
 * delivery-method and payment-type labels through AppUtils. The memo, e-bill, mail-check and date
 * methods instead read the kept Payment each time they are called. The delivery type is worked out
 * by getDeliveryMethodType both during construction and in isMailCheck.
 */
package com.banking.viewmodel;

import android.text.TextUtils;

import com.banking.R;
import com.banking.billpay.delivery.DeliveryMethodType;
import com.banking.model.datacontainer.common.Address;
import com.banking.model.datacontainer.schedulepayment.Payment;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * A payment as the payee's history and the payment details show it.
 */
public final class PayeeHistoryItem {

    /** Where a payment stands. */
    public enum PaymentStatus {
        SCHEDULED(R.string.bill_pay_payment_status_scheduled),
        COMPLETED(R.string.bill_pay_payment_status_completed),
        CANCELLED(R.string.bill_pay_payment_status_cancelled),
        FAILED(R.string.bill_pay_payment_status_failed);

        public final int stringResId;

        PaymentStatus(int stringResId) {
            this.stringResId = stringResId;
        }

        /** The status of that name; COMPLETED for a sent or processed payment. */
        public static PaymentStatus from(String status) {
            // Enum names are matched case-insensitively first, so "completed" or "Cancelled" map
            // straight to their constants.
            for (PaymentStatus value : values()) {
                if (value.name().equalsIgnoreCase(status)) {
                    return value;
                }
            }
            // Texts that name no constant fall through here: SENT and PROCESSED count as
            // COMPLETED, and anything else becomes FAILED, null included, because
            // equalsIgnoreCase(null) is false.
            return "SENT".equalsIgnoreCase(status) || "PROCESSED".equalsIgnoreCase(status) ? COMPLETED : FAILED;
        }
    }

    public final Payment payment;
    public final String payeeId;
    public final String fundingAccountId;
    public final String amount;
    /** The payment date, yyyy-MM-dd. */
    public final String dateString;
    public final String billId;
    /** The e-bill the payment pays, or null. */
    public final String billIdentifier;
    public final String accountNumber;
    public final String payeeName;
    public final String fromAccount;
    public final String confirmationNumber;
    public final PaymentStatus paymentStatus;
    public final String statusText;
    public final String deliveryMethod;
    public final String paymentType;
    public final Address checkAddress;

    public PayeeHistoryItem(Payment payment) {
        this.payment = payment;
        payeeId = payment.getPayeeId();
        fundingAccountId = payment.getFundingAccountId();
        amount = payment.getAmount();
        dateString = payment.getPaymentDate();
        billId = payment.getBillId();
        billIdentifier = payment.getBillId();
        accountNumber = payment.getPayeeAccountNumber();
        payeeName = payment.getPayeeName();
        fromAccount = payment.getFundingAccountName();
        confirmationNumber = payment.getConfirmationNumber();
        paymentStatus = PaymentStatus.from(payment.getStatus());
        // The status must be resolved on the line above before this one, which reads its string
        // resource id.
        statusText = AppUtils.resolveStringId(paymentStatus.stringResId);
        DeliveryMethodType type = getDeliveryMethodType();
        // An unrecognised delivery method shows as an empty label rather than a resource text.
        deliveryMethod = type == DeliveryMethodType.UNKNOWN ? "" : AppUtils.resolveStringId(type.stringResId);
        // Any non-null bill id, even an empty one, picks the e-bill label here, while hasEBill
        // below requires non-empty text.
        paymentType = billId != null ? AppUtils.resolveStringId(R.string.bill_pay_payment_type_ebill)
                : AppUtils.resolveStringId(R.string.bill_pay_payment_type_single);
        checkAddress = payment.getAddress();
    }

    /**
     * Maps the payment's delivery-method text to a DeliveryMethodType by exact enum name. valueOf
     * throws IllegalArgumentException for an unknown name and NullPointerException for null, and
     * both are caught. In that case the text STANDARD maps to STANDARD_ELECTRONIC and anything
     * else to UNKNOWN. The result is recomputed from the payment on every call.
     */
    private DeliveryMethodType getDeliveryMethodType() {
        try {
            return DeliveryMethodType.valueOf(payment.getDeliveryMethod());
        } catch (IllegalArgumentException | NullPointerException e) {
            return "STANDARD".equals(payment.getDeliveryMethod()) ? DeliveryMethodType.STANDARD_ELECTRONIC
                    : DeliveryMethodType.UNKNOWN;
        }
    }

    public String getMemo() {
        // A null memo becomes "", which matches hasMemo: that is false for both null and empty.
        return payment.getMemo() != null ? payment.getMemo() : "";
    }

    public boolean hasMemo() {
        return !TextUtils.isEmpty(payment.getMemo());
    }

    public boolean hasEBill() {
        return !TextUtils.isEmpty(billId);
    }

    /** A check mailed by the bank, which carries no delivery method or payment type of its own. */
    public boolean isMailCheck() {
        DeliveryMethodType type = getDeliveryMethodType();
        return type == DeliveryMethodType.DIRECT_CHECK || type == DeliveryMethodType.TRUST_CHECK;
    }

    /** The payment date in the medium style, e.g. "Jan 5, 2027". */
    public String getDateDisplay() {
        Date date = DateUtils.parseDate(dateString);
        // When DateUtils.parseDate gives null for missing or unreadable text the result is "";
        // otherwise the date is formatted in the medium style of the default locale.
        return date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : "";
    }

    /** The day the payment is sent or delivered, in the medium style; "" when unknown. */
    public String getDeliveryDate() {
        // The payment's own delivery date is used when present; otherwise this falls back to the
        // payment date, so a payment with no delivery date shows its payment date.
        Date date = DateUtils.parseDate(payment.getDeliveryDate() != null ? payment.getDeliveryDate() : dateString);
        return date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : "";
    }
}
