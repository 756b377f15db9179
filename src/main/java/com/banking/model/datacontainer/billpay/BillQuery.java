package com.banking.model.datacontainer.billpay;

import java.util.ArrayList;
import java.util.List;

/**
 * Which e-bills a request asks for: those of the payees in the filter, or all.
 */
public class BillQuery {

    private Filter filter;

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /** The payee ids asked for, comma-separated; "" for all payees. */
    public String getPayeeIds() {
        StringBuilder ids = new StringBuilder();
        if (filter != null) {
            for (Filter.Id id : filter.payeeIds) {
                ids.append(ids.length() > 0 ? "," : "").append(id.value);
            }
        }
        return ids.toString();
    }

    public static class Filter {

        private List<Id> payeeIds = new ArrayList<>();

        public void setPayeeIds(List<Id> payeeIds) {
            this.payeeIds = payeeIds;
        }

        public static class Id {

            private final String value;

            public Id(String value) {
                this.value = value;
            }
        }
    }
}
