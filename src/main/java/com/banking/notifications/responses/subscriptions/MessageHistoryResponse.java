/*
 * Success of GET_MESSAGE_HISTORY, carrying the messages; the list is stored as given, so it is the
 * same list object the caller passed.
 */
package com.banking.notifications.responses.subscriptions;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.mais.Message;
import java.util.List;
import com.banking.notifications.responses.Response;

public class MessageHistoryResponse extends Response {
    public final List<Message> messages;

    public MessageHistoryResponse(int requestId, List<Message> messages) {
        super(requestId, RequestType.GET_MESSAGE_HISTORY);
        this.messages = messages;
    }
}
