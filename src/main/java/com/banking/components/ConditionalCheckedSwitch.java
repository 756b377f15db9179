package com.banking.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.banking.R;

/**
 * Calls to setChecked do nothing, so the state changes only through setCheckedReal.
 */
public class ConditionalCheckedSwitch extends Switch {

    public ConditionalCheckedSwitch(Context context) {
        this(context, null);
    }

    public ConditionalCheckedSwitch(Context context, AttributeSet attrs) {
        // Uses switchStyle_di as the default style attribute.
        this(context, attrs, R.attr.switchStyle_di);
    }

    public ConditionalCheckedSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ignored, so that code calling this method does not actually change the value.
     * Use setCheckedReal() when the value really should be set.
     */
    @Override
    public void setChecked(boolean isChecked) {
    }

    /**
     * Sets the checked state and redraws the switch.
     */
    public void setCheckedReal(boolean isChecked) {
        super.setChecked(isChecked);

        invalidate();
    }
}
