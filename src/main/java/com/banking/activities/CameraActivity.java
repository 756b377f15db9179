package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.CameraFragment;
import com.banking.controller.IFSActivityController;

/**
 * The check camera: photographs one side of a check (CameraFragment), opened by the deposit
 * screen (request 10003) or by the review screen to retake a picture.
 */
public class CameraActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new CameraFragment());
    }
}
