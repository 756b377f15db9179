/*
 * Shows a mixed list of messages in which NotificationMessage entries count as alerts that add a
 * date and may have a bold title. getView reuses a recycled row, fills the category and text for
 * every message, and sets the date and the bold style by the message's type on every call, so a
 * recycled row keeps nothing from its earlier message.
 */
package com.banking.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.banking.R;
import com.banking.model.datacontainer.common.BaseMessage;
import com.banking.model.datacontainer.common.NotificationMessage;

import java.util.List;

/**
 * The rows of the messages list: a title, a text and, for an alert, when it was sent; an unread
 * alert's title is bold.
 */
public class NotificationAdapter extends ArrayAdapter<BaseMessage> {
    private final LayoutInflater inflater;

    public NotificationAdapter(Context context, List<BaseMessage> messages) {
        // Resource 0 because getView inflates the row layout itself.
        super(context, 0, messages);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_list_cell, parent, false);
        }
        BaseMessage message = getItem(position);
        TextView category = (TextView) convertView.findViewById(R.id.notification_category);
        TextView text = (TextView) convertView.findViewById(R.id.notification_text);
        TextView date = (TextView) convertView.findViewById(R.id.notification_date);
        category.setText(message.getNotificationCategory());
        // An empty or null category hides the title line.
        category.setVisibility(TextUtils.isEmpty(message.getNotificationCategory()) ? View.GONE : View.VISIBLE);
        text.setText(message.getNotificationText());
        boolean alert = message instanceof NotificationMessage;
        // Cleared for non-alerts as well as hidden, so a recycled row carries no old date.
        date.setText(alert ? ((NotificationMessage) message).getDate() : null);
        date.setVisibility(alert ? View.VISIBLE : View.GONE);
        // Only an unread alert is bold; a read alert or a plain message is reset to normal.
        category.setTypeface(null, alert && ((NotificationMessage) message).isUnread() ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }
}
