package com.banking.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.services.NetworkService;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;

/**
 * Base of the app's screens: sends requests through NetworkService, shows progress while they
 * run, and shows the error of a failed one.
 */
public abstract class BaseFragment extends Fragment implements MessageHandler, View.OnClickListener {

    /** The id of the dialog last created. */
    protected static int currentDialogId;

    protected IFSActivityController hostActivity;
    /** The application context, for resources and for what outlives the activity. */
    protected Context appContext;
    /** The screen's root view, set by the subclass in onCreateView. */
    protected View rootView;
    /** The activity hosting the screen, as a context. */
    protected Context hostContext;
    private ProgressDialog progress;
    private Dialog activeDialog;

    /** A key the host passes on; true when the screen used it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (IFSActivityController) context;
        hostContext = context;
        appContext = context.getApplicationContext();
    }

    /** An inflater for the screen's layouts, in the app's theme. */
    protected LayoutInflater getThemedInflater(LayoutInflater inflater) {
        return inflater.cloneInContext(ContextUtils.getThemedContext(getActivity()));
    }

    /** A view of the screen, or null before the root view exists or when it has no such view. */
    protected View findView(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /** The activity hosting the screen. */
    public Context getHostContext() {
        return getActivity();
    }

    protected Object getSystemService(String name) {
        return getHostContext().getSystemService(name);
    }

    /** Moves the screen's content down by offset pixels, below what the host shows above it. */
    protected void setListOffset(int offset) {
        if (rootView != null) {
            rootView.setPadding(rootView.getPaddingLeft(), offset, rootView.getPaddingRight(),
                    rootView.getPaddingBottom());
        }
    }

    /** Sends a request; its answer comes back to onMessageReceived. */
    protected void sendRequest(BaseInfoObj request, boolean withProgress) {
        if (withProgress) {
            showProgress(true);
        }
        NetworkService.send(request, this);
    }

    @Override
    public final void onMessage(Message msg) {
        if (isAdded()) {
            AppSession.getInstance().requestType = msg.arg2;
            handleMessage(msg);
        }
    }

    /** Called with each answer; AppSession.requestType is the type of the request it answers. */
    protected void handleMessage(Message msg) {
        onMessageReceived(msg);
    }

    /** Called with each answer: success goes to onDataReceived, the rest to onDataError. */
    protected void onMessageReceived(Message msg) {
        showProgress(false);
        if (msg.arg1 == 2002) {
            onDataReceived(msg);
        } else {
            onDataError(msg);
        }
    }

    /** Called with a successful answer; a page of transaction history (1003) goes to onHistoryUpdated. */
    protected void onDataReceived(Message msg) {
        if (msg.arg2 == 1003) {
            onHistoryUpdated();
        } else {
            onTransactionCompleted();
        }
    }

    /** A request other than a history page succeeded; AppSession.requestType tells which. */
    protected void onTransactionCompleted() {
    }

    /** A page of the account's transaction history has arrived in the session. */
    public void onHistoryUpdated() {
    }

    /**
     * Undoes what the failed request had started. Returns true when the screen has dealt with the
     * failure itself, so no error is shown.
     */
    public boolean onRollback() {
        return false;
    }

    /** Turns a failed answer into a message for the user. */
    public void onDataError(Message msg) {
        if (onRollback()) {
            return;
        }
        String text;
        if (msg.arg1 == 2008) {
            ErrorDataContainer error = AppSession.getInstance().getError(msg.arg2);
            text = error != null && error.getErrorMessage() != null ? error.getErrorMessage()
                    : AppUtils.resolveStringId(R.string.AlertMessage_BackendServerError);
        } else {
            text = AppUtils.resolveStringId(R.string.AlertMessage_NetworkError);
        }
        onErrorMessage(text, msg.arg1);
    }

    protected void onErrorMessage(String errMessage, int errCode) {
        if (getActivity() != null) {
            new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                    .setTitle(R.string.AlertTitle_Sorry)
                    .setMessage(errMessage)
                    .setPositiveButton(R.string.AlertButton_OK, null)
                    .show();
        }
    }

    protected void showProgress(boolean show) {
        if (show && progress == null && getActivity() != null) {
            progress = ProgressDialog.show(getActivity(), null,
                    AppUtils.resolveStringId(R.string.loading), true, false);
        } else if (!show && progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /** Shows the screen's progress; hideLoading ends it. */
    protected final void setProgressMode(int mode) {
        showProgress(true);
    }

    /** Hides the progress shown while a request runs. */
    public void hideLoading() {
        showProgress(false);
    }

    /** The intent that opened the host activity. */
    protected Intent getLaunchIntent() {
        return getActivity().getIntent();
    }

    protected Context getControllerContext() {
        return getActivity();
    }

    protected LayoutInflater getInflater(LayoutInflater inflater) {
        return getThemedInflater(inflater);
    }

    /** The host activity was started again with this intent. */
    public void onNewIntent(Intent intent) {
    }

    protected void finishScreen() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void finishHost() {
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    protected void showAlert(String message, int titleId) {
        if (getActivity() != null) {
            new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                    .setTitle(titleId)
                    .setMessage(message)
                    .setPositiveButton(R.string.AlertButton_OK, null)
                    .show();
        }
    }

    /** The dialog of this id, or null; shown by showDialog. */
    public Dialog buildDialog(int id) {
        return createDialog(id);
    }

    /** The dialog of an id, or null for none. */
    protected Dialog createDialog(int dialogId) {
        return null;
    }

    /** Sets up a dialog of an id before it shows. */
    protected void prepareDialog(int dialogId, Dialog dialog) {
    }

    protected void showDialog(int id) {
        dismissActiveDialog();
        activeDialog = buildDialog(id);
        if (activeDialog != null) {
            prepareDialog(id, activeDialog);
            activeDialog.show();
        }
    }

    /** Shows the host's title; 0 keeps the one it has. */
    protected void updateTitle(int titleId) {
        if (titleId != 0) {
            getActivity().setTitle(titleId);
        }
    }

    /** A click on a view that the screen listens to. */
    @Override
    public void onClick(View view) {
    }

    protected void showProgress() {
        showProgress(true);
    }

    protected void hideProgress() {
        showProgress(false);
    }

    /** Shows the dialog that onCreateDialog builds for the id, in place of the one shown before. */
    protected void showDialogById(int dialogId) {
        dismissActiveDialog();
        activeDialog = onCreateDialog(dialogId);
        if (activeDialog != null) {
            activeDialog.show();
        }
    }

    /** The dialog of an id; 102 is the progress dialog shown while a request runs. */
    protected Dialog onCreateDialog(int dialogId) {
        if (dialogId != 102 || getActivity() == null) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(AppUtils.resolveStringId(R.string.loading));
        dialog.setCancelable(false);
        return dialog;
    }

    protected void dismissActiveDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    public void dismissCurrentDialog() {
        dismissActiveDialog();
    }

    /** Returns the screen to its starting state. */
    protected void resetState() {
    }

    /** Drops what the screen keeps of the session; the session itself is cleared by the logout. */
    public void onSessionClear() {
    }

    /**
     * The session has timed out while this screen is in front. Returns true when the screen has
     * dealt with it; otherwise the host logs out.
     */
    public boolean onSessionTimeout() {
        return false;
    }

    /** Ends the timed-out session: the login screen opens, saying so. */
    protected void onSessionTimedOut() {
        onSessionClear();
        if (hostActivity != null) {
            hostActivity.logout(true);
        }
    }

    /** Leaves the screen: its activity closes. */
    protected void goBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The header above the screen; the host's app bar is the one header here, so every mode shows it. */
    protected void setHeaderMode(int mode) {
    }

    @Override
    public void onDestroy() {
        dismissActiveDialog();
        showProgress(false);
        super.onDestroy();
    }
}
