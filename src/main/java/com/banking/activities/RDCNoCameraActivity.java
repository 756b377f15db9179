package com.banking.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.banking.R;
import com.banking.controller.IFSActivityController;

/**
 * Opened from the menu's deposit entry on devices without a camera, where a check cannot be
 * photographed.
 */
public class RDCNoCameraActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.rdc_no_camera);
        setContentView(message);
    }
}
