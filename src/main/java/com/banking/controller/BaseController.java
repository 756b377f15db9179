package com.banking.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;

/**
 * A screen that drives its host: starts services and activities, keeps track of being paused,
 * shows dialogs by id and lets a subclass handle a server error first.
 */
public abstract class BaseController extends BaseFragment {

    private boolean paused;

    protected final Context getAppContext() {
        return AppUtils.getContext();
    }

    protected final void startServiceIntent(Intent intent) {
        getAppContext().startService(intent);
    }

    protected final void dismissProgress() {
        showProgress(false);
    }

    /** Starts the intent's activity as the only one of a new task. */
    protected final void applyReplaceFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    protected final boolean isPaused() {
        return paused;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    /** Returns true when the subclass has handled the server error itself. */
    protected abstract boolean handleError(ErrorDataContainer edc);

    @Override
    public void onDataError(Message message) {
        if (message.arg1 == 2008 && handleError(AppSession.getInstance().getError(message.arg2))) {
            return;
        }
        super.onDataError(message);
    }

    /** The host's back key; returns true when the screen has handled it. */
    protected boolean onBackRequested() {
        return false;
    }

    protected final void showDialogById(int idType) {
        showDialog(idType);
    }

    public void onBaseDestroy() {
    }

    @Override
    public void onDestroy() {
        onBaseDestroy();
        super.onDestroy();
    }
}
