package com.banking.callbacks;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * A screen with a search field and a list that its host can drive.
 */
public interface ListStateListener {

    boolean isListShown();

    void resetSearchState();

    void onLocateCurrent();

    boolean onSearchEditorAction(TextView view, KeyEvent event);
}
