package com.banking.utils;

import com.banking.config.ConfigProvider;
import com.banking.model.JSON.userConfiguration.BillPayConfiguration;
import com.banking.model.datacontainer.BusinessDate.BusinessDate;
import com.banking.model.datacontainer.BusinessDateDataContainer;
import com.banking.session.AppSession;

import java.util.Date;
import java.util.List;

/**
 * The bill pay settings that the pay screens read: the business dates loaded for the selected
 * payee and the FI's payment date model.
 */
public final class BillPayPreferences {

    private BillPayPreferences() {
    }

    /**
     * The business date for the given time: -2 the first, -1 the last, otherwise the one on that
     * day; null when no such date was loaded.
     */
    public static BusinessDate getBusinessDate(long time) {
        BusinessDateDataContainer container = (BusinessDateDataContainer) AppSession.getInstance()
                .getDataContainer(BusinessDateDataContainer.class.getName());
        List<BusinessDate> dates = container != null ? container.getDates() : null;
        if (dates == null || dates.isEmpty()) {
            return null;
        }
        if (time == -2) {
            return dates.get(0);
        }
        if (time == -1) {
            return dates.get(dates.size() - 1);
        }
        for (BusinessDate date : dates) {
            if (date.getDate() != null && DateUtils.daysBetween(date.getDate(), new Date(time)) == 0) {
                return date;
            }
        }
        return null;
    }

    /** SEND_ON unless the FI's bill pay configuration says DELIVER_BY. */
    public static BillPayConfiguration.BillPayPaymentModel getPaymentModel() {
        String model = ConfigProvider.get(BillPayConfiguration.class).getPaymentDateModel();
        return BillPayConfiguration.BillPayPaymentModel.DELIVER_BY.name().equalsIgnoreCase(model)
                ? BillPayConfiguration.BillPayPaymentModel.DELIVER_BY : BillPayConfiguration.BillPayPaymentModel.SEND_ON;
    }
}
