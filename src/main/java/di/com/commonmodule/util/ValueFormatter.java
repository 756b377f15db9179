package di.com.commonmodule.util;

/**
 * Tidies a value read from the quick-balance XML before it is kept: no surrounding whitespace,
 * and "" for a missing value. Applying it twice gives the same text.
 */
public final class ValueFormatter {

    private ValueFormatter() {
    }

    public static String format(String value) {
        return value == null ? "" : value.trim();
    }
}
