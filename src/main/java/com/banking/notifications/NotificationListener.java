package com.banking.notifications;

import com.banking.notifications.mais.Message;
import com.banking.notifications.model.AccountViewModel;
import com.banking.notifications.responses.ErrorResponse;

import java.util.List;

/**
 * Hears the alerts set-up (PushManager: readiness, event types, subscription changes, errors) and
 * the messages list (NotificationController: the message history or its failure). A listener
 * takes the calls it needs; the others do nothing.
 */
public interface NotificationListener {
    default void onReady(int destinationCount, int subscriptionCount, boolean registered) {
    }

    default void onNotReady(int destinationCount, int subscriptionCount, boolean registered) {
    }

    default void onError(ErrorResponse error) {
    }

    default void onEventTypes(List eventTypes) {
    }

    default void onSubscriptionChanged(SubscriptionLink link) {
    }

    default void onUnsubscribed(String subscriptionId) {
    }

    default void onNotificationError(AccountViewModel viewModel) {
    }

    default void onMessagesReceived(List<Message> messages) {
    }
}
