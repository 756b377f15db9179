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
import com.banking.activities.LoginActivity;
import com.banking.callbacks.MessageHandler;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.request.beans.AlternateCredentialsDeleteInfoObj;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.model.request.beans.LogoutInfoObj;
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
    /** The root view of a screen that names its own rootView field otherwise. */
    protected View fragmentView;
    /** The activity hosting the screen, as a context. */
    protected Context hostContext;
    /** What restartApp opens; prepareRestart makes it the login screen unless the screen set one. */
    protected Intent restartIntent;
    protected final LoginState loginState = new LoginState();
    private ProgressDialog progress;
    private Dialog activeDialog;

    /** Whether the screen is in use before the user has logged in. */
    public static final class LoginState {
        public boolean isPreLogin() {
            return !AppSession.isLoggedIn();
        }
    }

    /** A key the host passes on; true when the screen used it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(event);
    }

    public boolean handleKeyEvent(KeyEvent event) {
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

    /** A view of the screen (in rootView, else in the view onCreateView gave), or null before it exists or when it has no such view. */
    protected View findView(int id) {
        View root = rootView != null ? rootView : getView();
        return root != null ? root.findViewById(id) : null;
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
            AppSession.getInstance().requestType = msg.arg2;
            showProgress(false);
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
        handleNotification(msg);
    }

    /** Success goes to onDataReceived, the rest to onErrorMessage. */
    public void handleNotification(Message msg) {
        if (msg.arg1 == 2002) {
            onDataReceived(msg);
        } else {
            onErrorMessage(msg);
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

    /** Dismisses the dialog last shown. */
    public void dismissDialog() {
        dismissActiveDialog();
    }

    /** Shows the progress while visibility is not 0. */
    protected void setProgressVisible(int visibility) {
        showProgress(visibility != 0);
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

    /** A failed answer; its message is shown, unless the screen deals with it in handleAddPayeeResult. */
    public void onErrorMessage(Message msg) {
        handleAddPayeeResult(msg);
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

    /** Closes the screen: its activity finishes. */
    protected void closeScreen() {
        finishScreen();
    }

    /** Asks before the user leaves an unfinished screen; a screen with something to lose shows it. */
    public void showLeaveDialog() {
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

    /** The dialog of this id, or null; shown by showDialog: the one createDialog or else onCreateDialog builds. */
    public Dialog buildDialog(int id) {
        Dialog dialog = createDialog(id);
        return dialog != null ? dialog : onCreateDialog(id);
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
        if (activeDialog == null) {
            activeDialog = onCreateDialog(id);
        }
        if (activeDialog != null) {
            activeDialog.create();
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

    /** Shows the dialog that buildDialog builds for the id, in place of the one shown before. */
    protected void showDialogById(int dialogId) {
        dismissActiveDialog();
        activeDialog = buildDialog(dialogId);
        if (activeDialog != null) {
            activeDialog.show();
        }
    }

    /** The dialog of an id; 102 is the progress dialog shown while a request runs, 1002 the notice that closes the screen. */
    protected Dialog onCreateDialog(int dialogId) {
        if (dialogId == 1002 && getActivity() != null) {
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
        finishScreen();
    }

    /** The header above the screen; the host's app bar is the one header here, so every mode shows it. */
    protected void setHeaderMode(int mode) {
    }

    /** Deletes one of the customer's alternate credentials at the server; the answer comes back here. */
    protected void deleteAlternateCredential(AlternateCredentialsDeleteInfoObj request) {
        sendRequest(request, true);
    }

    /** Whether the server refused the request because the session has ended. */
    protected boolean isSessionError(ErrorDataContainer error) {
        return error != null && (error.getHttpStatusCode() == 401 || "SESSION_EXPIRED".equals(error.getErrorCode()));
    }

    /** Ends the session that the server has ended: the screen's own way, or the host's timeout logout. */
    protected void forceLogout(int reason) {
        if (!handleForcedLogout()) {
            logout(true);
        }
    }

    /** Returns true when the screen has dealt with a forced logout itself. */
    public boolean handleForcedLogout() {
        return false;
    }

    protected void logout(boolean timedOut) {
        if (hostActivity != null) {
            hostActivity.logout(timedOut);
        }
    }

    /** Ends the session here and, when asked, at the server; clear drops the session's data too. */
    protected void endSession(boolean notifyServer, boolean clear) {
        AppSession session = AppSession.getInstance();
        if (notifyServer && session.isLoggedIn) {
            NetworkService.send(new LogoutInfoObj(session.sessionId), null);
        }
        session.isLoggedIn = false;
        if (clear) {
            session.reset();
        }
    }

    /** Clears the session and opens the screen of the restart. */
    protected void resetSession() {
        prepareRestart();
        AppSession.getInstance().reset();
        restartApp();
    }

    /** The next restart opens the login screen, unless the screen has chosen another. */
    protected void prepareRestart() {
        if (restartIntent == null && getActivity() != null) {
            restartIntent = new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    protected void restartApp() {
        if (restartIntent != null && getActivity() != null) {
            startActivity(restartIntent);
            getActivity().finish();
        }
    }

    protected final void applyTransition() {
        if (hostActivity != null) {
            hostActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /** Dismisses the dialog showDialog showed for the id. */
    protected void dismissDialog(int id) {
        dismissActiveDialog();
    }

    /** Ends the user's session and goes back to the login screen. */
    protected void logout() {
        logout(false);
    }

    /** Shows or hides the host's toolbar (View.VISIBLE or View.GONE). */
    protected void setToolbarVisibility(int visibility) {
        if (hostActivity != null && hostActivity.getSupportActionBar() != null) {
            if (visibility == View.VISIBLE) {
                hostActivity.getSupportActionBar().show();
            } else {
                hostActivity.getSupportActionBar().hide();
            }
        }
    }

    /** The host's toolbar in a mode of the screen: 0 shows it with the screen's title. */
    protected void setActionBarMode(int mode) {
        setToolbarVisibility(View.VISIBLE);
    }

    /** Shows or hides the screen's content (View.VISIBLE or View.GONE). */
    protected void setContentVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    /** Back was pressed; returns true when the screen has handled it. */
    protected boolean onBackPressed() {
        return false;
    }

    /** A reply's status that is not its final answer; the screens that wait for one say what it does. */
    protected void handleStatusMessage(Message msg) {
    }

    /** A view of the screen, for screens that look their views up by this name. */
    public View findViewById(int id) {
        return findView(id);
    }

    /** Drops the screen's references to its views, before it goes away. */
    public void clearViews() {
    }

    /** The data the screen shows has changed in the session while the screen was away. */
    protected void onDataRefreshed() {
    }

    /** Shows the banner at that place of the screen; the app has no banners to show. */
    protected void showBanner(int position) {
    }

    protected void startService(Intent intent) {
        getActivity().startService(intent);
    }

    protected void showAlert(int messageId, int titleId) {
        showAlert(AppUtils.resolveStringId(messageId), titleId);
    }

    /** The server asks for a newer app (1005) or a newer Android version (1006) first. */
    protected void showUpdateDialog(int id) {
        showAlert(id == 1005 ? R.string.AlertMessage_AppUpdateRequired : R.string.AlertMessage_OsUpdateRequired,
                R.string.AlertTitle_UpdateRequired);
    }

    @Override
    public void onDestroy() {
        dismissActiveDialog();
        showProgress(false);
        super.onDestroy();
    }
}
