package com.banking.activities.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.banking.R;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.AdaptiveConversionActivity;
import com.banking.activities.LoginActivity;
import com.banking.activities.PasswordResetActivity;
import com.banking.activities.PostLoginConditionsActivity;
import com.banking.adapters.BaseListAdapter;
import com.banking.callbacks.LoginCallback;
import com.banking.components.AppRater;
import com.banking.config.ServiceLocator;
import com.banking.controller.BaseController;
import com.banking.model.JSON.fiConfiguration.FISpecificConfiguration;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.pushcampaign.PushCampaign;
import com.banking.pushcampaign.PushCampaignFactory;
import com.banking.services.LoginService;
import com.banking.services.MFADummyService;
import com.banking.session.AppSession;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.ProfileStatusUtil;
import com.banking.utils.SessionTimer;

/**
 * This is the base Fragment class for the screens of the login flow. It holds the logic common
 * to all its derivatives, while the actual differing logic is sent down to the subclasses.
 */
public abstract class BaseAuthFragment extends BaseController implements LoginCallback
{
    private boolean hasPendingRequest = false;

    /**
     * Fixed once when the class loads, so every instance registers with AppSession under the same
     * key and a later registration takes the place of an earlier one's callback under that key.
     */
    public static final long appStartTime = System.currentTimeMillis();

    /** The intent that opens the login screen, the first of the login flow. */
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    protected PushCampaign pushCampaign;

    /**
     * Static, so the value is shared by every login-flow fragment in the process. It is saved in
     * onSaveInstanceState and restored in onCreate so it survives recreation.
     */
    static boolean preLoginFlag;

    protected SessionTimer sessionManager = SessionTimer.getInstance();
	
    /**
     * Set when restartLogin is called while paused. The next onResume of any BaseAuthFragment
     * consumes it, not only the instance that set it.
     */
    private static boolean pendingRelogin;

    /** The fragment that last registered with AppSession under appStartTime. */
    private static BaseAuthFragment registeredFragment;

