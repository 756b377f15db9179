/*
 * Holds translations keyed by locale strings such as "es" or "en_US" and picks one for a locale.
 * It tries the exact language_country key, then the bare language. For Chinese or Spanish it then
 * takes any key with that prefix. After that it falls back to "en_US", and finally to the empty
 * string. getString applies this to the locale AppUtils reports.
 */
package com.banking.model.JSON;

import com.banking.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalizationLabel extends HashMap<String, String> {
    public static String SPANISH_LOCALE = "es";
    public static String CHINESE_LOCALE = "zh";
    public static String DEFAULT_LOCALE = "en_US";

    public String getString() {
        return getStringForLocale(AppUtils.getSupportedLocale());
    }

    public String getStringForLocale(Locale locale) {
        String str;

        if (isEmpty()) {
            str = "";
        } else {
            // Locale "es_MX" builds "es_MX". A locale with no country builds "es_", which only a
            // key with a trailing underscore would match, so such locales are resolved by the
            // bare-language check below.
            String localString = locale.getLanguage() + "_" + locale.getCountry();
            if (containsKey(localString)) {
                str = get(localString);
            } else if (containsKey(locale.getLanguage())) {
                str = get(locale.getLanguage());
            } else {
                // Prefix matching lets "zh_TW" find a stored "zh_CN" or "zh-Hant" entry. HashMap
                // iteration order is unspecified, so with several such keys the one returned is
                // not fixed.
                if (locale.toString().toLowerCase().startsWith(CHINESE_LOCALE)) {
                    for (Map.Entry<String, String> entry : entrySet()) {
                        String key = entry.getKey();
                        if (key.toLowerCase().startsWith(CHINESE_LOCALE)) {
                            return entry.getValue();
                        }
                    }
                } else if (locale.toString().toLowerCase().startsWith(SPANISH_LOCALE)) {
                    for (Map.Entry<String, String> s : entrySet()) {
                        String string = s.getKey();
                        if (string.toLowerCase().startsWith(SPANISH_LOCALE)) {
                            return s.getValue();
                        }
                    }
                }
                // no matching language entry: fall back to the default locale
                if (containsKey(DEFAULT_LOCALE)) {
                    str = get(DEFAULT_LOCALE);
                } else {
                    str = "";
                }
            }
        }
        return str;
    }
}
