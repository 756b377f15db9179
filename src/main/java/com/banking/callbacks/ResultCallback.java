package com.banking.callbacks;

import android.content.Intent;

/**
 * Receives the result of work done in the background, such as the processing of a check image.
 */
public interface ResultCallback {

    void onResult(Intent result);
}
