package com.banking.events;

/**
 * Posted on the app's event bus when a transaction history screen has been set up.
 */
public class HistoryLoadEvent {
}
