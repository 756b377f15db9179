package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * The message center, opened from the menu. Its screen, MessagesFragment, joins the build in a
 * later issue.
 */
public class MessagesActivity extends IFSActivityController {
}
