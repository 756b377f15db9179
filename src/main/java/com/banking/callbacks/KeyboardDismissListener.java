package com.banking.callbacks;

/**
 * Hears that the soft keyboard was put away from a field.
 */
public interface KeyboardDismissListener {
    void onKeyboardDismiss();
}
