package com.banking.notifications.listeners;

import com.banking.notifications.responses.ErrorResponse;
import com.banking.notifications.responses.Response;

/**
 * Hears the answer of a request to the alerts service.
 */
public interface RequestListener {
    void onEvent(Response event);

    void onError(ErrorResponse error);
}
