/*
 * Reports progress values while work runs and signals its completion separately.
 */
package com.banking.callbacks;

public interface ProgressListener {
    void onProgress(int progress);

    void onComplete();
}
