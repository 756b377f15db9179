package com.banking.notifications.core;

import com.banking.notifications.listeners.RequestListener;

/**
 * The listener of the push set-up's requests (PushManager hands one to each request and to the
 * push registration).
 */
public interface RequestCallback extends RequestListener {
}
