/*
 * Inflates the banner's layout into itself and keeps its two text views, so callers set the
 * message, the action's label and its tap handler only through the setters.
 */
package com.banking.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.R;

/**
 * A strip above a form with a message and an action to tap, e.g. "2 unpaid bills" and "View".
 */
public class BannerLayout extends LinearLayout {

    private final TextView message;
    private final TextView action;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with true attaches the inflated children to this layout, which must happen
        // before findViewById can find banner_message and banner_action.
        LayoutInflater.from(context).inflate(R.layout.banner_layout, this, true);
        message = (TextView) findViewById(R.id.banner_message);
        action = (TextView) findViewById(R.id.banner_action);
    }

    public void setBannerMessage(String text) {
        message.setText(text);
    }

    public void setBannerActionLabel(String label) {
        action.setText(label);
    }

    public void setBannerActionListener(View.OnClickListener listener) {
        action.setOnClickListener(listener);
    }
}
