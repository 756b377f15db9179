package com.banking.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
public abstract class BaseFragment extends Fragment implements MessageHandler {

    protected IFSActivityController hostActivity;
    /** The application context, for resources and for what outlives the activity. */
    protected Context appContext;
    /** The screen's root view, set by the subclass in onCreateView. */
    protected View rootView;
    private ProgressDialog progress;
    /** The id of the managed dialog last created. */
    protected int currentDialogId;
    private final android.util.SparseArray<Dialog> dialogs = new android.util.SparseArray<>();

    /** A key the host passes on; true when the screen used it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (IFSActivityController) context;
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
    protected Context getHostContext() {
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

    /** Sends a request with the progress shown. */
    protected void sendRequest(BaseInfoObj request) {
        sendRequest(request, true);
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
            onMessageReceived(msg);
        }
    }

    /** Called with each answer, after the progress is hidden. */
    protected void onMessageReceived(Message msg) {
        showProgress(false);
        handleMessage(msg);
    }

    /** Success goes to onDataReceived, a failure to handleAddPayeeResult. */
    public void handleMessage(Message msg) {
        if (msg.arg1 == 2002) {
            onDataReceived(msg);
        } else {
            handleAddPayeeResult(msg);
        }
    }

    /** A failed answer; a screen that loads the payees takes the failure of that load here. */
    protected void handleAddPayeeResult(Message msg) {
        handleErrorMessage(msg);
    }

    /** A failed answer, shown by onDataError unless the screen deals with it. */
    protected void handleErrorMessage(Message msg) {
        onDataError(msg);
    }

    /** The session ended (2): back to the login screen, saying so. */
    protected void navigateOnError(int reason) {
        if (hostActivity != null) {
            hostActivity.logout(reason == 2);
        }
    }

    /** Shows the managed dialog of that id, made by onCreateDialog and filled by prepareDialog. */
    public void showDialog(int id) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = onCreateDialog(id);
            if (dialog == null) {
                return;
            }
            dialogs.put(id, dialog);
        }
        dialog.create();
        prepareDialog(id, dialog);
        dialog.show();
    }

    /** Dismisses the managed dialog last created. */
    public void dismissDialog() {
        dismissDialog(currentDialogId);
    }

    public void dismissDialog(int id) {
        Dialog dialog = dialogs.get(id);
        if (dialog != null) {
            dialogs.remove(id);
            dialog.dismiss();
        }
    }

    /** The managed dialogs every screen has: 102 the progress, 1002 the notice that closes the screen. */
    protected Dialog onCreateDialog(int id) {
        currentDialogId = id;
        if (id == 102) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(AppUtils.resolveStringId(R.string.loading));
            return dialog;
        }
        if (id == 1002) {
            return new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                    .setMessage(R.string.AlertMessage_ScreenClosed)
                    .setPositiveButton(R.string.AlertButton_OK, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            finishFragment();
                        }
                    })
                    .create();
        }
        return null;
    }

    protected void prepareDialog(int id, Dialog dialog) {
    }

    /** Shows the progress while visibility is not 0. */
    protected void setProgressVisible(int visibility) {
        showProgress(visibility != 0);
    }

    /** Shows (0) or hides the host's action bar above the screen. */
    protected void setHeaderVisibility(int visibility) {
        android.support.v7.app.ActionBar bar = hostActivity != null ? hostActivity.getSupportActionBar() : null;
        if (bar != null && visibility == View.VISIBLE) {
            bar.show();
        } else if (bar != null) {
            bar.hide();
        }
    }

    /** Whether the back key may leave the screen. */
    protected boolean isBackAllowed() {
        return true;
    }

    /** Closes the screen and its host. */
    public void finishFragment() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Called with a successful answer; a page of transaction history (1003) goes to onHistoryUpdated. */
    protected void onDataReceived(Message msg) {
        if (msg.arg2 == 1003) {
            onHistoryUpdated();
        }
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

    /** Hides the progress shown while a request runs. */
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < dialogs.size(); i++) {
            dialogs.valueAt(i).dismiss();
        }
        dialogs.clear();
        showProgress(false);
        super.onDestroy();
    }
}
