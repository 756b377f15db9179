package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.MessagesFragment;
import com.banking.controller.IFSActivityController;

/**
 * The message center, opened from the menu: the messages list.
 */
public class MessagesActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new MessagesFragment());
    }
}
