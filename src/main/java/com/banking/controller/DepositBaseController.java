/*
 * Base for check-deposit fragments that keeps the captured front and back check images in static
 * fields, so every subclass instance in the process sees the same images. In each accessor, id
 * 1001 selects the front slot and 1002 the back slot, and any other id is ignored or returns null.
 * Leaving the flow wipes these slots before the next screen opens, whether through the get-started
 * restart, the account-detail exit or a session clear. The two dialogs route their buttons into
 * those exits, and activity results restart the session timer unless they report a timeout.
 */
package com.banking.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.banking.activities.fragment.DepositCheckFragment;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.SessionTimer;

public abstract class DepositBaseController extends BaseFragment {
    /**
     * These are static, so the encoded images outlive any single fragment and stay shared by all
     * subclasses until cleared.
     */
    protected static byte[] frontImageBytes;
    protected static byte[] backImageBytes;
    protected static byte[] thumbFrontBytes;
    protected static byte[] thumbBackBytes;
    /**
     * Read by setBitmap: while this is true, storing a new front bitmap drops the back one.
     */
    protected static boolean keepBackBitmap = true;
    protected static boolean captureActive = true;
    protected static boolean resetPending = true;
    private static Bitmap frontBitmap;
    private static Bitmap backBitmap;

    public static boolean isKeepBackBitmap() {
        return keepBackBitmap;
    }

    public static void requestReset() {
        resetPending = true;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach the stored image. For ids
     * 1001 and 1002 the bytes must be non-null, because clone is called on them.
     */
    protected static void setImageBytes(byte[] bytes, int id) {
        switch (id) {
            case 1001:
                frontImageBytes = bytes.clone();
                return;

            case 1002:
                backImageBytes = bytes.clone();
                return;

            default:
                return;
        }
    }

    /**
     * Returns the stored array itself rather than a copy, so the caller shares it with this class.
     */
    protected static byte[] getImageBytes(int id) {
        switch (id) {
            case 1001:
                return frontImageBytes;

            case 1002:
                return backImageBytes;
            default:
                return null;
        }
    }

    /**
     * For example, setBitmap(newFront, 1001) with keepBackBitmap true leaves backBitmap null, so
     * the back side has to be stored again after each new front.
     */
    protected static void setBitmap(Bitmap bitmap, int id) {
        switch (id) {
            case 1001:
                frontBitmap = bitmap;
                if (keepBackBitmap) {
                    backBitmap = null;
                }
                return;

            case 1002:
                backBitmap = bitmap;
                return;

            default:
                return;
        }
    }

    protected static Bitmap getBitmap(int id) {
        switch (id) {
            case 1001:
                return frontBitmap;

            case 1002:
                return backBitmap;
            default:
                return null;
        }
    }

    protected static void clearImageBytes(int id) {
        switch (id) {
            case 1001:
                frontImageBytes = null;
                return;

            case 1002:
                backImageBytes = null;
                return;

            default:
                return;
        }
    }

    /**
     * Only the bitmaps are cleared here; the byte arrays stay until clearAllBytes runs.
     */
    protected static void clearAllBitmaps() {
        clearBitmap(1002);
        clearBitmap(1001);
    }

    protected static void clearAllBytes() {
        clearImageBytes(1002);
        clearImageBytes(1001);
    }

    /**
     * Drops the shared bitmaps and the capture fragment's images before the base session-clear
     * handling runs; the byte arrays are not cleared on this path.
     */
    @Override
    public void onSessionClear() {
        clearAllBitmaps();
        DepositCheckFragment.clearCapturedImages();
        super.onSessionClear();
    }

    protected static void clearBitmap(int id) {
        switch (id) {
            case 1001:
                if (frontBitmap != null) {
                    frontBitmap = null;
                    return;
                }
                break;

            case 1002:
                if (backBitmap != null) {
                    backBitmap = null;
                    return;
                }
                break;

            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Full wipe used by both exits: the base state, any open dialog, the capture fragment's
     * images, the bitmaps and the byte arrays. A later deposit therefore starts with empty slots.
     */
    private void resetAll() {
        resetState();
        dismissActiveDialog();
        DepositCheckFragment.clearCapturedImages();
        clearAllBitmaps();
        clearAllBytes();
    }

    /**
     * Restarts the deposit flow at RDCGetStartedActivity with KEY_USER_REGISTERED set to false. It
     * then finishes the host so the current screen does not stay behind it.
     */
    public final void startGetStarted() {
        resetAll();
        Intent intent = new Intent(getHostContext(), com.banking.activities.RDCGetStartedActivity.class);
        intent.putExtra("KEY_USER_REGISTERED", false);
        intent.setFlags(0x4000000);
        startActivity(intent);
        finishHost();
    }

    /**
     * The account detail screen is started only when the session says the flow was launched from
     * it. The host finishes in both cases.
     */
    protected final void openAccountDetail() {
        resetAll();
        if (AppSession.getInstance().launchedFromAccountDetail) {
            startActivity(new Intent(hostActivity, com.banking.activities.AccountDetailActivity.class));
        }
        finishHost();
    }

    @Override
    public Dialog buildDialog(int id) {
        // Id 200 builds a cancelable out-of-memory error whose OK restarts the flow. Id 207 builds
        // a non-cancelable confirmation whose Yes leaves to account detail and whose No only
        // closes it. Any other id goes to the base class.
        switch (id) {
            case 200:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ContextUtils.getDialogContext(getActivity()));
                builder.setTitle(AppUtils.resolveStringId(com.banking.R.string.AlertTitle_Error))
                        .setIcon(com.banking.R.drawable.icon_dialog_alert_holo_light)
                        .setCancelable(true)
                        .setMessage(com.banking.R.string.out_of_memory)
                        .setPositiveButton(com.banking.R.string.AlertButton_OK, new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                startGetStarted();
                            }
                        });
                return builder.create();

            case 207:
                android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(ContextUtils.getDialogContext(getActivity()));
                builder1.setMessage(AppUtils.resolveStringId(com.banking.R.string.RDC_cancel_text))
                        .setTitle(AppUtils.resolveStringId(com.banking.R.string.AlertTitle_Confirmation))
                        .setCancelable(false)
                        .setPositiveButton(com.banking.R.string.AlertButton_Yes, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                openAccountDetail();
                            }
                        }).setNegativeButton(com.banking.R.string.AlertButton_No, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dismissActiveDialog();
                            }
                        });
                return builder1.create();
        }
        return super.buildDialog(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this exact pair of codes counts as a timeout; either code on its own falls into the
        // timer restart.
        if (resultCode == 10004 && requestCode == 10003) {
            onSessionTimedOut();
        } else {
            // Any other result counts as user activity: restart the session timer
            SessionTimer.getInstance().stop();
            SessionTimer.getInstance().start();
            SessionTimer.getInstance().lastInteractionTime = System.currentTimeMillis();
        }
        // The base handler runs after either branch.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
