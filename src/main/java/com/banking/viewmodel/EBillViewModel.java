package com.banking.viewmodel;

import com.banking.model.datacontainer.eBill.EBill;
import com.banking.viewmodel.picker.PickerItem;

/**
 * An e-bill as the pay form offers it: its amounts, and the amount options of its picker.
 */
public final class EBillViewModel {

    public final EBillViewModel2 billInfo;

    public EBillViewModel(EBill eBill) {
        billInfo = new EBillViewModel2(eBill);
    }

    /** An amount the user can pay, with its label; an empty amount lets the user type one. */
    public static final class AmountInfo implements PickerItem {

        public final String label;
        public final String amount;

        public AmountInfo(String label, String amount) {
            this.label = label;
            this.amount = amount;
        }

        @Override
        public String getAccountText() {
            return amount;
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public String getDateText() {
            return "";
        }

        @Override
        public String getAmountText() {
            return "";
        }

        @Override
        public boolean hasLastPayment() {
            return false;
        }

        @Override
        public String getDividerText() {
            return "";
        }

        @Override
        public boolean isHighlighted() {
            return false;
        }
    }
}
