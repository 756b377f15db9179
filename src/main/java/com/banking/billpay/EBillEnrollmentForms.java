package com.banking.billpay;

/**
 * The kinds of e-bill enrollment form.
 */
public final class EBillEnrollmentForms {

    private EBillEnrollmentForms() {
    }

    public static final class FormType {
        /** A field for each token. */
        public static final int STANDARD = 0;
        /** The payee's text (the "body" token) above the fields. */
        public static final int BODY = 1;

        private FormType() {
        }
    }
}
