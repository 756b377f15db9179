package com.banking.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.AnalyticsScreen;
import com.banking.billpay.BillPayEBillEnrollmentData;
import com.banking.billpay.BodyEBillEnrollmentForm;
import com.banking.billpay.EBillEnrollmentForm;
import com.banking.billpay.EBillEnrollmentForms;
import com.banking.billpay.EBillEnrollmentListener;
import com.banking.billpay.StandardEBillEnrollmentForm;
import com.banking.callbacks.MessageHandler;
import com.banking.components.errorhandler.ErrorDialog;
import com.banking.components.errorhandler.ErrorHandlerFactory;
import com.banking.components.errorhandler.ErrorResult;
import com.banking.components.errorhandler.ErrorStatusContainer;
import com.banking.components.errorhandler.ErrorStatusProvider;
import com.banking.components.errorhandler.ServiceErrorHandler;
import com.banking.controller.BaseFragment;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.billpay.EBillEnrollmentData;
import com.banking.model.datacontainer.billpay.EBillEnrollmentDataContainer;
import com.banking.model.request.beans.BillPayEBillEnrollmentRequestInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.FeatureFlags;

import java.lang.ref.WeakReference;

/**
 * @description View container and state machine for native EBill enrollment.
 */
public class BillPayEBillEnrollmentFragment extends BaseFragment implements EBillEnrollmentListener {
    // bundle keys
    private final String knownServiceErrorKey = "EBILL_ENROLLMENT_KNOWN_SERVICE_ERROR";
    private final String loadingErrorMessageKey = "EBILL_ENROLLMENT_LOADING_ERROR_MESSAGE";
    private final String requestStateKey = "EBILL_ENROLLMENT_REQUEST_STATE";
    private final String enrollmentStateKey = "EBILL_ENROLLMENT_STATE";
    private final String formBundleKey = "EBILL_ENROLLMENT_BUNDLE";
    private final String enrollmentDataKey = "EBILL_ENROLLMENT_DATA_KEY";
    private final String completeStatus = "COMPLETE";

    // views
    private LinearLayout rootView;
    private View loadingView;
    private View errorView;
    private TextView errorStateText;
    private ImageView tryAgainIcon;

    // state objects
    private EnrollmentState enrollmentState = EnrollmentState.LOADING;
    private Bundle formStateBundle = new Bundle();
    private EBillEnrollmentForm formPresenter;
    private BillPayEBillEnrollmentData enrollmentData;

    // state flags
    private boolean requestInFlight = false;
    private boolean pendingStateRestore = false;

    // passed in data
    private String payeeId = "";
    private String payeeDisplayName = "";

    // loading error state
    private boolean knownServiceError = false;
    private String loadingErrorMessage = AppUtils.resolveStringId(R.string.ebill_enrollment_error_text);

