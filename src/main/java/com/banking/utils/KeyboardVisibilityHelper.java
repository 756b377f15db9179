package com.banking.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard comes up or goes away over a view: the keyboard is taken to be up
 * while the view's visible part is more than a quarter shorter than the view's root.
 */
public class KeyboardVisibilityHelper {

    public interface VisibilityListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private final View view;
    private VisibilityListener listener;
    private boolean shown;

    public KeyboardVisibilityHelper(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                update();
            }
        });
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
    }

    private void update() {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int height = view.getRootView().getHeight();
        boolean keyboardUp = height > 0 && height - visible.height() > height / 4;
        if (keyboardUp != shown && listener != null) {
            shown = keyboardUp;
            if (keyboardUp) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }
}
