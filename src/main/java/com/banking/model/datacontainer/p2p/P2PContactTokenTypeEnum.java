package com.banking.model.datacontainer.p2p;

/**
 * The kinds of token a contact is reached by.
 */
public enum P2PContactTokenTypeEnum {
    PHONE_TOKEN,
    EMAIL_TOKEN
}
