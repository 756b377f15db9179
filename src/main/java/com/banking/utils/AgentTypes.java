package com.banking.utils;

/**
 * Agent types: who a request is made for, and the keys under which the long-lived listeners
 * (agents) are registered in the session.
 */
public final class AgentTypes {

    /** Key of the pre-login configuration listener. */
    public static final long CONFIG_AGENT = -1L;
    /** Key of the main screen's listener. */
    public static final long MAIN_AGENT = -2L;

    private AgentTypes() {
    }

    /** How the scheduled transfer screen shows a transfer: its details, a new or changed one, ... */
    public enum SubmitMode {
        DETAILS, EXPIRED, SUCCESS, UPDATED, UNEDITABLE
    }

    /** The agent a user agent string is built for. */
    public enum AgentType {
        MOBILE(""), WEAR("Wear"), WIDGET("Widget");

        public final String label;

        AgentType(String label) {
            this.label = label;
        }
    }

    /** The kinds of row of the messages list. */
    public enum MessageType {
        NO_MESSAGES_NOTIFICATION, NEW_FEATURE, LINKED_ACTIVITY_NOTIFICATION, ALERT
    }
}
