package com.banking.crypto;

/**
 * OAuth 1.0 signature methods that HmacSigner can produce: the name sent as
 * oauth_signature_method and the javax.crypto MAC algorithm behind it.
 */
public enum SignatureMethod {
    HMAC_SHA_1("HMAC-SHA1", "HmacSHA1");

    public final String oauthName;
    public final String algorithm;

    SignatureMethod(String oauthName, String algorithm) {
        this.oauthName = oauthName;
        this.algorithm = algorithm;
    }
}
