package com.banking.apigeeconnectionmodule.util;

/**
 * Turns the body of a quick-balance gateway reply into the XML text that the handlers parse.
 * The gateway sends plain XML; blank lines before the XML declaration, which the pull parser
 * rejects, are dropped.
 */
public final class ResponseDecoder {

    private ResponseDecoder() {
    }

    public static Object decode(String body) {
        return body == null ? null : body.trim();
    }
}
