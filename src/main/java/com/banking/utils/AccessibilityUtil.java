/*
 * Formats a balance for spoken output, checks whether the system accessibility service is on, and
 * posts a spoken announcement. Each method works only from its arguments and looks up the
 * AccessibilityManager from the given Context on every call, so nothing is cached between calls.
 */
package com.banking.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.banking.R;

import java.util.List;

public final class AccessibilityUtil
{
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatAmount(String balance) {
        // The raw balance goes through AppUtils.formatCurrency first, and every later check works
        // on that formatted text.
        String formattedBalance = AppUtils.formatCurrency(balance);
        if (!TextUtils.isEmpty(formattedBalance)) {
            String currencySymbol = AppUtils.getCurrencySymbol();
            // A leading minus before a one-character symbol is moved behind it: "-$5.00" has the
            // symbol at index 1 and "-" at index 0, and becomes "$" + "-" + "5.00" = "$-5.00".
            if (formattedBalance.indexOf(currencySymbol) == 1 && formattedBalance.indexOf("-") == 0) formattedBalance = currencySymbol + "-" + formattedBalance.substring(2);
            // The already formatted text is formatted again and compared with "$0.00"; on a match,
            // the zero-dollars string resource replaces the numeric text.
            if (AppUtils.formatCurrency(formattedBalance).equals("$0.00")) {
                formattedBalance = AppUtils.resolveStringId(R.string.zero_dollars);
            }
        } else {
            // An empty formatting result gives "" instead of null, so callers can use the value
            // directly.
            formattedBalance = "";
        }
        return formattedBalance;
    }

	/**
	 * Returns true if the accessibility is turned on.  Otherwise returns false.
	 */
    public static boolean isAccessibilityEnabled(Context context)
    {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return ((am != null && am.isEnabled()));
    }


    /**
     * The message is resolved even when nothing is sent; the event goes out only when a manager
     * exists and is enabled, and otherwise the call does nothing.
     */
    public static void announceForAccessibility(Context context, int messageResId)
    {
        String message = AppUtils.resolveStringId(messageResId);
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(am != null && am.isEnabled())
        {
            AccessibilityEvent e = AccessibilityEvent.obtain();
            e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            // Adding to the event's own text list sets what the screen reader speaks for this
            // announcement.
            List<CharSequence> t = e.getText();
            t.add(message);
            am.sendAccessibilityEvent(e);
        }
    }
}
