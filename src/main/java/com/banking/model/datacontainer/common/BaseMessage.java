/*
 * Holds the shared fields of a messages-list row: a kind fixed at construction, which each
 * subclass passes up, and a category and text that are set afterwards and stay null until then.
 */
package com.banking.model.datacontainer.common;

import com.banking.utils.AgentTypes;

/**
 * A row of the messages list: its kind, a category (title) and a text.
 */
public class BaseMessage {
    /**
     * Final, so a row keeps the kind its constructor was given.
     */
    private final AgentTypes.MessageType messageType;
    private String notificationCategory;
    private String notificationText;

    public BaseMessage(AgentTypes.MessageType messageType) {
        this.messageType = messageType;
    }

    public AgentTypes.MessageType getMessageType() {
        return messageType;
    }

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }
}
