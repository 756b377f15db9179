/*
 * A plain platform text label under the app's name; neither constructor applies the app's font.
 */
package com.banking.tab.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's text label.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
