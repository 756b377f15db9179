/*
 * Reads one capture result from the launch intent and lets the user either keep it or take the
 * picture again. The image is decoded only when no verification error came with it. The Use button
 * stays enabled only when a bitmap exists and there is no processing error of 100. Use stores the
 * bytes and bitmap for this side before closing; Retake opens the capture again for the same side,
 * marked as coming from review, and closes this screen.
 */
package com.banking.activities.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.banking.R;
import com.banking.controller.DepositBaseController;
import com.banking.utils.MiSnapUtils;

/**
 * The review of one side's picture (ReviewSnapActivity): the image, or why there is none, with
 * Use, which keeps it for the deposit, and Retake, which opens the camera again.
 */
public class ReviewSnapFragment extends DepositBaseController {

    private int checkSide;
    private byte[] image;
    private Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getThemedInflater(inflater).inflate(R.layout.review_snap, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getLaunchIntent();
        // A timed-out session ends here, before any image data is read.
        if (intent.getBooleanExtra("KEY_RESULT_SESSIONTIMEOUT", false)) {
            onSessionTimedOut();
            return;
        }
        MiSnapUtils.restoreCaptureSettings(intent);
        // 1001 is used when the extra is missing; only 1002 gives the back-of-check title, and any
        // other value gives the front title.
        checkSide = intent.getIntExtra("KEY_CHECK_SIDE", 1001);
        ((TextView) findView(R.id.review_title)).setText(checkSide == 1002 ? R.string.capture_title_back_check
                : R.string.capture_title_front_check);
        image = intent.getByteArrayExtra("KEY_IMAGE_DATA");
        String[] errors = intent.getStringArrayExtra("KEY_PROCESS_VERTIFY_ERROR");
        // Any verification error leaves the bitmap null, so the unreadable message is shown even
        // when bytes are present.
        if (image != null && (errors == null || errors.length == 0)) {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        View accept = findView(R.id.review_accept);
        // A processing error of 100 is checked first and shows dialog 200 instead of the
        // unreadable message.
        if (intent.getIntExtra("KEY_IMAGE_PROCESS_ERROR", 0) == 100) {
            accept.setEnabled(false);
            showDialog(200);
        } else if (bitmap == null) {
            accept.setEnabled(false);
            ((TextView) findView(R.id.review_message)).setText(R.string.rdc_image_unreadable);
        } else {
            ((ImageView) findView(R.id.review_image)).setImageBitmap(bitmap);
        }
        // The listener is set even when Use is disabled; a disabled view does not deliver clicks.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageBytes(image, checkSide);
                setBitmap(bitmap, checkSide);
                finishScreen();
            }
        });
        findView(R.id.review_retake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DepositCheckFragment.captureIntent(getActivity(), checkSide).putExtra("KEY_FROM_REVIEW", true));
                finishScreen();
            }
        });
    }
}
