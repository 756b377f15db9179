package com.banking.model.datacontainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The server's answer to a request it refused (Error element), with the HTTP status it came with.
 * AppSession keeps it under the request type; the answer message has arg1 2008.
 */
@Root(name = "Error", strict = false)
public class ErrorDataContainer extends BaseDataContainer {

    /** Never null: callers compare it with known codes. */
    @Element(name = "errorCode", required = false)
    private String mErrorCode = "";

    /** USER_ERROR when the user can put it right, SYSTEM_ERROR otherwise. */
    @Element(name = "errorType", required = false)
    private String mErrorType = "";

    /** Text for the user, or null when the app shows its own. */
    @Element(name = "errorMessage", required = false, data = true)
    private String mErrorMessage;

    @Element(name = "statusMessage", required = false)
    private String mStatusMessage;

    private int mHttpStatusCode;

    public ErrorDataContainer() {
    }

    /** An error the app found itself in the server's answer, e.g. an answer it could not read. */
    public ErrorDataContainer(int httpStatusCode, String errorType) {
        mHttpStatusCode = httpStatusCode;
        mErrorType = errorType;
    }

    public String getErrorCode() {
        return mErrorCode != null ? mErrorCode : "";
    }

    public String getErrorType() {
        return mErrorType;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        mHttpStatusCode = httpStatusCode;
    }
}
