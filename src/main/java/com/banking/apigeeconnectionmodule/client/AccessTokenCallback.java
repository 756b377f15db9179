package com.banking.apigeeconnectionmodule.client;

/**
 * Outcome of an OAuth2 access token request.
 */
public interface AccessTokenCallback {
    void onAccessTokenReceived(String token);

    void onAccessTokenError();
}
