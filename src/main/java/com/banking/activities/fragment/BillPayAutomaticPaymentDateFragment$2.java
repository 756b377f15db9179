package com.banking.activities.fragment;

import android.text.InputFilter;
import android.text.Spanned;

final class BillPayAutomaticPaymentDateFragment$2 implements InputFilter {

    final BillPayAutomaticPaymentDateFragment fragment;

    BillPayAutomaticPaymentDateFragment$2(BillPayAutomaticPaymentDateFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Accepts input only into an empty field and only when it is part of "12345", so a typed
        // digit is limited to 1 through 5.
        return source != null && dest.length() <= 0 && "12345".contains(source) ? source : "";
    }
}
