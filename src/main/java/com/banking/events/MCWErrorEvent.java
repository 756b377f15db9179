package com.banking.events;

import com.banking.mcw.MCWErrorType;

/**
 * Posted on the app's event bus when a step of the mobile cash withdrawal failed.
 */
public class MCWErrorEvent {

    public final MCWErrorType type;

    public MCWErrorEvent(MCWErrorType type) {
        this.type = type;
    }
}
