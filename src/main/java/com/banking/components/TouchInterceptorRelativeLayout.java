package com.banking.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout that tells its listener of the first touch anywhere in it before its children get it,
 * so that a screen can put away what floats over it (a snackbar).
 */
public class TouchInterceptorRelativeLayout extends RelativeLayout {

    /** Told of a touch; returns true to keep the touch from the children. */
    public interface TouchListener {
        boolean detachListenersAndDismissSnackbar();
    }

    private TouchListener listener;

    public TouchInterceptorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (listener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && listener.detachListenersAndDismissSnackbar()) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
