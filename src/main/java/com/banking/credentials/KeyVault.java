package com.banking.credentials;

/**
 * The credential store of eyeprint login: a copy of the enrolled user's consumer key and secret
 * plus the server's eyeprint alternate credential, locked by the eyeprint key and PIN.
 */
public final class KeyVault extends ConfigStore {
}
