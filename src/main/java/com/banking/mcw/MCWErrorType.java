package com.banking.mcw;

/**
 * Why a mobile cash withdrawal failed.
 */
public enum MCWErrorType {
    /** The token request could not reach the server. */
    MCW_OAUTH2_NETWORK_ERROR,
    /** The withdrawal request could not reach the server. */
    MCW_INTERACTION_NETWORK_ERROR,
    /** The server refused the withdrawal as asked (HTTP 400). */
    MCW_INITIATE_BAD_REQUEST_ERROR,
    /** The server refused the token of the withdrawal (HTTP 401). */
    MCW_INITIATE_AUTH_ERROR,
    MCW_UNKNOWN_ERROR
}
