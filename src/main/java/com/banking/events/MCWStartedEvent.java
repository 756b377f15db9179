package com.banking.events;

/**
 * Posted on the app's event bus when the mobile cash withdrawal has its token and its request is on the way.
 */
public class MCWStartedEvent {
}
