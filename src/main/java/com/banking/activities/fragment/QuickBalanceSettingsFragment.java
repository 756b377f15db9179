/*
 * Runs the quick balance on/off screen: a switch whose clicks choose between turning the feature
 * off, turning it on from a stored token, fetching a new token, or showing one of the blocking
 * dialogs built in onCreateDialog. The choice depends on login state, the manager's availability
 * and per-user checks, and the stored prefs. The switch is drawn only from the
 * "is_quickbalance_on" pref, so each path that switches the feature writes that pref and then
 * calls updateToggleState. Token fetches end in onResult; this fragment registers itself as the
 * manager's errorListener in onActivityCreated and removes itself in onDestroyView. Each change of
 * the on state also broadcasts an update to the widget provider.
 */
package com.banking.activities.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.components.ConditionalCheckedSwitch;
import com.banking.config.ServiceLocator;
import com.banking.controller.BaseFragment;
import com.banking.session.AppSession;
import com.banking.model.JSON.fiConfiguration.FISpecificConfiguration;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.QuickBalanceManager;
import com.banking.widget.QuickBalanceWidgetProvider;

public class QuickBalanceSettingsFragment extends BaseFragment implements QuickBalanceManager.ResultListener {

    /**
     * Set in onActivityCreated; the click handler and updateToggleState both read it, so neither
     * may run before then.
     */
    ConditionalCheckedSwitch toggleSwitch;

    /**
     * The checked branch runs the turn-off paths and the unchecked branch the turn-on paths. When
     * logged out, both branches end in a dialog: the checked case vibrates and shows 8002's full
     * reset, and the unchecked case shows 8001, whose OK leaves the screen.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {

            if (AppSession.getInstance().isLoggedIn) {
                if (toggleSwitch.isChecked()) {
                    QuickBalanceManager.getInstance();
                    if (QuickBalanceManager.isQuickBalanceEnabledForUser()) {
                        // Disable; stored credentials are kept while the wear permission is on
                        if (!AppPrefs.contains("isWearPermissionEnabled")
                                || !AppPrefs.getBoolean("isWearPermissionEnabled")) {
                            QuickBalanceManager.getInstance();
                            // Runs only when the wear pref is missing or false. With the wear
                            // permission on, the id and token survive, so a later turn-on can take
                            // the stored-token shortcut below without a new fetch.
                            AppPrefs.remove("qb_enabled_id");
                            AppPrefs.remove("qb_oauth_token");
                        }
                        // The pref is written before updateToggleState, because that method
                        // redraws the switch from it.
                        AppPrefs.putBoolean("is_quickbalance_on", false);
                        updateToggleState();
                        sendWidgetUpdate();
                    } else {
                        // Checked, but the manager does not report the feature enabled for this
                        // user: dialog 8002's OK clears the id and token whatever the wear pref
                        // says, and its Cancel leaves the screen.
                        showDialogById(8002);
                    }
                } else {
                    QuickBalanceManager.getInstance();
                    // A turn-on is refused outright when the manager reports the feature
                    // unavailable; dialog 8004's only button leaves the screen.
                    if (!QuickBalanceManager.isQuickBalanceAvailable()) {
                        showDialogById(8004);
                    } else {
                        // With an id stored, enabled for user and a token stored, the shortcut
                        // turns on with no fetch. With an id stored, enabled for user and no
                        // token, it falls through to the fetch below. With an id stored but
                        // isQuickBalanceEnabledForUser false, dialog 8005 appears, and its OK runs
                        // the same fetch and clears the wear permission. With no id stored, it
                        // goes straight to the fetch.
                        if (AppPrefs.contains("qb_enabled_id")) {
                            QuickBalanceManager.getInstance();
                            if (QuickBalanceManager.isQuickBalanceEnabledForUser()) {
                                if (AppPrefs.contains("qb_oauth_token")) {
                                    // The shortcut turns on with the stored token and returns, so
                                    // no dialog or fetch follows.
                                    sendWidgetUpdate();
                                    enableQuickBalance();
                                    return;
                                }
                            } else {
                                showDialogById(8005);
                                return;
                            }
                        }

                        //show dialog
                        showDialogById(102);
                        // Reached with no stored id, or with an enabled user who lacks a token.
                        // The user is saved before the token fetch starts, and the outcome arrives
                        // in onResult, which dismisses the active dialog.
                        QuickBalanceManager.getInstance();
                        QuickBalanceManager.saveEnabledUser();
                        QuickBalanceManager.getInstance().fetchOAuthToken();
                    }
                }
            } else {
                if (toggleSwitch.isChecked()) {
                    AppUtils.vibrateOnError();
                    showDialogById(8002);
                } else {
                    showDialogById(8001);
                }

            }
        }
    };

    /**
     * Shared turn-on step for the stored-token shortcut and for a successful fetch. It saves the
     * manager's reg state, tracks the success event, then sets the pref and redraws the switch. It
     * does not notify the widget; each caller broadcasts that itself.
     */
    private void enableQuickBalance() {
        QuickBalanceManager.getInstance();
        QuickBalanceManager.saveRegDDState();
        Analytics.track(AnalyticsEvent.QUICK_BALANCE_ENABLE_SUCCESS);
        AppPrefs.putBoolean("is_quickbalance_on", true);
        updateToggleState();
    }

