package com.banking.components;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;

import com.banking.tab.components.MyEditText;
import com.banking.utils.AppUtils;

/**
 * An amount field: digits with at most two decimals, kept between a minimum and a maximum.
 */
public class MoneyControl extends MyEditText {

    public MoneyControl(Context context) {
        this(context, null);
    }

    public MoneyControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /** Refuses an edit that would give text that is no amount of two decimals from min to max. */
    public void setMinMaxFilter(final String min, final String max) {
        setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
                        .toString().replace(AppUtils.getCurrencySymbol(), "").replace(",", "");
                if (result.isEmpty() || ".".equals(result)) {
                    return null;
                }
                if (!result.matches("\\d*(\\.\\d{0,2})?")) {
                    return "";
                }
                float value = Float.parseFloat(result);
                return value >= Float.parseFloat(min) && value <= Float.parseFloat(max) ? null : "";
            }
        }});
    }

    /** Shows the amount as plain digits, e.g. "25.00". */
    public void setAmount(String amount) {
        setText(amount != null ? amount.replace(AppUtils.getCurrencySymbol(), "").replace(",", "") : "");
    }

    private com.banking.callbacks.KeyboardDismissListener touchListener;

    /** The listener told when the user leaves the field, which puts the keyboard away. */
    public void setViewTouchListener(com.banking.callbacks.KeyboardDismissListener listener) {
        touchListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused && touchListener != null) {
            touchListener.onKeyboardDismiss();
        }
    }
}
