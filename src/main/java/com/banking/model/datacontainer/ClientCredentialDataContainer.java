package com.banking.model.datacontainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The status of an out-of-band login approval: ACCEPTED in a ClientCredential answer, or, while
 * pending (INITIATED) or refused, in the Error element of a 401 answer, with the number of failed
 * attempts.
 */
@Root(strict = false)
public class ClientCredentialDataContainer extends ErrorDataContainer {

    @Element(name = "mfaStatus", required = false)
    private String mMFAStatus;

    @Element(name = "attemptCount", required = false)
    private int mAttemptCount;

    public String getMFAStatus() {
        return mMFAStatus;
    }

    public int getAttemptCount() {
        return mAttemptCount;
    }
}