    /**
     * @param inflater           inflater used to inflate the layout
     * @param container          parent vg that will contain this view
     * @param savedInstanceState not used in this override
     * @return inflated view root
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = getThemedInflater(inflater).inflate(R.layout.ebill_enrollment_fragment_layout, container, false);

        return fragmentView;
    }

    /**
     * @param savedInstanceState bundle of state data
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // The same "PAYEE_ID" and "PAYEE_DISPLAY_NAME" keys are used for launch intent extras
            // and saved state, so onSaveInstanceState must keep writing them under these names.
            payeeId = savedInstanceState.getString("PAYEE_ID", "");
            payeeDisplayName = savedInstanceState.getString("PAYEE_DISPLAY_NAME", "");
            knownServiceError = savedInstanceState.getBoolean(knownServiceErrorKey, false);
            loadingErrorMessage = savedInstanceState.getString(loadingErrorMessageKey, AppUtils.resolveStringId(R.string.ebill_enrollment_error_text));
            // A request pending before recreation does not deliver its response here, so the flag
            // starts cleared and a restored LOADING state sends a fresh request.
            requestInFlight = false;
            enrollmentState = (EnrollmentState) savedInstanceState.getSerializable(enrollmentStateKey);
            formStateBundle = savedInstanceState.getBundle(formBundleKey);
            enrollmentData = savedInstanceState.getParcelable(enrollmentDataKey);

            // Consumed once in showState(IN_PROGRESS) so the recreated presenter gets its saved
            // form values; later steps must not reapply that older bundle.
            pendingStateRestore = true;

        } else {
            // get the payee id and name from the invocation intent
            Intent i = getLaunchIntent();
            if (i.getExtras() != null) {
                payeeId = i.getExtras().getString("PAYEE_ID", "");
                payeeDisplayName = i.getExtras().getString("PAYEE_DISPLAY_NAME", "");
            }

        }

        // track analytics event for launching the EBill enrollment screen
        Analytics.track(AnalyticsScreen.TRACK_EBILL_ENROLLMENT_LAUNCH);

        // cache an instance of this fragments root view
        View v = fragmentView;

        // instantiate UI views
        loadingView = v.findViewById(R.id.enrollment_loading_view);
        errorView = v.findViewById(R.id.enrollment_error_view);
        rootView = (LinearLayout) v.findViewById(R.id.enrollment_root_view);
        errorStateText = (TextView) v.findViewById(R.id.bill_pay_error_state_text);
        tryAgainIcon = (ImageView) v.findViewById(R.id.bill_pay_try_again_icon);

        // add click listeners to error state view components
        tryAgainIcon.setOnClickListener(tryAgainListener);

        // render current state
        showState(enrollmentState);
    }

    /**
     * @param state updates the current state of this fragment's content views
     */
    private void showState(EnrollmentState state) {
        // Storing the state first means onSaveInstanceState persists whatever was last shown.
        // Flow: LOADING sends the first request; each successful response goes to IN_PROGRESS
        // (form rebuilt) or COMPLETE; a failure while LOADING goes to ERROR, and try again returns
        // to LOADING.
        enrollmentState = state;

        switch (enrollmentState) {
            case LOADING:
                // show the loading view
                loadingView.setVisibility(View.VISIBLE);

                // kick off a web-request for enrollment data
                requestEnrollment(buildRequest(null), true);
                break;
            case IN_PROGRESS:
                // hide the loading view, show the form content
                loadingView.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);

                // check for an existing enrollment data container
                if (enrollmentData == null || enrollmentData.dataContainer == null) {
                    // create a new enrollment data container
                    enrollmentData = updateEnrollmentData(FeatureFlags.getEBillEnrollmentContainer());
                }

                // check if the form presenter has been created
                if (formPresenter == null) {
                    // a form with a "body" token gets the body form, any other the standard one
                    int formType = EBillEnrollmentForms.FormType.STANDARD;
                    // BODY is chosen only when payeeName is non-empty, a container exists and some
                    // token id equals "body" in any case; everything else falls back to STANDARD.
                    if (enrollmentData != null && !TextUtils.isEmpty(enrollmentData.payeeName)
                            && enrollmentData.dataContainer != null
                            && enrollmentData.dataContainer.getEBillEnrollmentData().getTokens() != null) {
                        for (EBillEnrollmentData.Token token : enrollmentData.dataContainer.getEBillEnrollmentData().getTokens()) {
                            if (token.getTokenId().equalsIgnoreCase("body")) {
                                formType = EBillEnrollmentForms.FormType.BODY;
                                break;
                            }
                        }
                    }

                    // create a new enrollment form strategy for the given container
                    if (formType == EBillEnrollmentForms.FormType.STANDARD) {
                        formPresenter = new StandardEBillEnrollmentForm(new WeakReference<>(this));
                    } else if (formType == EBillEnrollmentForms.FormType.BODY) {
                        formPresenter = new BodyEBillEnrollmentForm(new WeakReference<>(this));
                    } else {
                        formPresenter = null;
                    }
                }

                // remove any previous form view
                View oldView = rootView.findViewById(R.id.bill_pay_ebill_enrollment_form_id);
                if (oldView != null) {
                    rootView.removeView(oldView);
                }

                // generate a form content view
                View formTypeView = formPresenter.createView(getActivity(), enrollmentData);
                // This id is what the removal above looks up on the next pass.
                formTypeView.setId(R.id.bill_pay_ebill_enrollment_form_id);

                // check if we need to restore any state
                if (pendingStateRestore) {

                    if (formStateBundle != null) {
                        // restore the current presenter state
                        formPresenter.restoreState(formStateBundle);
                    }

                    pendingStateRestore = false;
                }

                // render the enrollment form
                rootView.addView(formTypeView);

                break;
            case ERROR:
                // hide the loading view, show the error state view
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                errorStateText.setText(loadingErrorMessage);

                // When the service supplied its own message, retry is hidden and only that message
                // is shown; otherwise the default text and try-again controls stay.
                if (knownServiceError) {
                    fragmentView.findViewById(R.id.bill_pay_try_again_text).setVisibility(View.GONE);
                    fragmentView.findViewById(R.id.bill_pay_try_again_icon).setVisibility(View.GONE);
                }

                break;
            case COMPLETE:
                // set the activity result to ok
                getActivity().setResult(Activity.RESULT_OK);

                // close this screen
                closeScreen();

                break;
        }
    }

    /**
     * @param requestObj  web request object
     * @param hideMessage flag passed on with the request
     */
    private void requestEnrollment(BillPayEBillEnrollmentRequestInfoObj requestObj, boolean hideMessage) {
        // Guards against duplicate submissions, such as repeated try-again taps or a form callback
        // arriving while a request is pending.
        if (!requestInFlight) {
            sendRequest(requestObj, hideMessage);

            requestInFlight = true;
        }
    }

    /**
     * @param message holds the data for web-request response
     */
    @Override
    public final void handleMessage(Message message) {
        // Cleared before dispatching so that showState, called below, is able to send the next
        // request.
        requestInFlight = false;
        hideProgress();

        // Only this arg1 and arg2 pair advances the flow; other arg1 values go to the base class,
        // and 2002 with any other arg2 changes nothing.
        switch (message.arg1) {
            case 2002:
                if (message.arg2 == 1077) {
                    // update the container data
                    enrollmentData = updateEnrollmentData(FeatureFlags.getEBillEnrollmentContainer());

                    // The status comparison ignores case, and a null enrollmentData counts as not
                    // complete.
                    if (completeStatus.equalsIgnoreCase(enrollmentData != null ? enrollmentData.getStatus() : "")) {
                        // indicate we've finished this flow
                        enrollmentState = EnrollmentState.COMPLETE;

                        // track successful enrollment analytics
                        Analytics.track(AnalyticsEvent.TRACK_EBILL_ENROLL);

                    } else {
                        // keep in this flow
                        enrollmentState = EnrollmentState.IN_PROGRESS;

                        // increment the execution step count
                        enrollmentData.stepCount++;
                    }

                    showState(enrollmentState);
                }
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    /**
     * @param message holds the data for web-request response
     */
    @Override
    public final void handleErrorMessage(Message message) {
        ErrorDataContainer errorDataContainer = AppSession.getInstance().getError(message.arg2);
        ServiceErrorHandler errorHandler = ErrorHandlerFactory.getHandler(ServiceErrorHandler.class);

        MessageHandler.ErrorCategory category = MessageHandler.ErrorCategory.fromCode(message.arg1);
        ErrorResult result = errorHandler.handle(category, errorDataContainer);

        // A session timeout is handled the same way in every state.
        if (ErrorResult.ErrorType.SESSION_TIMEOUT.equals(result.errorType)) {
            forceLogout(2);
        } else {
            // Before any form exists, an error replaces the loading view with the inline error
            // state; once a form is shown, a dialog is used so the entered form stays on screen.
            if (enrollmentState == EnrollmentState.LOADING) {
                // check if the error is a known service error
                boolean resourceExists = AppUtils.hasErrorStringResource(errorDataContainer);

                // default to empty
                String errorMessage = "";

                // check if we can un-box the error message
                if (result != null && result.statusContainer != null) {
                    errorMessage = result.statusContainer.getMessage();
                }

                // check if we can use a valid server-side error message instead
                if (resourceExists && !TextUtils.isEmpty(errorMessage)) {
                    // set error flag
                    knownServiceError = true;

                    // use error message returned from the service
                    loadingErrorMessage = errorMessage;
                }

                // display the general error state
                showState(EnrollmentState.ERROR);
            } else {
                ErrorDialog dialog = ErrorDialog.newInstance(result, null);
                dialog.show(getActivity().getSupportFragmentManager(), ErrorDialog.class.getSimpleName());
            }
        }

    }

    /**
     * @param savedInstanceState bundle to persist state data to
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // add current state data to bundle
        savedInstanceState.putString("PAYEE_ID", payeeId);
        savedInstanceState.putString("PAYEE_DISPLAY_NAME", payeeDisplayName);
        savedInstanceState.putBoolean(knownServiceErrorKey, knownServiceError);
        savedInstanceState.putString(loadingErrorMessageKey, loadingErrorMessage);
        savedInstanceState.putBoolean(requestStateKey, requestInFlight);
        savedInstanceState.putSerializable(enrollmentStateKey, enrollmentState);

        // With no presenter, no form bundle is written; getBundle then returns null on restore,
        // which is why the restore path checks formStateBundle.
        if (formPresenter != null) {
            // add current enrollment form values
            savedInstanceState.putBundle(formBundleKey, formPresenter.saveState());
        }

        // add current enrollment data to bundle
        savedInstanceState.putParcelable(enrollmentDataKey, enrollmentData);
    }

    /**
     * @param request container object used to hold the completed request data
     */
    @Override
    public final void onEnrollmentDataLoaded(EBillEnrollmentData request) {
        // Follow-up steps pass false for hideMessage, while the first load from showState(LOADING)
        // passes true.
        requestEnrollment(buildRequest(request), false);
    }

    /**
     * deal with moving this flow on to completion
     */
    @Override
    public final void onEnrollmentComplete() {
        // track analytics complete
        Analytics.track(AnalyticsEvent.TRACK_EBILL_ENROLL);

        // set the complete state
        enrollmentState = EnrollmentState.COMPLETE;

        showState(enrollmentState);
    }

    /* internal helpers */
    private View.OnClickListener tryAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // hide error state
            errorView.setVisibility(View.GONE);
            // show loading state
            showState(EnrollmentState.LOADING);
        }
    };

    private BillPayEBillEnrollmentRequestInfoObj buildRequest(EBillEnrollmentData requestData) {
        // build a new request object with the passed-in form input
        BillPayEBillEnrollmentRequestInfoObj requestObj = new BillPayEBillEnrollmentRequestInfoObj();

        // check for a null request
        if (requestData == null) {
            // generate a new enrollment request object based on current state
            requestData = new EBillEnrollmentData(payeeId);
        }

        // set the container onto the request object
        requestObj.setEnrollmentData(requestData);

        return requestObj;
    }

    private BillPayEBillEnrollmentData updateEnrollmentData(EBillEnrollmentDataContainer newContainer) {
        // The existing object is updated in place so stepCount and the display name carry over
        // between steps; only the container is replaced.
        if (enrollmentData == null) {
            enrollmentData = new BillPayEBillEnrollmentData(payeeDisplayName, newContainer);
        } else {
            enrollmentData.dataContainer = newContainer;
        }

        return enrollmentData;
    }

    /**
     * @param keyId key code of the key press
     * @param event other details on the key press
     * @return true if the key press was handled, false otherwise
     */
    @Override
    public final boolean onKeyDown(int keyId, KeyEvent event) {
        // Back always closes the screen directly and reports the key as handled; no leave dialog
        // is shown from here.
        boolean f = true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                closeScreen();
                break;
            default:
                f = super.onKeyDown(keyId, event);
                break;
        }

        return f;
    }

    /**
     * Shows the leave dialog; cancelling it closes this screen.
     */
    @Override
    public final void showLeaveDialog() {
        // create a dialog to send a user to the login screen/state
        ErrorResult.ErrorType errorType = ErrorResult.ErrorType.BACK;

        // create a status container
        ErrorStatusProvider.getInstance();
        ErrorStatusContainer container = ErrorStatusProvider.createStatusContainer();

        // create new error result
        ErrorResult result = new ErrorResult(errorType, container);

        // The positive button does nothing, so the user stays on this screen; only cancelling
        // closes it.
        ErrorDialog dialog = ErrorDialog.newInstance(result, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
            }

            @Override
            public void onCancel() {
                closeScreen();
            }
        });

        dialog.show(getActivity().getSupportFragmentManager(), ErrorDialog.class.getSimpleName());
    }

    /**
     * @enum defines current state of this fragment
     */
    private enum EnrollmentState {
        LOADING,
        ERROR,
        IN_PROGRESS,
        COMPLETE
    }

}
