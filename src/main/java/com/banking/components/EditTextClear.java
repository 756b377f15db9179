/*
 * An EditText that shows a search icon on the left while it is empty and a clear icon on the right
 * once it has text. Tapping the right-hand icon area empties it. A TextWatcher calls updateIcon on
 * every change, so the icons follow the text. The touch listener acts only on ACTION_UP and
 * returns false, so normal editing still gets the event. Icons, colours and background are loaded
 * only when the application context is an IFSApplication.
 */
package com.banking.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.banking.R;
import com.banking.controller.IFSApplication;
import com.banking.tab.components.FontLoader;

public class EditTextClear extends EditText {
    private Drawable clearIcon;
    private Drawable searchIcon;

    public EditTextClear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        if (!isInEditMode()) { // so preview in editor works
            Typeface font = FontLoader.getTypeface(attrs); // get custom font
            if (font != null) {
                setTypeface(font);
            }
        }
    }

    public EditTextClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        if (!isInEditMode()) { // so preview in editor works
            Typeface font = FontLoader.getTypeface(attrs); // get custom font
            if (font != null) {
                setTypeface(font);
            }
        }
    }

    /**
     * No custom font is applied here, since there are no attributes to read it from.
     */
    public EditTextClear(Context context) {
        super(context);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(Context context) {
        // Otherwise both icons stay null. updateIcon then sets null drawables, so the touch
        // listener returns at its null check before it reads clearIcon.
        if(context.getApplicationContext() instanceof IFSApplication) {
            clearIcon = getResources().getDrawable(R.drawable.icon_x);
            searchIcon = getResources().getDrawable(R.drawable.icon_search);
            setHintTextColor(getResources().getColor(R.color.search_text_hint_color_light));
            setTextColor(getResources().getColor(R.color.search_text_color_light));
            if (Build.VERSION.SDK_INT >= 16) {
                setBackground(getResources().getDrawable(R.drawable.textfield_holo_white));
            } else {
                setBackgroundDrawable(getResources().getDrawable(R.drawable.textfield_holo_white));
            }
            // setCompoundDrawables draws only within the bounds set on each drawable, so the
            // intrinsic size is applied here.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
            searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        }
        updateIcon();
        this.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                EditTextClear et = EditTextClear.this;

                // Index 2 is the right-hand drawable, which updateIcon sets only while the field
                // has text.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // The hit area is the rightmost icon width inside the right padding. Example:
                // width 600, right padding 16 and icon width 48 means taps with x above 536 clear
                // the field.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                    et.setText("");
                    updateIcon();
                }

                // Returns false in every case, so the EditText still handles the touch, including
                // the one that cleared it.
                return false;
            }
        });

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });
    }


    /**
     * Swaps only the left and right drawables and keeps the existing top and bottom ones.
     */
    final void updateIcon() {
        if (this.getText().toString().equals("")) {
            this.setCompoundDrawables(searchIcon, getCompoundDrawables()[1],
                    null, getCompoundDrawables()[3]);
        } else {
            this.setCompoundDrawables(null, getCompoundDrawables()[1],
                    clearIcon, getCompoundDrawables()[3]);
        }
    }
}
