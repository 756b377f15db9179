// Stand-in for the DI httpsim library (com.di.httpsim), which no registry serves: the parser of
// the demo-mode response table (asset httpsim-demo-responses.cfg). Each line "request = response"
// maps a request name to the response the simulator plays back; blank lines and lines starting
// with '#' are skipped.
package com.di.httpsim;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Parser {

    private static final Parser INSTANCE = new Parser();

    private final Map<String, String> responses = new LinkedHashMap<>();

    private Parser() {
    }

    public static Parser getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the table with the entries of the given text.
     *
     * @return true when the text held at least one entry
     */
    public synchronized boolean parse(String content) {
        responses.clear();
        if (content == null) {
            return false;
        }
        for (String line : content.split("\\r?\\n")) {
            String entry = line.trim();
            int separator = entry.indexOf('=');
            if (entry.isEmpty() || entry.startsWith("#") || separator <= 0) {
                continue;
            }
            responses.put(entry.substring(0, separator).trim(), entry.substring(separator + 1).trim());
        }
        return !responses.isEmpty();
    }
}
