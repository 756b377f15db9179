package com.banking.events;

/**
 * The merchant search was cleared: the payee list shows again.
 */
public class MerchantClearEvent {
}
