package com.banking.events;

/**
 * Posted on the app's event bus when the mobile cash withdrawal is staged.
 */
public class MCWSucceededEvent {
}
