package com.banking.callbacks;

/**
 * An activity that hands the answers of its requests to the screens registered with it.
 */
public interface ListenerHost {

    void registerListener(MessageHandler listener);

    void unregisterListener(MessageHandler listener);
}
