package com.banking.fingerprint;

/**
 * Outcome of a fingerprint step, reported by FingerprintHelper and FingerprintController.
 */
public enum FingerprintResultType {
    SYSTEM_ERROR,
    AUTHENTICATION_KEY_INVALIDATED,
    AUTHENTICATION_ERROR,
    AUTHENTICATION_HELP,
    AUTHENTICATION_FAILED,
    AUTHENTICATION_PARTIAL_SUCCESS,
    VERIFICATION_SUCCESS,
    ENROLLMENT_SUCCESS,
    ENROLLMENT_ERROR,
    UNENROLLMENT_ERROR,
    TIMEOUT_ERROR
}
