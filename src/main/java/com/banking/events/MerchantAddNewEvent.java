package com.banking.events;

/**
 * A payee was added from a merchant search result: the search lists show again.
 */
public class MerchantAddNewEvent {
}
