// Stand-in for the DI mobile SDK's add-payee module (com.di.mobilesdk.bp.addpayee), which no registry serves: the
// error codes of its answers.
package com.di.mobilesdk.bp.addpayee.dataobjs;

public final class AddPayeeErrorCodes {

    /** The search found no merchant. */
    public static final int NO_RESULTS = 1;
    /** The server refused the request. */
    public static final int SERVER_ERROR = 2;

    private AddPayeeErrorCodes() {
    }
}