    /**
     * Returning true for ACTION_MOVE consumes drag events before the switch sees them, so the
     * thumb cannot be slid to a new state. Down and up events still reach the view, so a tap
     * arrives as a click and goes through clickListener.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return event.getActionMasked() == MotionEvent.ACTION_MOVE;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params from the container are applied to the root.
        rootView = getThemedInflater(inflater)
                .inflate(R.layout.qb_settings_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHeaderMode(0);

        toggleSwitch = (ConditionalCheckedSwitch) findView(R.id.btn_qb_switch);
        toggleSwitch.setOnClickListener(clickListener);
        toggleSwitch.setOnTouchListener(touchListener);
        // From here on, a token result from the manager can reach onResult; onDestroyView removes
        // the registration.
        QuickBalanceManager.getInstance().errorListener = this;

        // Draws the switch from the stored pref before the user can click it.
        updateToggleState();
        FISpecificConfiguration fiConfig = ServiceLocator.get(FISpecificConfiguration.class);
        // Only a missing configuration is checked; an empty label leaves the layout's own
        // disclaimer text in place.
        if (fiConfig != null) {
            String qbDisclaimerLabel = fiConfig.getQuickBalance().getQuickBalanceDisclaimer().getQBDisclaimerLabel().getString();
            if (!TextUtils.isEmpty(qbDisclaimerLabel)) {
                TextView disclaimerText = (TextView) findView(R.id.qb_disclaimer);
                disclaimerText.setText(qbDisclaimerLabel);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cleared only when it still points here, so a newer instance of this screen that has
        // already registered keeps receiving results.
        if (QuickBalanceManager.getInstance().errorListener == this) {
            QuickBalanceManager.getInstance().errorListener = null;
        }
        super.onDestroyView();
    }

    @Override
    protected final Dialog onCreateDialog(final int dialogId) {

        Dialog dialog;

        AlertDialog.Builder builder;
        AlertDialog alert;
        // Every dialog built here is non-cancelable and ignores outside touches, so it closes only
        // through its buttons, each of which either acts or calls goBack. Ids not listed, such as
        // 102, go to the base class.
        switch (dialogId) {
            case 8001:
                builder = new AlertDialog.Builder(ContextUtils.getDialogContext(getActivity()));
                builder.setTitle(R.string.keyword_sorry)
                        .setMessage(AppUtils.resolveStringId(R.string.login_to_enable_qb_message))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                goBack();
                            }
                        });
                alert = builder.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                dialog = alert;
                break;
            // Full reset used for the logged-out checked case and the not-enabled-user case.
            // Unlike the click handler's turn-off, it clears the id and token even with the wear
            // permission on, and then sets that permission false.
            case 8002:
                builder = new AlertDialog.Builder(ContextUtils.getDialogContext(getActivity()));
                builder.setMessage(AppUtils.resolveStringId(R.string.disable_qb_message))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                QuickBalanceManager.getInstance();
                                AppPrefs.remove("qb_enabled_id");
                                AppPrefs.remove("qb_oauth_token");
                                AppPrefs.putBoolean("is_quickbalance_on", false);
                                updateToggleState();
                                AppPrefs.putBoolean("isWearPermissionEnabled", false); // set wear permission false
                                sendWidgetUpdate();
                            }
                        })
                        .setNegativeButton(R.string.ActionSheetButton_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                goBack();
                            }
                        });
                alert = builder.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                dialog = alert;
                break;
            case 8004:
                builder = new AlertDialog.Builder(ContextUtils.getDialogContext(getActivity()));
                builder.setTitle(AppUtils.resolveStringId(R.string.AlertTitle_Sorry));
                builder.setMessage(AppUtils.resolveStringId(R.string.qb_feature_disabled_message))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                goBack();
                            }
                        });
                alert = builder.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                dialog = alert;
                break;
            // OK starts the same save-user and token-fetch sequence as the click handler's
            // fall-through and also clears the wear permission; Cancel leaves the screen without
            // changing anything.
            case 8005:
                builder = new AlertDialog.Builder(ContextUtils.getDialogContext(getActivity()));
                builder.setMessage(AppUtils.resolveStringId(R.string.disable_qb_for_others_message))
                        .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //show dialog
                                showDialogById(102);
                                QuickBalanceManager.getInstance();
                                QuickBalanceManager.saveEnabledUser();
                                QuickBalanceManager.getInstance().fetchOAuthToken();
                                AppPrefs.putBoolean("isWearPermissionEnabled", false); // set wear permission false
                            }
                        })
                        .setNegativeButton(R.string.ActionSheetButton_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                goBack();
                            }
                        });
                alert = builder.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                dialog = alert;
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    /**
     * The switch is set through setCheckedReal from the pref alone, so any path that changes the
     * on state must write the pref first.
     */
    final void updateToggleState() {
        if (AppPrefs.getBoolean("is_quickbalance_on")) {
            toggleSwitch.setCheckedReal(true);
        } else {
            toggleSwitch.setCheckedReal(false);
        }
    }


    /**
     * The progress dialog is closed for every errorType. Type 0, a token received, switches quick
     * balance on, vibrates and refreshes the widget; type 1, no token, only vibrates.
     */
    @Override
    public final void onResult(int errorType) {
        // The dialog is closed first, so it goes away for any errorType; values other than 0 and 1
        // do nothing else.
        dismissActiveDialog();
        if (errorType == 0) {
            enableQuickBalance();
            AppUtils.vibrateOnError();

            // The widget is refreshed only after enableQuickBalance has set the on pref.
            sendWidgetUpdate();
        }
        if (errorType == 1) {
            AppUtils.vibrateOnError();
        }
    }

    /**
     * The context comes from getActivity, so this needs the fragment to be attached; the explicit
     * intent targets QuickBalanceWidgetProvider with its update action.
     */
    final void sendWidgetUpdate() {
        Context context = getActivity();
        Intent it = new Intent(context, QuickBalanceWidgetProvider.class);
        it.setAction("com.banking.widget.action.UPDATE");
        context.sendBroadcast(it);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed and routed to goBack; every other key goes to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
