package com.banking.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.banking.R;

import java.util.ArrayList;

/**
 * The states of an address drop-down; typing narrows them to those that start with the text.
 */
public class StateAdapter extends ArrayAdapter<String> {

    public StateAdapter(Context context, ArrayList<String> states) {
        super(context, R.layout.dropdown_item_layout, R.id.dropdown_text, states);
    }
}
