package com.banking.model.datacontainer.common;

import android.app.Activity;
import android.content.Intent;

import com.banking.utils.AgentTypes;

/**
 * A row of the messages list that opens a screen when tapped.
 */
public class LinkedActivityNotification extends BaseMessage {
    private final Class<?> activityClass;
    private final String date;

    public LinkedActivityNotification(Class<?> activityClass, String date) {
        super(AgentTypes.MessageType.LINKED_ACTIVITY_NOTIFICATION);
        this.activityClass = activityClass;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    /** The intent that opens the row's screen from activity; null without one. */
    public Intent getIntent(Activity activity) {
        return activity != null && activityClass != null ? new Intent(activity, activityClass) : null;
    }
}
