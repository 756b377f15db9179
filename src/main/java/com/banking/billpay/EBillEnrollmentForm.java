package com.banking.billpay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Draws one step of an e-bill enrollment and hands the user's values to its listener.
 */
public interface EBillEnrollmentForm {

    View createView(Context context, BillPayEBillEnrollmentData data);

    void restoreState(Bundle state);

    Bundle saveState();
}
