/*
 * Shows a user ID with part of it replaced by mask characters, while rawText keeps the real value
 * for getOriginalString. The mask length, character and position come from the
 * CredentialConfiguration in the ServiceLocator. afterTextChanged arms a flag on the first change
 * and posts a clear message on each later change. The handler then empties the field when the
 * "save" preference is true and a raw value is held, and drops rawText. A delete key press while
 * masked text is shown also empties the field.
 */
package com.banking.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.banking.config.ServiceLocator;
import com.banking.model.JSON.fiConfiguration.CredentialConfiguration;
import com.banking.tab.components.MyEditText;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppPrefs;

public class EditTextMasking extends MyEditText implements TextWatcher, View.OnKeyListener {
    /**
     * The configured mask character repeated maskLength times.
     */
    private String maskCharacters;
    private int maskLength;
    /**
     * Static, so it is shared by every instance. It is set when the field is cleared, and it stops
     * getOriginalString from substituting the saved username.
     */
    private static boolean wasCleared = false;
    private String rawText;
    /**
     * False until the first text change. setNotToClear resets it, so the next change only re-arms
     * instead of posting a clear.
     */
    private boolean pendingClear = false;

    /**
     * Bound to the looper of the constructing thread, so the clear runs later on that thread,
     * after the current text change has finished.
     */
    private Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(AppPrefs.getBoolean("save")) {
                if(rawText != null) {
                    // This setText fires afterTextChanged again and posts one more message. That
                    // message finds rawText already null and changes nothing.
                    EditTextMasking.this.setText("");
                    wasCleared = true;
                }
            }
            rawText = null;
        }
    };

    public EditTextMasking(Context context) {
        super(context);
        initMask();
    }

    public EditTextMasking(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMask();
    }

    public EditTextMasking(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMask();
    }

    private void initMask() {
        CredentialConfiguration credConfig = ServiceLocator.get(CredentialConfiguration.class);
        int length = credConfig.getUserId().getMask().getLength();
        String character = credConfig.getUserId().getMask().getCharacter();
        maskLength = 4;
        // From a constructor maskCharacters is still null, so this branch runs and maskLength
        // takes the configured length. Example: length 4 with '*' gives "****".
        if(maskCharacters == null
                || !maskCharacters.contains(character)
                || maskCharacters.length() != length) {
            maskLength = length;
            maskCharacters = "";
            for(int i=0; i<maskLength; i++) {
                maskCharacters += character;
            }
        }

        this.setOnKeyListener(this);
        this.addTextChangedListener(this);
    }

    /**
     * Masks only text longer than maskLength and leaves shorter text as it is. Example: with
     * "****", "12345678" becomes "****5678" in leading mode and "1234****" in trailing mode.
     */
    public void setMaskedText(String text) {
        rawText = text;
        wasCleared = false;

        if(text.length() >= maskLength + 1) {
            if(com.banking.config.ServiceLocator.get(CredentialConfiguration.class).getUserId().getMask().isLeading()) {
                text = maskCharacters + text.substring(maskLength, text.length());
            }
            else {
                text = text.substring(0, text.length() - maskLength) + maskCharacters;
            }
        }
        // This setText passes through afterTextChanged, which either arms the clear flag or posts
        // a clear.
        this.setText(text);
    }

    /**
     * When a raw value is stored it is returned unchanged. Otherwise the fallback below is also
     * stored in rawText. Example: the field shows "****5678" and the saved username is "12345678",
     * so "12345678" is returned.
     */
    public String getOriginalString() {
        if(rawText == null || rawText.length() == 0) {
            // No stored value: use the field's text, or the saved username if the text is masked
            rawText = this.getText().toString();
            if(!wasCleared && rawText.contains(maskCharacters)) {
                String username = AppPrefs.getString("username");
                if(!TextUtils.isEmpty(username)) {
                    rawText = username;
                }
            }
        }
        return rawText;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on key down of the delete key. The whole field is emptied only when masked
        // text is shown and a raw value is held. rawText is dropped on every delete, so later
        // reads use the visible text.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_DEL) {
                if(this.getText().toString().contains(maskCharacters) && rawText != null) {
                    wasCleared = true;
                    this.setText("");
                }
                rawText = null;
            }
        }

        // Returns false so the key is still processed normally.
        return false;
    }

    public void setNotToClear() {
        pendingClear = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The first change after construction or setNotToClear only arms the flag. Every change
        // after that posts a clear message to the handler.
        if(pendingClear) {
            clearHandler.sendEmptyMessage(0);
        }
        pendingClear = true;
        //waiting to clear (clear when next textchanged is called)
    }
}
