package com.banking.callbacks;

/**
 * Told when the user closes the soft keyboard of a text field.
 */
public interface EditListener {

    /** Returns true when the listener has handled the key that closed the keyboard. */
    boolean onKeyboardDismissed();
}
