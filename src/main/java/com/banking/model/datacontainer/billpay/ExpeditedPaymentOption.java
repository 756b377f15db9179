/*
 * Describes one bill-pay delivery option parsed from a "PaymentOption" XML element: delivery and
 * funding method, lead days, fee, amount limits and date strings. The method getters turn the raw
 * text into enum constants on every call and fall back to UNKNOWN instead of returning null. The
 * three Money values are flattened to their amount strings, with an empty string when the element
 * is absent. No setters exist, so all state comes from parsing.
 */
package com.banking.model.datacontainer.billpay;

import android.text.TextUtils;

import com.banking.billpay.AccountViewModel;
import com.banking.billpay.delivery.DeliveryMethodType;
import com.banking.model.datacontainer.BaseDataContainer;
import com.banking.model.datacontainer.common.Money;
import com.banking.utils.AppUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PaymentOption", strict = false)
public class ExpeditedPaymentOption extends BaseDataContainer {

    private final static String LOG_TAG = "ExpeditedPaymentOption";

    /**
     * Kept as raw text; getDeliveryMethod converts it on every call.
     */
    @Element(name = "deliveryMethod", required = false)
    private String mDeliveryMethod;

    @Element(name = "fundingMethod", required = false)
    private String mFundingMethod;

    /**
     * This is a primitive int, so a missing element reads as 0 lead days.
     */
    @Element(name = "leadDays", required = false)
    private int mLeadDays;

    @Element(name = "description", required = false)
    private String mDescription;

    /**
     * Read through getFeeAmount, which hands out only the amount text, never the Money object.
     */
    @Element(name = "feeAmount", required = false)
    private Money mFeeAmount;

    @Element(name = "minAmount", required = false)
    private Money mMinAmount;

    @Element(name = "maxAmount", required = false)
    private Money mMaxAmount;

    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "cutoffTime", required = false)
    private String mCutoffTime;

    @Element(name = "nextPaymentDate", required = false)
    private String mNextPaymentDate;

    @Element(name = "expectedDeliveryDate", required = false)
    private String mExpectedDeliveryDate;

    /**
     * Maps the stored text to a DeliveryMethodType by exact constant name, which is case-sensitive
     * as with Enum.valueOf. Empty or null text gives UNKNOWN. Text that names no constant also
     * gives UNKNOWN, after AppUtils.vibrateOnError is called.
     */
    public DeliveryMethodType getDeliveryMethod() {

        DeliveryMethodType deliveryMethodType = DeliveryMethodType.UNKNOWN;
        if (!TextUtils.isEmpty(mDeliveryMethod)) {
            try {
                deliveryMethodType = DeliveryMethodType.valueOf(mDeliveryMethod);
            } catch (IllegalArgumentException iae) {
                AppUtils.vibrateOnError();
            }
        }
        return deliveryMethodType;
    }

    /**
     * Converts the same way as getDeliveryMethod, against AccountViewModel.FundingMethodType, with
     * the same UNKNOWN fallback and the same error call.
     */
    public AccountViewModel.FundingMethodType getFundingMethod() {
        AccountViewModel.FundingMethodType fundingMethodType = AccountViewModel.FundingMethodType.UNKNOWN;
        if (!TextUtils.isEmpty(mFundingMethod)) {
            try {
                fundingMethodType = AccountViewModel.FundingMethodType.valueOf(mFundingMethod);
            } catch (IllegalArgumentException iae) {
                AppUtils.vibrateOnError();
            }
        }
        return fundingMethodType;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLeadDays() {
        return mLeadDays;
    }

    /**
     * Returns the fee's amount text, or an empty string when no feeAmount element was parsed. The
     * minimum and maximum getters below follow the same rule.
     */
    public String getFeeAmount() {
        String feeAmountRepresentation = "";
        if (mFeeAmount != null) {
            feeAmountRepresentation = mFeeAmount.getAmount();
        }
        return feeAmountRepresentation;
    }

    public String getMinimumAmount() {
        String minimumAmountRepresentation = "";
        if (mMinAmount != null) {
            minimumAmountRepresentation = mMinAmount.getAmount();
        }
        return minimumAmountRepresentation;
    }

    public String getMaximumAmount() {
        String maximumAmountRepresentation = "";
        if (mMaxAmount != null) {
            maximumAmountRepresentation = mMaxAmount.getAmount();
        }
        return maximumAmountRepresentation;
    }

    public String getExpectedDeliveryDate() {
        return mExpectedDeliveryDate;
    }

    public String getNextPaymentDate() {
        return mNextPaymentDate;
    }
}
