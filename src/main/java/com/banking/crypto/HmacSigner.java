package com.banking.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request URL the OAuth 1.0 way (RFC 5849) with the consumer key and secret and the
 * session's token and secret, and returns the Authorization header value:
 * {@code OAuth oauth_consumer_key="..", oauth_nonce="..", oauth_signature="..", ...}.
 */
public final class HmacSigner {

    /** Flag bit: the signed request is a POST; without it the base string says GET. */
    public static final int FLAG_POST = 0x01;

    private static final SecureRandom RANDOM = new SecureRandom();

    private HmacSigner() {
    }

    /**
     * @param url the URL that is signed; its query parameters take part in the signature
     * @param flags {@link #FLAG_POST} or 0
     */
    public static String sign(SignatureMethod method, String consumerKey, String consumerSecret, String token,
                              String tokenSecret, String url, int flags) throws GeneralSecurityException {
        if (consumerKey == null || consumerSecret == null || url == null) {
            throw new GeneralSecurityException("Missing consumer credentials or URL");
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        String nonce = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());

        List<String[]> oauthParams = new ArrayList<>();
        oauthParams.add(new String[]{"oauth_consumer_key", consumerKey});
        oauthParams.add(new String[]{"oauth_nonce", nonce});
        oauthParams.add(new String[]{"oauth_signature_method", method.oauthName});
        oauthParams.add(new String[]{"oauth_timestamp", timestamp});
        if (token != null) {
            oauthParams.add(new String[]{"oauth_token", token});
        }
        oauthParams.add(new String[]{"oauth_version", "1.0"});

        // Normalized parameters: the oauth ones plus the URL's query, encoded, then sorted.
        int query = url.indexOf('?');
        String baseUri = query < 0 ? url : url.substring(0, query);
        List<String> normalized = new ArrayList<>();
        for (String[] p : oauthParams) {
            normalized.add(encode(p[0]) + "=" + encode(p[1]));
        }
        if (query >= 0) {
            for (String pair : url.substring(query + 1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                normalized.add(encode(name) + "=" + encode(value));
            }
        }
        Collections.sort(normalized, HmacSigner::compareParams);
        String baseString = ((flags & FLAG_POST) != 0 ? "POST" : "GET") + "&" + encode(baseUri) + "&"
                + encode(String.join("&", normalized));

        String key = encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
        Mac mac = Mac.getInstance(method.algorithm);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), method.algorithm));
        String signature = Base64.encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

        oauthParams.add(new String[]{"oauth_signature", signature});
        StringBuilder header = new StringBuilder("OAuth ");
        for (int i = 0; i < oauthParams.size(); i++) {
            if (i > 0) header.append(", ");
            header.append(encode(oauthParams.get(i)[0])).append("=\"").append(encode(oauthParams.get(i)[1])).append('"');
        }
        return header.toString();
    }

    /** Orders encoded "name=value" pairs by name, then by value. */
    private static int compareParams(String a, String b) {
        int ea = a.indexOf('=');
        int eb = b.indexOf('=');
        int c = a.substring(0, ea).compareTo(b.substring(0, eb));
        return c != 0 ? c : a.substring(ea + 1).compareTo(b.substring(eb + 1));
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0 requires. */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
