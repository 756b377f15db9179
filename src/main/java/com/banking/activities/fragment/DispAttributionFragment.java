/*
 * Shows map attribution text when Google Play services are available. When they are not, it picks,
 * on first creation only, either a plain alert or Google's own error dialog for the current
 * status. Every dialog path ends in navigateAfterAttribution. That method opens the account detail
 * screen for a logged-in user, or the auth screen otherwise, when the launching intent has extras,
 * then finishes. returnPending carries a dismissed Google dialog into the next onResume, which is
 * where navigation happens in that case.
 */
package com.banking.activities.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.AccountDetailActivity;
import com.banking.controller.BaseFragment;
import com.banking.session.AppSession;
import com.banking.utils.ContextUtils;
import com.di.mobilesdk.location.LocationServiceUtils;
import com.google.android.gms.common.GoogleApiAvailability;

public class DispAttributionFragment extends BaseFragment {
    /**
     * Set when a Google error dialog is dismissed; onResume navigates once and clears it.
     */
    private boolean returnPending = false;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = getThemedInflater(inflater).inflate(R.layout.disp_attribution_common, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppSession appSession = AppSession.getInstance();
        // The visibility of the content follows the session's login state.
        if (!appSession.isLoggedIn) {
            setContentVisibility(8);
        } else {
            setContentVisibility(0);
        }

        final TextView tv = (TextView) findView(R.id.attribution_text);
        final boolean gmsAvailable = LocationServiceUtils.isPlayServicesAvailable(getHostContext());

        if (gmsAvailable) {
            final String attribution = LocationServiceUtils.getAttributionText(getActivity());
            tv.setText(attribution);
        } else {
            // Only on first creation, so recreating the fragment does not show a second dialog.
            if (savedInstanceState == null) {
                int errorCode = LocationServiceUtils.getPlayServicesStatus(getHostContext());
                final boolean resolvable = LocationServiceUtils.isErrorResolvable(getHostContext());
                final boolean gmapAvailable = LocationServiceUtils.isMapsAvailable(getHostContext());

                // error codes are Google Play services status values
                if (!gmapAvailable) {
                    showDialog(10);
                } else if (errorCode == 9) {
                    showDialog(70);
                } else if (errorCode == 1) {
                    showDialog(40);
                } else if (errorCode == 2) {
                    showDialog(50);
                } else if (errorCode == 3) {
                    showDialog(60);
                } else if (!resolvable) {
                    showDialog(20);
                } else if (!gmsAvailable) {
                    showDialog(30);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the navigation deferred by a dismissed Google dialog once, then clears the flag.
        if (returnPending) {
            navigateAfterAttribution();
            returnPending = false;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, final KeyEvent event) {
        boolean handled;
        // The key is taken from the event, not the keyCode parameter; back always navigates away
        // and is reported as handled.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                navigateAfterAttribution();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected final Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        // The ids come from onActivityCreated: 10 and 30 give the generic maps alert, 20 to 60
        // give Google's dialog for the current status with request code 10, and 70 gives the
        // invalid-service alert.
        switch (dialogId) {
            case 10:
            case 30:
                dialog = createAlertDialog(R.string.AlertMessage_gmapv2);
                break;
            case 20:
            case 40:
            case 50:
            case 60:
                final int errorCode = LocationServiceUtils.getPlayServicesStatus(getHostContext());
                final GoogleApiAvailability gmsUtils = GoogleApiAvailability.getInstance();
                dialog = gmsUtils.getErrorDialog(getActivity(), errorCode, 10, (DialogInterface.OnCancelListener) null);
                // getErrorDialog can return null, and then the generic maps alert is used instead.
                if (dialog != null) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissal only sets the flag, so the navigation happens on the next
                            // resume; a cancel navigates immediately.
                            returnPending = true;
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            navigateAfterAttribution();
                        }
                    });
                } else {
                    dialog = createAlertDialog(R.string.AlertMessage_gmapv2);
                }
                break;
            case 70:
                dialog = createAlertDialog(R.string.AlertMessage_google_service_invalid);
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    private Dialog createAlertDialog(final int resId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()));
        // Not cancelable, so the OK button, which always navigates, is the only way to close it.
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.okStatus, new AttributionOkListener());
        builder.setTitle(R.string.AlertTitle_Sorry);
        builder.setMessage(resId);

        final Dialog returnedDialog = builder.create();
        return returnedDialog;
    }

    private final class AttributionOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            navigateAfterAttribution();
        }
    }

    public final void navigateAfterAttribution() {
        // getActivity is used without a null check, so this must run while the fragment is
        // attached. With no intent extras, no activity is started and the screen just finishes.
        Bundle extras = getActivity().getIntent().getExtras();
        AppSession appSession = AppSession.getInstance();

        if (appSession.isLoggedIn && extras != null) {
            final Intent intent = new Intent(getHostContext(), AccountDetailActivity.class);
            startActivity(intent);
            applyTransition();
        } else if ( !appSession.isLoggedIn && extras != null) {
            final Intent intent = BaseAuthFragment.createIntent(getHostContext());
            startActivity(intent);
            applyTransition();
        }
        finishScreen();
    }
}
