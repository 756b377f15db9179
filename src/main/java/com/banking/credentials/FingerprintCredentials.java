package com.banking.credentials;

/**
 * The credential store of fingerprint login: a copy of the enrolled user's consumer key and
 * secret plus the server's fingerprint alternate credential, locked by the enrolment's UUID. Only
 * the latest enrolment is kept on the device.
 */
public final class FingerprintCredentials extends ConfigStore {
}
