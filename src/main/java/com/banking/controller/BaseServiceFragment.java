package com.banking.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Message;

import com.banking.R;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;

/**
 * A screen whose requests move money: the answer to each comes to onTransferSuccess, with
 * AppSession.requestType telling which request it answers, or to onServerError. Its dialogs come
 * from onCreateDialog.
 */
public abstract class BaseServiceFragment extends BaseController {

    protected void sendRequest(BaseInfoObj request) {
        sendRequest(request, true);
    }

    @Override
    public final void onDataError(Message msg) {
        onServerError(msg);
    }

    /** A request succeeded; AppSession.requestType is its type. */
    public void onTransferSuccess() {
    }

    /** A request failed; the server's error, if any, is shown. */
    public void onServerError(Message message) {
        super.onDataError(message);
    }

    @Override
    protected boolean handleError(ErrorDataContainer edc) {
        return false;
    }

    /** Whether the error is one that every screen handles alike (the session has ended), left to the base. */
    protected boolean isCommonErrorHandled(ErrorDataContainer edc) {
        return edc != null && "SESSION_EXPIRED".equals(edc.getErrorCode());
    }

    @Override
    protected final void onTransactionCompleted() {
        onTransferSuccess();
    }

    @Override
    protected final Dialog createDialog(int idType) {
        return onCreateDialog(idType);
    }

    protected Dialog onCreateDialog(int id) {
        return null;
    }

    protected void showAlert(int messageId, int titleId) {
        showAlertDialog(AppUtils.resolveStringId(messageId), titleId);
    }

    protected void showErrorAlert(String message, int titleId) {
        showAlertDialog(message, titleId);
    }

    protected void showInfoAlert(String message, int titleId) {
        showAlertDialog(message, titleId);
    }

    private void showAlertDialog(String message, int titleId) {
        new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(R.string.AlertButton_OK, null)
                .show();
    }
}
