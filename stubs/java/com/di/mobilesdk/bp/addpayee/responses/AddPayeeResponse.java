// Stand-in for the DI mobile SDK's add-payee module (com.di.mobilesdk.bp.addpayee), which no registry serves: an
// answer of the module, posted on the app's event bus.
package com.di.mobilesdk.bp.addpayee.responses;

public class AddPayeeResponse {

    public enum Type {
        MERCHANT_SEARCH_SERVER,
        MERCHANT_SEARCH_LOCAL,
        TIMEOUT_ERROR_EVENT,
        CROSSTALK_ERROR_EVENT,
        PARSER_ERROR_EVENT,
        ADD_PAYEE_ERROR_EVENT,
        ADD_PAYEE_SUCCESS_EVENT
    }

    private final Type type;

    public AddPayeeResponse(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
