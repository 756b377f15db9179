package com.banking.events;

/**
 * Posted on the app's event bus when the user tapped the account of the mobile cash withdrawal, to choose another.
 */
public class AccountSelectorClickEvent {
}
