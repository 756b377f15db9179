package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.ReviewSnapFragment;
import com.banking.controller.IFSActivityController;

/**
 * Shows the picture of one side of the check for the user to use or retake.
 */
public class ReviewSnapActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new ReviewSnapFragment());
    }
}
