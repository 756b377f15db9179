/*
 * Stands in for the answers of the bank's back end: an HTTP status with an XML body, the data
 * container of the request on success or an Error element when the request is refused.
 */
package com.banking.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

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
        return error(status, errorCode, errorType, errorMessage, "");
    }

    /** A refused request whose Error element carries further elements (XML) after the message. */
    static Reply error(int status, String errorCode, String errorType, String errorMessage, String moreXml) {
        String xml = "<Error><errorCode>" + escape(errorCode) + "</errorCode><errorType>" + escape(errorType)
                + "</errorType><errorMessage>" + escape(errorMessage) + "</errorMessage>" + moreXml + "</Error>";
        return new Reply(status, "application/xml; charset=UTF-8", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The members of the JSON object as XML elements, in order: an object member becomes nested
     * elements, an array member repeats its element once per value, a null member is left out.
     */
    static String xml(JsonObject object) {
        StringBuilder xml = new StringBuilder();
        for (Map.Entry<String, JsonElement> member : object.entrySet()) {
            Iterable<JsonElement> values = member.getValue().isJsonArray()
                    ? member.getValue().getAsJsonArray() : Collections.singletonList(member.getValue());
            for (JsonElement value : values) {
                if (!value.isJsonNull()) {
                    xml.append('<').append(member.getKey()).append('>')
                            .append(value.isJsonObject() ? xml(value.getAsJsonObject()) : escape(value.getAsString()))
                            .append("</").append(member.getKey()).append('>');
                }
            }
        }
        return xml.toString();
    }

    /** Text in a CDATA section; a "]]>" inside is split over two sections. */
    static String cdata(String text) {
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }
}
