package com.banking.model.datacontainer.RDC;

/**
 * The state of a check deposit at the bank.
 */
public enum RemoteDepositStatus {
    SUBMITTED, APPROVED, REJECTED, CANCELLED, SPLIT
}
