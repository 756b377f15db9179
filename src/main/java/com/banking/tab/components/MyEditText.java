package com.banking.tab.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, drawn in the app's font.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
        applyFont();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        if (!isInEditMode() && FontLoader.getTypeface(13) != null) {
            setTypeface(FontLoader.getTypeface(13));
        }
    }
}
