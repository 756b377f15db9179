package com.banking.events;

/**
 * Posted on the app's event bus when a screen's content has changed so that its host redraws what
 * depends on it (the quick-balance sorting screen posts it when it has no accounts to sort).
 */
public class RefreshEvent {
}
