// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: query strings.
package com.di.mobilesdk.network;

import android.net.Uri;

import java.util.Map;

public final class UrlBuilder {

    private UrlBuilder() {
    }

    /** The URL with the parameters added to its query. */
    public static String appendParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
