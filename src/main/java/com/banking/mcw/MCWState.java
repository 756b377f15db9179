package com.banking.mcw;

/**
 * Where the user's mobile cash withdrawal stands: its step and, when it failed, why.
 */
public final class MCWState {

    public final MCWErrorType errorType;
    public final MCWStep step;

    public MCWState(MCWErrorType errorType, MCWStep step) {
        this.errorType = errorType;
        this.step = step;
    }

    public MCWState(MCWStep step) {
        this(null, step);
    }
}
