package com.banking.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list of plain messages, one line each, such as the locator's "not found" row.
 */
public class MessageListAdapter extends ArrayAdapter<String> {

    public MessageListAdapter(Context context, List<String> messages) {
        super(context, android.R.layout.simple_list_item_1, messages);
    }
}
