package com.banking.model.datacontainer.common;

import com.banking.utils.AgentTypes;

/**
 * An alert of the alerts service in the messages list, with the time it was sent.
 */
public class NotificationMessage extends BaseMessage {
    private final String date;
    private boolean unread;

    public NotificationMessage(AgentTypes.MessageType messageType, String date) {
        super(messageType);
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnreadState(boolean unread) {
        this.unread = unread;
    }
}
