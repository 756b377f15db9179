package com.banking.model.beans.postlogin;

/**
 * How a post-login condition screen ended: COMPLETED moves on to the next condition, RESTART
 * shows the conditions again from the first.
 */
public enum FragmentLaunchMode {
    COMPLETED, RESTART
}
