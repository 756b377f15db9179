/*
 * Posts a notification for each pushed alert. The title is the event's name when alertType names a
 * known event, otherwise the payload's defaultText title, and otherwise the default push title.
 * The body comes from defaultText's body. If the payload is missing or malformed, the receiver
 * calls AppUtils.vibrateOnError and still posts the notification with the default title and no
 * text.
 */
package com.banking.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.banking.R;
import com.banking.activities.MessagesActivity;
import com.banking.controller.IFSActivityController;
import com.banking.notifications.mais.EventTypeEnum;
import com.banking.utils.AppUtils;

import org.json.JSONObject;

/**
 * An alert pushed to this device (extra "message": the alert's JSON, as the message history
 * gives it) is shown as notification 9999, numbered with the count of unread alerts; tapping it
 * opens the messages list, which clears both.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = context.getString(R.string.push_notification_title);
        String text = null;
        try {
            // A missing extra or text that is not JSON throws here and falls to the catch.
            JSONObject message = new JSONObject(intent.getStringExtra("message"));
            EventTypeEnum type = EventTypeEnum.fromString(message.optString("alertType"));
            JSONObject defaultText = message.optJSONObject("defaultText");
            if (type != EventTypeEnum.UNKNOWN) {
                title = NotificationUtils.getEventName(type, context);
            } else if (defaultText != null) {
                title = defaultText.optString("title", title);
            }
            // Without defaultText or its body, text stays null and the notification shows only a
            // title.
            text = defaultText != null ? defaultText.optString("body", null) : null;
        } catch (Exception e) {
            AppUtils.vibrateOnError();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time,
        // updating its extras.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MessagesActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The badge number is the value that IFSActivityController.addNotification() returns.
        // Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.ACCOUNTS_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_dialog_alert)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(IFSActivityController.addNotification())
                .setContentIntent(open)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The fixed id 9999 means each new alert replaces the shown notification instead of
            // adding another one.
            manager.notify(9999, builder.build());
        }
    }
}
