package com.banking.billpay;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.model.datacontainer.billpay.EBillEnrollmentData;

import java.lang.ref.WeakReference;

/**
 * The enrollment form of a payee that sends its own text (the "body" token, in which %s stands
 * for the payee's name): the text is shown, not asked for; the other tokens are fields.
 */
public class BodyEBillEnrollmentForm extends StandardEBillEnrollmentForm {

    public BodyEBillEnrollmentForm(WeakReference<EBillEnrollmentListener> listener) {
        super(listener);
    }

    @Override
    protected void addToken(Context context, LinearLayout form, EBillEnrollmentData.Token token, String payeeName) {
        if (!"body".equalsIgnoreCase(token.getTokenId())) {
            super.addToken(context, form, token, payeeName);
            return;
        }
        TextView body = new TextView(context);
        body.setText(token.getLabel() != null ? token.getLabel().replace("%s", String.valueOf(payeeName)) : String.valueOf(payeeName));
        form.addView(body);
    }
}
