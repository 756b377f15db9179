// Stand-in for the DI mobile SDK's add-payee module (com.di.mobilesdk.bp.addpayee), which no registry serves: a
// failed search or add: no answer in time (TIMEOUT), an answer to another request or a refusal
// (CROSSTALK), or a refused add (ADD_PAYEE_ERROR), with its code and message.
package com.di.mobilesdk.bp.addpayee.responses;

public class ErrorResponse extends AddPayeeResponse {

    private final int errorCode;
    private final String message;

    public ErrorResponse(Type type, int errorCode, String message) {
        super(type);
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
