package com.banking.mcw;

/**
 * The steps of a mobile cash withdrawal: the token is received (STARTED), the withdrawal is
 * staged (SUCCEEDED), or a step failed (FAILED).
 */
public enum MCWStep {
    STARTED,
    SUCCEEDED,
    FAILED
}
