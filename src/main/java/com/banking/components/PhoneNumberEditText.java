/*
 * Sets phone input and watches every edit; after each change, when formatting is on, separators
 * are stripped and a ten-digit result is rewritten through AppUtils.formatPhoneNumber. The flag is
 * read on each edit, so switching it changes only later edits.
 */
package com.banking.components;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.banking.utils.AppUtils;

/**
 * A phone number field. With formatting required, ten typed digits are shown as "(ddd) ddd-dddd";
 * any other entry is left as typed.
 */
public class PhoneNumberEditText extends EditText {

    private boolean formattingRequired;

    public PhoneNumberEditText(Context context) {
        this(context, null);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Separators such as parentheses, dashes and spaces are dropped, so "(555)
                // 123-4567" counts as ten digits, the same as "5551234567".
                String digits = PhoneNumberUtils.stripSeparators(s.toString());
                if (formattingRequired && digits.length() == 10) {
                    String formatted = AppUtils.formatPhoneNumber(digits);
                    // Replacing the text calls afterTextChanged again; this check ends that loop
                    // once the text is already formatted.
                    if (!formatted.contentEquals(s)) {
                        s.replace(0, s.length(), formatted);
                    }
                }
            }
        });
    }

    public void setFormattingRequired(boolean formattingRequired) {
        this.formattingRequired = formattingRequired;
    }
}
