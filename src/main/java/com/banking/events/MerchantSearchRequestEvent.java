package com.banking.events;

/**
 * The user asked for the merchants whose names match the query.
 */
public class MerchantSearchRequestEvent {

    public final String query;

    public MerchantSearchRequestEvent(String query) {
        this.query = query;
    }
}
