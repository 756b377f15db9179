package com.banking.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.controller.IFSActivityController;
import com.banking.model.datacontainer.CheckImageDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.history.HistoryItem;
import com.banking.model.datacontainer.history.TransactionHistoryHandler;
import com.banking.model.request.beans.CheckImageInfoObj;
import com.banking.services.NetworkService;
import com.banking.session.AppSession;

import java.util.List;

/**
 * A check of the account's history, opened by tapping it in TransactionHistoryFragment (extras
 * KEY_ACCOUNT_ID and KEY_POSITION, the check's index in the history's check list). It shows the
 * check's date, description and amount, and the front and back images of the check that it asks
 * the server for.
 */
public class CheckImageDisplayActivity extends IFSActivityController implements MessageHandler {

    private TextView details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_image);
        details = (TextView) findViewById(R.id.check_details);
        HistoryItem check = findCheck();
        if (check != null) {
            details.setText(TextUtils.join("\n", new String[]{
                    check.getTransactionDate(), check.getDisplayDescription(), check.getDisplayAmount()}));
            NetworkService.send(new CheckImageInfoObj(getIntent().getStringExtra("KEY_ACCOUNT_ID"),
                    check.getCheckImageIdentifier()), this);
        } else {
            details.setText(R.string.No_History);
        }
    }

    /** The check's images, or the reason the server gave none. */
    @Override
    public void onMessage(Message msg) {
        if (isDestroyed()) {
            return;
        }
        if (msg.arg1 == 2002) {
            CheckImageDataContainer images = (CheckImageDataContainer) AppSession.getInstance()
                    .getDataContainer(CheckImageDataContainer.class.getName());
            showImage(R.id.check_front_image, images.getFrontImage());
            showImage(R.id.check_back_image, images.getBackImage());
        } else {
            ErrorDataContainer error = AppSession.getInstance().getError(msg.arg2);
            details.append("\n\n" + (error != null && error.getErrorMessage() != null
                    ? error.getErrorMessage() : getString(R.string.AlertMessage_NetworkError)));
        }
    }

    private void showImage(int viewId, String base64) {
        if (!TextUtils.isEmpty(base64)) {
            byte[] image = Base64.decode(base64, Base64.DEFAULT);
            ((ImageView) findViewById(viewId)).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
    }

    /** The check at KEY_POSITION, when the history still belongs to the account of KEY_ACCOUNT_ID. */
    private HistoryItem findCheck() {
        TransactionHistoryHandler history = TransactionHistoryHandler.getAccountHistoryData();
        int position = getIntent().getIntExtra("KEY_POSITION", -1);
        if (history == null || !history.matchAccountId(getIntent().getStringExtra("KEY_ACCOUNT_ID"))) {
            return null;
        }
        List<HistoryItem> checks = history.getCheckList();
        return position >= 0 && position < checks.size() ? checks.get(position) : null;
    }
}
