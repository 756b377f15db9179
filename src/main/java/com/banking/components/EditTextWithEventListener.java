/*
 * Passes every key event that reaches onKeyPreIme, which runs before the input method handles the
 * key, to an optional listener, then continues with normal processing.
 */
package com.banking.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextWithEventListener extends EditText {

  public interface KeyEventListener {
    boolean onKeyEvent(EditText editText, KeyEvent event);
  }

  private KeyEventListener keyListener;

  public EditTextWithEventListener(Context context) {
    super(context);
  }

  public EditTextWithEventListener(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EditTextWithEventListener(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (keyListener != null) {
      // The listener's return value is ignored; the event always goes on to the EditText handling.
      keyListener.onKeyEvent(this, event);
    }
    return super.onKeyPreIme(keyCode, event);
  }

  public void setEventListener(KeyEventListener listener) {
    keyListener = listener;
  }
}
