/*
 * Shows and edits per-account balance alerts through a PushManager. onResume attaches the manager
 * with this activity as both listener and store, and onPause detaches it, so the manager exists
 * only while the screen is resumed. Attaching opens a loading dialog. Each onReady callback runs
 * showAlerts on the UI thread. On its first run, showAlerts subscribes the summary accounts; later
 * runs build the list from every summary account's subscription links. Condition edits arrive as
 * Otto events and go back to the manager through saveSubscription, and every failure ends in
 * showError.
 */
package com.banking.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.widget.EditText;

import com.banking.R;
import com.banking.adapters.SubscriptionListAdapter;
import com.banking.controller.IFSActivityController;
import com.banking.events.SubscriptionLinkEvent;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.model.datacontainer.common.Account;
import com.banking.notifications.NotificationListener;
import com.banking.notifications.NotificationStore;
import com.banking.notifications.PushManager;
import com.banking.notifications.SubscriptionLink;
import com.banking.notifications.responses.ErrorResponse;
import com.banking.pushcampaign.ui.adapter.CompositeAdapter;
import com.banking.pushcampaign.ui.adapter.MarketingSettingsAdapter;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.squareup.otto.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The balance alerts settings: opening it turns push alerts on for the device (PushManager
 * registers the push token and the device's destination at the alerts service), then lists per
 * account its alerts, each switched on or off, with its condition to change. The first time the
 * device's destination has no alerts, the customer's alerts or else the defaults are subscribed.
 * Where the FI has marketing push on, its setting (MarketingSettingsAdapter) follows the alerts.
 */
public class PushNotificationActivity extends IFSActivityController implements NotificationListener, NotificationStore {

    private PushManager manager;
    /**
     * Set when the first subscription pass starts and never cleared, so a later resume of the same
     * instance lists alerts without subscribing again.
     */
    private boolean setUpDone;
    private StickyListHeadersListView list;
    /**
     * The loading dialog on screen, or null once dismissProgress has closed it.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);
        setTitle(R.string.push_notification_screen_title);
        list = (StickyListHeadersListView) findViewById(R.id.push_notification_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause lets onChangeCondition receive bus events
        // only while the screen is resumed.
        AppUtils.getCacheInstance().register(this);
        // The cancelable dialog stays up until showAlerts sets the list or showError closes it.
        progress = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
        try {
            // If attaching throws, manager stays null, so showAlerts and saveSubscription do
            // nothing until the next resume.
            manager = PushManager.attachListener(this, this);
        } catch (Exception e) {
            showError(null);
        }
    }

    @Override
    protected void onPause() {
        AppUtils.getCacheInstance().unregister(this);
        // Nulling the manager makes any onReady already posted to the UI thread return early in
        // showAlerts instead of touching a paused screen.
        if (manager != null) {
            manager.detachListener();
            manager = null;
        }
        dismissProgress();
        super.onPause();
    }

    /**
     * Keeps only the summary accounts from the session's account details; missing details or a
     * missing list give an empty list, and so an empty alerts list.
     */
    private List<Account> getSummaryAccounts() {
        List<Account> accounts = new ArrayList<>();
        AccountDetailsDataContainer details = (AccountDetailsDataContainer) AppSession.getInstance()
                .getDataContainer(AccountDetailsDataContainer.class.getName());
        if (details != null && details.getList() != null) {
            for (Account account : details.getList()) {
                if (account.isSummary()) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    /** Subscribes on the first set-up, else lists every summary account's alerts. */
    private void showAlerts() {
        if (manager == null) {
            return;
        }
        try {
            List<Account> accounts = getSummaryAccounts();
            if (!setUpDone) {
                setUpDone = true;
                for (Account account : accounts) {
                    // A positive result ends this pass with the loading dialog still up and no
                    // list built; for example, with three accounts where the second returns 1, the
                    // third is not subscribed in this pass.
                    if (manager.subscribeAccount(account) > 0) {
                        return;
                    }
                }
            }
            List<SubscriptionLink> links = new ArrayList<>();
            SimpleArrayMap<String, String> descriptions = new SimpleArrayMap<>();
            for (Account account : accounts) {
                links.addAll(manager.getSubscriptionLinks(account));
                // Section headers are keyed by account identifier and show the nickname when one
                // is set, else the account description.
                descriptions.put(account.getAcctIdentifier(), !TextUtils.isEmpty(account.getNickName())
                        ? account.getNickName() : account.getDescription());
            }
            SubscriptionListAdapter alerts = new SubscriptionListAdapter(this, this, links, descriptions);
            if (AppUtils.isMarketingNotificationsEnabled()) {
                // The marketing push setting follows the alerts.
                CompositeAdapter adapter = new CompositeAdapter();
                adapter.addAdapter(alerts);
                adapter.addAdapter(new MarketingSettingsAdapter(this, null));
                list.setAdapter(adapter);
            } else {
                list.setAdapter(alerts);
            }
            dismissProgress();
        } catch (Exception e) {
            showError(null);
        }
    }

    @Override
    public void saveSubscription(SubscriptionLink link) {
        try {
            // Only a positive count from updateSubscriptions opens a loading dialog again; zero, a
            // negative count or a null manager leaves the screen as it is.
            if (manager != null && manager.updateSubscriptions(Collections.singletonList(link)) > 0) {
                progress = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
            }
        } catch (Exception e) {
            showError(null);
        }
    }

    /** Asks for the alert's new amount or number of days, and keeps it. */
    @Subscribe
    public void onChangeCondition(final SubscriptionLinkEvent event) {
        // The field starts with the condition's current display text.
        final EditText value = new EditText(this);
        value.setText(event.link.subscriptionCondition.getDisplayText());
        new AlertDialog.Builder(this)
                .setTitle(R.string.notification_condition_title)
                .setView(value)
                .setNegativeButton(R.string.ActionSheetButton_Cancel, null)
                .setPositiveButton(R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If setValue throws, or if the value is taken but fails isValid, the
                            // same invalid-condition message is shown and nothing is saved.
                            event.link.subscriptionCondition.setValue(value.getText().toString());
                        } catch (RuntimeException e) {
                            showError(getString(R.string.notification_condition_invalid));
                            return;
                        }
                        if (event.link.subscriptionCondition.isValid()) {
                            saveSubscription(event.link);
                        } else {
                            showError(getString(R.string.notification_condition_invalid));
                        }
                    }
                })
                .show();
    }

    @Override
    public void onReady(int destinationCount, int subscriptionCount, boolean registered) {
        // The callback can arrive off the UI thread, so the list work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlerts();
            }
        });
    }

    @Override
    public void onError(final ErrorResponse error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null message in the response falls back to the generic server error text in
                // showError.
                showError(error.message);
            }
        });
    }

    private void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    private void showError(String message) {
        dismissProgress();
        // The loading dialog is always closed first, but no alert is built once the activity is
        // finishing.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.AlertTitle_Sorry)
                    .setMessage(message != null ? message : getString(R.string.AlertMessage_BackendServerError))
                    .setPositiveButton(R.string.AlertButton_OK, null)
                    .show();
        }
    }
}
