/*
 * Builds the expedited rows of the delivery-method sheet. Each call to getOptions reads the
 * expedited options container from FeatureFlags and wraps every option in an ExpeditedItem, whose
 * getters format the option's method label, dates and fee on demand.
 */
package com.banking.viewmodel;

import android.text.TextUtils;

import com.banking.model.datacontainer.billpay.ExpeditedPaymentOption;
import com.banking.model.datacontainer.billpay.ExpeditedPaymentOptionsDataContainer;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.item.BillPayItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The expedited delivery options loaded for the selected payee, as rows of the delivery-method
 * sheet.
 */
public final class PaymentOptionsViewModel {

    public Collection<BillPayItem> getOptions() {
        List<BillPayItem> items = new ArrayList<>();
        ExpeditedPaymentOptionsDataContainer container = FeatureFlags.getExpeditedOptions();
        // With no container loaded, the list returned is empty rather than null.
        if (container != null) {
            for (ExpeditedPaymentOption option : container.getOptions()) {
                items.add(new ExpeditedItem(option));
            }
        }
        return items;
    }

    private static final class ExpeditedItem implements BillPayItem {

        private final ExpeditedPaymentOption option;

        ExpeditedItem(ExpeditedPaymentOption option) {
            this.option = option;
        }

        @Override
        public String getDeliveryMethod() {
            return AppUtils.resolveStringId(option.getDeliveryMethod().stringResId);
        }

        @Override
        public String getDeliveryDate() {
            // Both dates use the "MMM dd, yyyy" pattern that the other BillPayItem rows share.
            return DateUtils.formatDate(option.getExpectedDeliveryDate(), "MMM dd, yyyy");
        }

        @Override
        public String getPaymentDate() {
            return DateUtils.formatDate(option.getNextPaymentDate(), "MMM dd, yyyy");
        }

        @Override
        public String getFeeAmount() {
            // A null or empty fee gives "", so no fee is shown; any other text goes through
            // AppUtils.formatCurrency.
            return TextUtils.isEmpty(option.getFeeAmount()) ? "" : AppUtils.formatCurrency(option.getFeeAmount());
        }
    }
}
