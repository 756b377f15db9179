package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.banking.callbacks.ResultCallback;
import com.banking.controller.IFSActivityController;
import com.banking.services.VertifiImageProcessorService;
import com.banking.session.AppSession;

/**
 * Shows progress while VertifiImageProcessorService processes the picture just taken, then opens
 * the review of the processed image.
 */
public class VertifiImageProcessingActivity extends IFSActivityController implements ResultCallback {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // A recreated screen takes the result over from the one before it.
        AppSession.getInstance().resultCallback = this;
        if (savedInstanceState == null) {
            startService(new Intent(getIntent()).setClass(this, VertifiImageProcessorService.class));
        }
    }

    /** Called on the service's thread with the processed image or its errors. */
    @Override
    public void onResult(final Intent result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppSession.getInstance().resultCallback = null;
                Intent review = new Intent(result).setClass(VertifiImageProcessingActivity.this, ReviewSnapActivity.class);
                review.putExtra("KEY_IMAGE_PROCESSED", true);
                review.putExtra("KEY_ENDORSEMENT_MESSAGE", getIntent().getStringExtra("KEY_ENDORSEMENT_MESSAGE"));
                startActivity(review);
                finish();
            }
        });
    }
}
