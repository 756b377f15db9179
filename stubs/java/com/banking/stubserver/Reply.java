/*
 * Stands in for the answers of the bank's back end: an HTTP status with an XML body, the data
 * container of the request on success or an Error element when the request is refused.
 */
package com.banking.stubserver;

/**
 * One answer of the stub server.
 */
final class Reply {

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply xml(String xml) {
        return new Reply(200, "application/xml; charset=UTF-8", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    /** A refused request: errorType USER_ERROR when the user can put it right, else SYSTEM_ERROR. */
    static Reply error(int status, String errorCode, String errorType, String errorMessage) {
        String xml = "<Error><errorCode>" + escape(errorCode) + "</errorCode><errorType>" + escape(errorType)
                + "</errorType><errorMessage>" + escape(errorMessage) + "</errorMessage></Error>";
        return new Reply(status, "application/xml; charset=UTF-8", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Text in a CDATA section; a "]]>" inside is split over two sections. */
    static String cdata(String text) {
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }
}
