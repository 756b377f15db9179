/*
 * Captured images are held by DepositBaseController (getImageBytes, getBitmap) and keyed by side,
 * 1001 for the front and 1002 for the back; onResume redraws both thumbnails from that store, so
 * pictures reviewed on the camera screen appear on return. The back can be taken only after the
 * front, and submit checks the amount, both images and an account before sending one request. When
 * the answer of type 1147 arrives, the confirmation is shown and resetState clears the stored
 * pictures and the amount for the next deposit.
 */
package com.banking.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.CameraActivity;
import com.banking.controller.DepositBaseController;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.model.datacontainer.RDC.RemoteDepositTransaction;
import com.banking.model.datacontainer.common.Account;
import com.banking.model.request.beans.DepositCheckInfoObj;
import com.banking.registry.CameraConfig;
import com.banking.registry.ComponentRegistry;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.MiSnapUtils;
import com.banking.utils.RemoteDepositUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The check deposit (RDCGetStartedActivity): the deposit account, the amount and the pictures of
 * the front and the back of the check, each taken on the camera screen (request 10003) and kept
 * once reviewed; Deposit sends them to the bank and shows its confirmation.
 */
public class DepositCheckFragment extends DepositBaseController {

    /**
     * Deposit accounts in the same order as the spinner's names, so the spinner's selected
     * position indexes this list.
     */
    private final List<Account> accounts = new ArrayList<>();
    private Spinner accountSpinner;
    private EditText amountField;
    private ImageView frontImage;
    private ImageView backImage;
    private TextView confirmation;

    /** Drops the thumbnails of the pictures and the picture the camera has handed on. */
    public static void clearCapturedImages() {
        // The thumbnail fields are static, so this works without an instance and clears them for
        // every deposit screen at once.
        thumbFrontBytes = null;
        thumbBackBytes = null;
        CameraFragment.clearCapturedImage();
    }

    /**
     * The camera screen for that side of the check. The back is looked for where the check was
     * found on the front.
     */
    public static Intent captureIntent(Context context, int checkSide) {
        Intent intent = MiSnapUtils.buildCaptureIntent(context, new Intent(context, CameraActivity.class), checkSide);
        intent.putExtra("KEY_CHECK_SIDE", checkSide);
        intent.putExtra("KEY_IS_VERTIFY", context.getResources().getBoolean(R.bool.rdc_vertifi_processing));
        intent.putExtra("KEY_ENSENTA_COMPRESSION_QUALITY", context.getString(R.string.rdc_image_quality));
        intent.putExtra("KEY_ENSENTA_IMAGE_FORMAT", context.getString(R.string.rdc_image_format));
        // The camera config's guideRect stands for where the check sat on the front; its edges go
        // as left, top, right, bottom, and only for the back side.
        Rect front = ((CameraConfig) ComponentRegistry.get(ComponentRegistry.ConfigType.CAMERA)).guideRect;
        if (checkSide == 1002) {
            intent.putExtra("KEY_RECT_CHECK", new int[] {front.left, front.top, front.right, front.bottom});
        }
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getThemedInflater(inflater).inflate(R.layout.deposit_check, container, false);
        accountSpinner = (Spinner) findView(R.id.deposit_account);
        amountField = (EditText) findView(R.id.deposit_amount);
        frontImage = (ImageView) findView(R.id.deposit_front_image);
        backImage = (ImageView) findView(R.id.deposit_back_image);
        confirmation = (TextView) findView(R.id.deposit_confirmation);

        List<String> names = new ArrayList<>();
        AccountDetailsDataContainer details = (AccountDetailsDataContainer) AppSession.getInstance()
                .getDataContainer(AccountDetailsDataContainer.class.getName());
        // With no account details in the session the loop runs over an empty list, leaving the
        // spinner empty.
        for (Account account : details != null ? details.getList() : new ArrayList<Account>()) {
            if ("DEPOSIT".equals(account.getCategory())) {
                accounts.add(account);
                // A blank nickname falls back to the account's description; either is followed by
                // a space and the displayed account number.
                names.add((TextUtils.isEmpty(account.getNickName()) ? account.getDescription() : account.getNickName())
                        + " " + account.getDisplayAccNumber());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(adapter);

        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides return through the same request code 10003; which side was taken
                // travels in the intent's KEY_CHECK_SIDE extra.
                startActivityForResult(captureIntent(getActivity(), 1001), 10003);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without front bytes the user is told to take the front first, and no camera
                // opens.
                if (getImageBytes(1001) == null) {
                    showAlert(AppUtils.resolveStringId(R.string.rdc_front_first), R.string.AlertTitle_Sorry);
                } else {
                    startActivityForResult(captureIntent(getActivity(), 1002), 10003);
                }
            }
        });
        findView(R.id.deposit_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showImages();
    }

    private void showImages() {
        showImage(frontImage, 1001, R.drawable.vertifi_ghost_check_front);
        showImage(backImage, 1002, R.drawable.vertifi_ghost_check_back);
    }

    private void showImage(ImageView view, int checkSide, int placeholder) {
        Bitmap bitmap = getBitmap(checkSide);
        // A bitmap without its bytes still shows the ghost placeholder, so a thumbnail appears
        // only for a picture that can be sent.
        if (bitmap != null && getImageBytes(checkSide) != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(placeholder);
        }
    }

    /** Back asks whether to cancel the deposit. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes Back so the activity is not closed directly; dialog 207 decides.
            showDialog(207);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void submit() {
        BigDecimal amount;
        // Empty or malformed text becomes zero, so it fails the positive check below with the
        // amount-missing alert instead of throwing.
        try {
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            showAlert(AppUtils.resolveStringId(R.string.rdc_amount_missing), R.string.AlertTitle_Sorry);
        } else if (getImageBytes(1001) == null || getImageBytes(1002) == null) {
            showAlert(AppUtils.resolveStringId(R.string.rdc_images_missing), R.string.AlertTitle_Sorry);
        } else if (!accounts.isEmpty()) {
            Account account = accounts.get(accountSpinner.getSelectedItemPosition());
            // The amount is rounded half-up to two places and sent as plain text, for example
            // 12.345 becomes "12.35" and 1E+2 becomes "100.00".
            sendRequest(new DepositCheckInfoObj(AppSession.getInstance().customerId, account.getAcctIdentifier(),
                    amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), getImageBytes(1001), getImageBytes(1002)), true);
        }
    }

    @Override
    protected void onDataReceived(Message msg) {
        // Base handling runs first for every answer; only type 1147 fills the confirmation.
        super.onDataReceived(msg);
        if (msg.arg2 == 1147) {
            RemoteDepositTransaction deposit = (RemoteDepositTransaction) AppSession.getInstance()
                    .getDataContainer(RemoteDepositTransaction.class.getName());
            confirmation.setText(getString(R.string.rdc_deposit_confirmation, deposit.getAmount(),
                    deposit.getConfirmationNumber(), RemoteDepositUtil.getStatusText(deposit.getStatus())));
            confirmation.setTextColor(RemoteDepositUtil.getStatusColor(getActivity(), deposit.getStatus()));
            // Reset runs after the confirmation is written and touches only the inputs, so the
            // confirmation text stays visible.
            resetState();
        }
    }

    /** A new deposit starts: no amount and no pictures. */
    @Override
    protected void resetState() {
        // Stored bytes and bitmaps are cleared before redrawing, so showImages falls back to both
        // placeholders.
        clearAllBytes();
        clearAllBitmaps();
        clearCapturedImages();
        amountField.setText("");
        showImages();
    }
}