    /**
     * Handler that dismisses the progress dialog
     */
    private final Handler dismissHandler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg)
        {
            // The handler was created without an explicit looper, so this runs on the looper of
            // the thread that built the fragment, after the code that posted the message has
            // returned.
            dismissProgress();
        }
    };

	/*
	 * ---------------------------------- Setters and getters
	 * ----------------------------------
	 */
    public static boolean isPreLogin()
    {
        // Reads the shared static flag. It is true after the password-reset and
        // adaptive-conversion branches of onDataError and false after restartLogin.
        return preLoginFlag;
    }

	/*
	 * ---------------------------------- Lifecycle----------------------------
	 */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Makes this fragment the session callback. startLoginServiceWith registers again, so the
        // fragment that most recently started a login receives the results.
        AppSession.getInstance().registerCallback(appStartTime, this);
        registeredFragment = this;

        // Restored only on recreation. On a fresh create the static value left by an earlier
        // instance stays, and a missing key reads as false.
        if (savedInstanceState != null)
            BaseAuthFragment.preLoginFlag = savedInstanceState.getBoolean("IS_PRE_LOGIN_KEY");

        // Initialize Push & Campaign functionality
        pushCampaign = PushCampaignFactory.getInstance(hostActivity);
    }

	/*
	 * ---------------------------------- Progress dialog---------------------
	 */
    protected final void showProgress()
    {
        setProgressMode(0);
    }

	/*
	 * ---------------------------------- Launching & Starting Services-------
	 */
	/**
	 * Start a new activity and finish the current one
     *
	 * @param intentToLaunch Intent object initialized with the Context and the to-be-launched
	 *        Activity
	 */
    public final void launchActivity(final Intent intentToLaunch)
    {
        startActivityWithFlags(intentToLaunch, true, false);
    }

    /**
     * Never sets the replace flags, so onLaunchComplete is not called from here.
     */
    protected final void startActivityAndMaybeFinish(Intent intent, boolean isFinish)
    {
        startActivityWithFlags(intent, isFinish, false);
    }

    /**
     * Order matters. Replace flags go on the intent before it is started. onLaunchComplete runs
     * only when both replacing and finishing, and before the start. The host is finished after the
     * start, and the transition is applied last.
     */
    protected final void startActivityWithFlags(Intent intent, boolean isFinish,
            boolean shouldReplaceRecord)
    {
        if (shouldReplaceRecord)
        {
            applyReplaceFlags(intent);

            if (isFinish)
            {
                onLaunchComplete();
            }
        }

        startActivity(intent);

        if (isFinish)
        {
            finishHost();
        }

        applyTransition();
    }

    protected final void stopMfaSession()
    {
        stopMfaService(false);
    }

    /**
     * killService is false when only the MFA session stops and true on restart and destroy. The
     * intent is sent to MFADummyService either way.
     */
    private void stopMfaService(boolean killService)
    {
        Intent stopMfaServiceIntent = new Intent();
        stopMfaServiceIntent.putExtra("KEY_KILL_SERVICE", killService);
        stopMfaServiceIntent.setClass(getAppContext(), MFADummyService.class);
        startServiceIntent(stopMfaServiceIntent);
    }

    protected final void startLoginService()
    {
        startLoginServiceWith(new Intent());
    }

    /**
     * Extras already on the caller's intent are kept; any class set on it is replaced with
     * LoginService.
     */
    protected final void startLoginServiceWith(Intent intent)
    {
        AppSession.getInstance().registerCallback(appStartTime, this);
        registeredFragment = this;
        intent.setClass(getAppContext(), LoginService.class);
        startServiceIntent(intent);
    }

    /**
     * When fragment is resumed
     */
    @Override
    public void onResume()
    {
        // The flag is cleared before restartLogin runs, so a still-paused fragment can set it
        // again rather than losing the request.
        if (pendingRelogin)
        {
            BaseAuthFragment.pendingRelogin = false;
            restartLogin();
        }
        AppPrefs.putInt("currentSelectedMenuId", R.drawable.icon_log);
        BaseListAdapter.setSelectedMenuIcon(R.drawable.icon_log);
        super.onResume();
    }

    @Override
    public final void restartLogin()
    {
        // While paused nothing else happens here: no rating event, no preference reset and no
        // service start until the deferred call on resume.
        if (isPaused())
        {
            // Restart the login once the fragment is resumed
            BaseAuthFragment.pendingRelogin = true;
        }

        else
        {
            // Rate this app
            if (ServiceLocator.get(FISpecificConfiguration.class).getAppRatings()
                    .isEnabled())
            {
                AppRater.getInstance(getAppContext())
                        .logEvent("LOGIN_EVENT");
            }

            // Session and preference state is reset before the login service is started, so the
            // service sees a fresh login.
            AppSession.getInstance().setLoginStarted(true);
            BaseAuthFragment.preLoginFlag = false;
            AppPrefs.putInt("LIST_SELECTED_INDEX", 0);

            // set updateAcc flag to false. this flag is set when user updates FI account number
            // in settings.
            AppPrefs.putBoolean("updateAcc", false);

            Intent loginIntent = new Intent();
            loginIntent.putExtra("KEY_GET_FI_CUSTOMER", true);
            loginIntent.setClass(getAppContext(), LoginService.class);
            startServiceIntent(loginIntent);

            // The MFA service is killed only after the login request has been sent.
            stopMfaService(true);

            onLaunchComplete();
        }

    }

    @Override
    public final void goToAccountDetails()
    {
        final AppSession session = AppSession.getInstance();
        // pushCampaign is created in onCreate, so this must not run before the fragment is
        // created.
        pushCampaign.startSession(session.customerId);

        // Outstanding profile-status items take priority; account details open only when the list
        // is empty.
        final boolean hasProfileStatusRequiredActions = !ProfileStatusUtil.getDisplayItems().isEmpty();

        if (hasProfileStatusRequiredActions)
        {
            startActivity(new Intent(AppUtils.getContext(), PostLoginConditionsActivity.class));
        }
        else
        {
            final Intent intent = new Intent(hostActivity, AccountDetailActivity.class);
            intent.putExtra("SHOW_LOADING_DIALOG", true);
            startActivity(intent);
        }
        // Finish the host unless this is one of the screens that stay open
        if (!(this instanceof MicroDepositsFragment) && !(this instanceof ContactFragment)
                && !(this instanceof AUPBaseFragment))
        {
            // Dismissal is posted rather than called directly, so it runs after the new activity
            // has been started and the host finished.
            finishHost();
        }

        // Dismiss the progress dialog
        dismissHandler.sendEmptyMessage(0);
    }

    /*
	 * ---------------------------------- Communication Callbacks --------------
	 * ------------
	 */
    /**
     * On data errors
     *
     * @param message A message containing a data transfer Id and a session code to check the status
     *        and distribute the UI callback.
     */
    @Override
    public void onDataError(Message message)
    {
        // Progress is dismissed for every error, including those passed on to the superclass.
        dismissProgress();

        // Only this arg1 value gets specific handling; arg2 selects the stored error container in
        // the session.
        if (message.arg1 == 2008)
        {
            final ErrorDataContainer errDC = AppSession.getInstance().getError(message.arg2);
            // get error type
            String errorType = "";
            // A null container or null fields leave empty strings, which match no case below and
            // go to the superclass. The non-null default also keeps the String switch from
            // throwing.
            if (errDC != null && errDC.getErrorType() != null)
            {
                errorType = errDC.getErrorType().toUpperCase();
            }

            // get error code
            String errorCode = "";
            if (errDC != null && errDC.getErrorCode() != null)
            {
                errorCode = errDC.getErrorCode().toUpperCase();
            }

            switch (errorType)
            {
                case "APP_ERROR":
                    // The type is upper-cased for the switch, while codes are compared ignoring
                    // case against the resource strings.
                    if (errorCode.equalsIgnoreCase(AppUtils.resolveStringId(R.string.mfa_invalid_state_handle)))
                    {
                        showInvalidStateDialog();
                    }
                    else
                    {
                        super.onDataError(message);
                    }
                    break;
                case "USER_ERROR":
                    if (errorCode
                            .equalsIgnoreCase(AppUtils.resolveStringId(R.string.must_change_password_error)))
                    {
                        resetLoginForm();
                        // Set before the reset screen starts so the flow returns to login
                        // afterwards. The host is not finished.
                        BaseAuthFragment.preLoginFlag = true;
                        startActivityAndMaybeFinish(new Intent(hostActivity, PasswordResetActivity.class), false);
                    }
                    else if (errorCode.equalsIgnoreCase(AppUtils.resolveStringId(R.string.legacy_user_error_code)))
                    {
                        final java.net.URL adaptiveUrl = AppUtils.getAdaptiveConversionUrl();

                        // Without a conversion URL the user gets a dialog that prefers the server
                        // message over the default text.
                        if (adaptiveUrl != null)
                        {
                            // setting reset login so it will go back to login screen when user
                            // is back from adaptive app flow
                            BaseAuthFragment.preLoginFlag = true;
                            startActivityAndMaybeFinish(new Intent(hostActivity, AdaptiveConversionActivity.class),
                                            false);
                        }
                        else
                        {
                            String defaultMessage = AppUtils.resolveStringId(R.string.legacy_user_error_message);
                            String userErrorMessage = defaultMessage;
                            if (errDC != null && errDC.getErrorMessage() != null)
                            {
                                // get our server message
                                userErrorMessage = errDC.getErrorMessage();
                            }
                            // create dialog and display
                            Dialog errorDialog = createErrorDialog(userErrorMessage);
                            errorDialog.show();
                        }
                    }
                    else if (errorCode.equalsIgnoreCase(AppUtils
                            .resolveStringId(R.string.no_phone_destinations_error_code)))
                    {
                        // the user has no phone destinations; show our own
                        // custom message here
                        String errorDialogMessage = AppUtils
                                .resolveStringId(R.string.no_phone_destinations_error_message);
                        Dialog errorDialog = createErrorDialog(errorDialogMessage);
                        errorDialog.show();
                    }
                    else
                    {
                        super.onDataError(message);
                    }
                    break;
                default:
                    super.onDataError(message);
                    break;
            }
        }
        else
        {
            super.onDataError(message);
        }
    }

    /**
     * Called after a login activity was launched; subclasses may override it
     */
    protected void onLaunchComplete()
    {
    }

    /**
     * Checks if the Error Container is NO_MFA_ERROR
     *
     * @param errContainer the error to check
     * @return true if user does not have phone numbers for MFA
     */
    protected static boolean isNoMfaError(ErrorDataContainer errContainer)
    {
        // Null container or null code gives false. The code is trimmed and compared ignoring case.
        return errContainer != null
                && errContainer.getErrorCode() != null
                && errContainer
                .getErrorCode()
                .trim()
                .equalsIgnoreCase(AppUtils.resolveStringId(R.string.errorcode_nomfa));
    }

    /**
     * On No available phones
     */
    @Override
    public void onNoPhonesAvailable()
    {
        final AppSession currentSession = AppSession.getInstance();
        // Only this request type restarts the login service; every other type is ignored.
        switch (currentSession.requestType)
        {
            case 1028:
                startLoginServiceWith(new Intent());
                break;

            default:
                break;
        }
    }

	/*
	 * ---------------------------------- Dialogs----------------------------
	 */
    /**
     * Creates error dialog with server provided error messages or our default message
     *
     * @param errMessage the message to show
     * @return {@link Dialog}
     */
    private Dialog createErrorDialog(String errMessage)
    {
        // The dialog can be closed neither by back nor by an outside touch, so OK is the only
        // exit, and it also dismisses progress.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                ContextUtils.getThemedContext(getActivity()));
        builder.setMessage(errMessage)
                .setTitle(AppUtils.resolveStringId(R.string.AlertTitle_Sorry))
                .setPositiveButton(R.string.AlertButton_OK,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int id)
                            {
                                // User clicked OK button
                                dismissProgress();
                            }
                        }
                );

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

	/*
	 * ---------------------------------- control
	 * utils----------------------------
	 */
    @Override
    protected final boolean handleError(final ErrorDataContainer edc)
    {
        // Returns false for every container, and subclasses cannot change this because the method
        // is final.
        final boolean result;

        result = false;

        return result;
    }

    /**
     * Back is always consumed and turned into the start-over confirmation, dialog 113.
     */
    @Override
    protected boolean onBackRequested()
    {
        // ask whether to start the MFA flow over
        showDialogById(113);
        return true;
    }

    @Override
    protected Dialog createDialog(final int idType)
    {
        final Dialog result;

        // 113: start over confirmation, 1005: must change password, 1006: must set up MFA
        if (idType == 113)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()));
            builder.setMessage(AppUtils.resolveStringId(R.string.mfa_start_over_msg))
                    .setTitle(AppUtils.resolveStringId(R.string.AlertTitle_Are_you))
                    .setPositiveButton(R.string.mfa_start_over, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Confirming starts the login flow over.
                            restartLogin();

                        }
                    })
                    .setNegativeButton(R.string.ActionSheetButton_Cancel,
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dismissProgress();
                                }
                            });
            result = builder.create();
        }
        else if (idType == 1005)
            result = createMustChangePasswordDialog();
        else if (idType == 1006)
            result = createMustSetupMfaDialog();
        else
            result = super.createDialog(idType);

        return result;
    }

    /**
     * Base onDestroy delegate
     */
    @Override
    public void onBaseDestroy()
    {
        // The MFA service is killed and the session callback cleared before resources are
        // released. The callback is cleared only if this fragment registered last.
        stopMfaService(true);

        if (registeredFragment == this)
        {
            AppSession.getInstance().removeCallback(appStartTime);
            registeredFragment = null;
        }
        releaseResources();
        super.onBaseDestroy();
    }

    /**
     * on Save Instance State
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The key must match the one read back in onCreate.
        outState.putBoolean("IS_PRE_LOGIN_KEY", BaseAuthFragment.preLoginFlag);

        super.onSaveInstanceState(outState);
    }
}
