/*
 * Applies the app's font in every constructor and lets a listener claim the back key that would
 * close the soft keyboard over this field. If the listener returns true the key is consumed;
 * otherwise the field handles it as usual.
 */
package com.banking.tab.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.banking.callbacks.EditListener;

/**
 * The app's text field, drawn in the app's font.
 */
public class MyEditText extends EditText {

    private EditListener keyBoardDismissListener;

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

    /** The listener told when the back key closes the soft keyboard over this field. */
    public void setKeyBoardDismissListener(EditListener listener) {
        keyBoardDismissListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key's release reaches the listener, so it hears each press once, and the down
        // event always passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyBoardDismissListener != null
                && keyBoardDismissListener.onKeyboardDismissed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private void applyFont() {
        // The editor's layout preview and an unreadable font asset both keep the default font; the
        // second call reuses the cached face.
        if (!isInEditMode() && FontLoader.getTypeface(13) != null) {
            setTypeface(FontLoader.getTypeface(13));
        }
    }
}
