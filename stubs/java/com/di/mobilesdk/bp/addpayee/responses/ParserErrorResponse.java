// Stand-in for the DI mobile SDK's add-payee module (com.di.mobilesdk.bp.addpayee), which no registry serves: an
// answer that could not be read, or a search that found nothing (NO_RESULTS).
package com.di.mobilesdk.bp.addpayee.responses;

public class ParserErrorResponse extends AddPayeeResponse {

    private final int errorCode;

    public ParserErrorResponse(int errorCode) {
        super(Type.PARSER_ERROR_EVENT);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
