package di.com.commonmodule.commonutils;

import android.util.Log;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Small helpers shared by the watch screens: logging and money text.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** An amount such as "1850.00" as money text, "$1,850.00"; text that is no number is returned as it is. */
    public static String convertFormatOfMoney(String amount) {
        try {
            return NumberFormat.getCurrencyInstance(Locale.US).format(new BigDecimal(amount.trim()));
        } catch (RuntimeException e) {
            return amount;
        }
    }
}
