/*
 * Backs PushCampaign with the Pulsate manager. initialize must run first: it installs Pulsate,
 * registers SessionTimeoutCallbacks and stores the manager that every other method uses.
 * startSession authorizes the user, copies server disclosure statuses into local flags, then
 * enableForUser derives push and GPS enablement from MarketingPrefs. Consent changes go to the
 * server through submitDisclosure; a DisclosureUpdateListener stores the flag on success, advances
 * the prompt schedule and applies enablement again. Unauthorized actions store a timestamp so a
 * notification or deep link can be replayed within 300 seconds.
 */
package com.banking.pushcampaign.impl;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.banking.R;
import com.banking.activities.LoginActivity;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.AnalyticsSection;
import com.banking.callbacks.MessageHandler;
import com.banking.controller.IFSActivityController;
import com.banking.model.datacontainer.FICustomerDataContainer;
import com.banking.model.datacontainer.config.Disclosure;
import com.banking.pushcampaign.PushCampaign;
import com.banking.pushcampaign.SessionTimeoutCallbacks;
import com.banking.pushcampaign.marketing.DeepLinkRouter;
import com.banking.pushcampaign.marketing.MarketingDisclosures;
import com.banking.pushcampaign.marketing.MarketingPrefs;
import com.banking.pushcampaign.marketing.TimestampedLink;
import com.banking.session.AppSession;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.google.gson.Gson;
import com.obvora.external.pulsate.factory.PulsateFactory;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.external.pulsate.listener.IPulsateUserUnauthorizedListener;
import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.Pulsate;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class PulsatePushCampaign implements PushCampaign {
    /**
     * Null until initialize runs; every other method dereferences it.
     */
    private IPulsateManager pulsateManager;

    @Override
    public void initialize(Application application) {
        Pulsate.install(application);
        // Session timeouts are registered only by this implementation, so they apply only when the
        // Pulsate campaign is chosen.
        application.registerActivityLifecycleCallbacks(new SessionTimeoutCallbacks());

        pulsateManager = PulsateFactory.getInstance();
        pulsateManager.setNewThreadButtonEnabled(AppUtils.getBoolean2(R.bool.marketing_chat_enabled));
    }


    @Override
    public void startSession(final String userAlias) {
        pulsateManager.startPulsateSessionForAlias(userAlias, new IPulsateRequestListener() {
            @Override
            public void onSucess() {
                new StringBuilder("Push session started for alias: ").append(userAlias);
                AppUtils.vibrateOnError();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder("Error occured when starting push session for alias: ").append(userAlias);
                AppUtils.vibrateOnError();
            }
        });

        // Set to true whatever the session request reports through its listener.
        pulsateManager.setUserAuthorized(true);

        // Mirror the stored disclosure statuses into the local permission flags
        Disclosure promptDisclosure = MarketingDisclosures.findDisclosureByType("PUSH_MKT_ACCEPTED");
        // A missing disclosure leaves the stored flag unchanged; a status of "Y" in any case
        // stores true, and anything else, null included, stores false.
        if (promptDisclosure != null) {
            MarketingDisclosures.getPreferences().putBoolean("MARKETING_PROMPT_PERMISSION_GRANTED", "Y".equalsIgnoreCase(promptDisclosure.getStatus()));
        }

        Disclosure settingDisclosure = MarketingDisclosures.findDisclosureByType("PUSH_MKT_SETTING");
        if (settingDisclosure != null) {
            MarketingDisclosures.getPreferences().putBoolean("MARKETING_SETTING_PERMISSION_GRANTED", "Y".equalsIgnoreCase(settingDisclosure.getStatus()));
        }

        // Called last, after both disclosure flags have been written.
        enableForUser(userAlias);
    }

    /**
     * Completion handler for submitDisclosure. item 1 is the setting disclosure and item 2 the
     * prompt disclosure, matching the callers below; it calls back into the enclosing instance.
     */
    private final class DisclosureUpdateListener implements MessageHandler {
        private boolean isAccepted = false;
        private int item;

        public DisclosureUpdateListener(int item, boolean isAccepted) {
            super();

            this.isAccepted = isAccepted;
            this.item = item;
        }

        @Override
        public void onMessage(Message msg) {
            // Only arg1 equal to 2002 counts as success; a null message or any other code leaves
            // the flags unchanged and records no impression.
            if (msg != null && msg.arg1 == 2002) {
                // Store the accepted status of the disclosure that was updated
                switch (item) {
                    case 1:
                        MarketingDisclosures.getPreferences().putBoolean("MARKETING_SETTING_PERMISSION_GRANTED", isAccepted);
                        break;
                    case 2:
                        MarketingDisclosures.getPreferences().putBoolean("MARKETING_PROMPT_PERMISSION_GRANTED", isAccepted);
                        break;
                }

                // Each successful update counts as one prompt impression, which moves the next due
                // date.
                recordPromptImpression();

            } else {
                new StringBuilder("Error updating disclosure: ").append(item);
                AppUtils.vibrateOnError();
            }

            // Runs on both success and failure, using the session's customer id as the alias.
            enableForUser(AppSession.getInstance().customerId);
        }
    }

    @Override
    public final void enableForUser(String userAlias) {
        // Enabled only when the setting is not pending and either permission is granted; a pending
        // setting disables push even if both are granted.
        boolean enable = false;

        if (!MarketingPrefs.isMarketingSettingPending()
                && (MarketingPrefs.isMarketingSettingGranted() || MarketingPrefs.isMarketingPromptGranted())) {
            enable = true;
        }

        new StringBuilder("Enabling: ").append(enable).append(" Pulsate services for user: ").append(userAlias);
        AppUtils.vibrateOnError();
        // The manager takes the inverse flag, so true here turns push off.
        pulsateManager.disablePushNotication(!enable);

        final int locationPermission = ContextCompat.checkSelfPermission(AppUtils.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean locationEnabled = locationPermission == PackageManager.PERMISSION_GRANTED;

        // GPS tracking needs both marketing enabled and fine location permission granted.
        if (!locationEnabled || !enable) {
            locationEnabled = false;
        }

        AppUtils.vibrateOnError();
        pulsateManager.setGpsManagerEnabled(locationEnabled);

        if (enable) {
            FICustomerDataContainer data = (FICustomerDataContainer) AppSession.getInstance().getDataContainer(FICustomerDataContainer.class.getName());
            String name = data != null ? data.getName() : "";
            if (name != null && !name.isEmpty()) {
                // With limit 2, "Ann Marie Lee" splits into "Ann" and "Marie Lee", so only the
                // first token is sent; a missing or empty name falls back to the alias.
                String[] fullNameArray = name.split("\\s", 2);
                pulsateManager.updateFirstName(fullNameArray[0]);
            } else {
                pulsateManager.updateFirstName(userAlias);
            }

            pulsateManager.updateLastName("");
            // Pushes the updated first and last name attributes to the service.
            pulsateManager.forceAttributeSync();
        }
    }

    @Override
    public final void showUnauthorizedNotification() {
        boolean shouldShowNotification = false;

        Date now = new Date();
        // The key must stay spelled as at the listener registration below, which writes it.
        if (AppPrefs.contains("LAST_UNATHORIZED_NOTIFICATION_KEY")) {
            Long lastTimeStamp = AppPrefs.getLong("LAST_UNATHORIZED_NOTIFICATION_KEY");
            new StringBuilder("last timestamp: ").append(lastTimeStamp);
            AppUtils.vibrateOnError();
            // TimeUnit.convert truncates, so 300.9 seconds becomes 300 and still qualifies; a
            // notification stored 400 seconds ago is skipped and its key is kept.
            Long differenceInSeconds = TimeUnit.SECONDS.convert(now.getTime() - lastTimeStamp, TimeUnit.MILLISECONDS);
            new StringBuilder("seconds difference: ").append(differenceInSeconds);
            AppUtils.vibrateOnError();
            if (differenceInSeconds <= 300) {
                AppUtils.vibrateOnError();
                shouldShowNotification = true;
            }
        }

        if (shouldShowNotification) {
            pulsateManager.showLastUnauthorizedMessage();
            // Removing the key means the same notification is shown at most once.
            AppPrefs.remove("LAST_UNATHORIZED_NOTIFICATION_KEY");
        }
    }

    @Override
    public void showMarketingFeed() {
        Analytics.trackState(AnalyticsSection.PUSH_MARKETING);
        Analytics.track(AnalyticsEvent.TRACK_PUSH_MARKETING_FEED);
        pulsateManager.showFeed();
    }

    @Override
    public final boolean shouldShowMarketingPrompt() {
        // Three cases: a pending setting never shows; with neither permission granted it shows
        // once due; with a permission granted it shows only when due and fine location is still
        // not granted.
        long t = System.currentTimeMillis();
        boolean shouldShow;

        if (MarketingPrefs.isMarketingSettingPending()) {
            shouldShow = false;
        } else if (!MarketingPrefs.isMarketingSettingGranted() && !MarketingPrefs.isMarketingPromptGranted()) {
            shouldShow = MarketingPrefs.isPromptDue(t);
        } else {
            // Show again only when due and location permission is still missing
            if (MarketingPrefs.isPromptDue(t)) {
                final int locationPermission = ContextCompat.checkSelfPermission(AppUtils.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                shouldShow = !(locationPermission == PackageManager.PERMISSION_GRANTED);
            } else {
                // in the snooze period, no popup
                shouldShow = false;
            }
        }

        return shouldShow;
    }

    @Override
    public final boolean isMarketingPromptPending() {
        // True when a permission is granted but the prompt has not been accepted locally; that
        // flag is set in setMarketingPromptAccepted.
        return !MarketingPrefs.getPrefs().getFlag("MARKETING_PROMPT_ACCEPTED_KEY") && (MarketingPrefs.isMarketingSettingGranted() || MarketingPrefs.isMarketingPromptGranted());
    }

    @Override
    public final void setMarketingPromptAccepted(boolean isAccepted) {
        AppUtils.vibrateOnError();
        // The local accepted flag below is written immediately, without waiting for the server
        // response.
        MarketingDisclosures.submitDisclosure("PUSH_MKT_ACCEPTED", isAccepted, new DisclosureUpdateListener(2, isAccepted));

        if (isAccepted) {
            MarketingPrefs.getPrefs().putBoolean("MARKETING_PROMPT_ACCEPTED_KEY", true);
        }
    }

    @Override
    public final void setMarketingSettingAccepted(boolean isAccepted) {
        AppUtils.vibrateOnError();
        MarketingDisclosures.submitDisclosure("PUSH_MKT_SETTING", isAccepted, new DisclosureUpdateListener(1, isAccepted));
    }

    @Override
    public final void recordPromptImpression() {
        // Count defaults to 0, so the first call stores 1. Calls 2 and 3 use DateUtils.add with 2
        // and 6; call 4 onward stores Long.MAX_VALUE.
        int impressionCount = MarketingPrefs.getPrefs().preferences.getInt("MARKETING_PROMPT_IMPRESSION_COUNT_KEY", 0);
        impressionCount++;

        if (impressionCount == 1) {
            // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
            final long THREE_DAYS_IN_MILLISECONDS = 259200000;
            Long dueDateExpression = System.currentTimeMillis() + THREE_DAYS_IN_MILLISECONDS;
            MarketingPrefs.setPromptDueDate(dueDateExpression);
        } else if (impressionCount == 2) {
            Long dueDateExpression = DateUtils.add(new Date(), 2).getTime();
            MarketingPrefs.setPromptDueDate(dueDateExpression);
        } else if (impressionCount == 3) {
            Long dueDateExpression = DateUtils.add(new Date(), 6).getTime();
            MarketingPrefs.setPromptDueDate(dueDateExpression);
        } else {
            // Never show again
            MarketingPrefs.setPromptDueDate(Long.MAX_VALUE);
        }

        // record the number of times the disclosure has been shown
        SharedPreferences.Editor keyValues = MarketingPrefs.getPrefs().preferences.edit();
        keyValues.putInt("MARKETING_PROMPT_IMPRESSION_COUNT_KEY", impressionCount);
        // commit writes synchronously, after the due date has been stored.
        keyValues.commit();
    }

    @Override
    public final void markOsPromptSeen() {
        MarketingPrefs.getPrefs().putBoolean("OS_PROMPT_SEEN_KEY", true);
    }

    @Override
    public final boolean isOsPromptSeenUngranted() {
        boolean showDialog;
        if (MarketingPrefs.getPrefs().getBoolean("OS_PROMPT_SEEN_KEY", false)) {
            // True only when the OS prompt has been seen and either stored permission flag is
            // true.
            showDialog = MarketingPrefs.getPrefs().getFlag("MARKETING_PROMPT_PERMISSION_GRANTED") || MarketingPrefs.getPrefs().getFlag("MARKETING_SETTING_PERMISSION_GRANTED");
        } else {
            // the system prompt has not been seen
            showDialog = false;
        }

        return showDialog;
    }

    @Override
    public final boolean isMarketingEnabled() {
        // Same condition enableForUser uses to decide whether push is on.
        return !MarketingPrefs.isMarketingSettingPending() && (MarketingPrefs.isMarketingSettingGranted() || MarketingPrefs.isMarketingPromptGranted());
    }

    @Override
    public final void deauthorize() {
        AppUtils.vibrateOnError();
        pulsateManager.setUserAuthorized(false);
        // In-app notifications stay off until showInAppNotification enables them again.
        pulsateManager.enableInAppNotification(false);
    }

    @Override
    public final void openDeepLink(IFSActivityController controller) {
        if (hasRecentDeepLink()) {
            Gson gson = new Gson();
            TimestampedLink link = gson.fromJson(AppPrefs.getString("LAST_UNAUTHORISED_DEEP_LINK"), TimestampedLink.class);
            // The link is removed before routing, so it is replayed at most once; a link older
            // than 300 seconds is left stored.
            AppPrefs.remove("LAST_UNAUTHORISED_DEEP_LINK");

            new DeepLinkRouter().routeDeepLink(controller, Uri.parse(link.url));
        }
    }

    @Override
    public final boolean hasRecentDeepLink() {
        boolean withinThreshold = false;

        if (AppPrefs.contains("LAST_UNAUTHORISED_DEEP_LINK")) {
            Gson gson = new Gson();
            TimestampedLink link = gson.fromJson(AppPrefs.getString("LAST_UNAUTHORISED_DEEP_LINK"), TimestampedLink.class);

            // The stored timestamp is in milliseconds, like currentTimeMillis, and the difference
            // is truncated to whole seconds.
            Long differenceInSeconds = TimeUnit.SECONDS.convert(System.currentTimeMillis() - link.timestamp, TimeUnit.MILLISECONDS);
            withinThreshold = differenceInSeconds <= 300;
        }

        return withinThreshold;
    }

    @Override
    public final void registerUnauthorizedListener(final Context context) {
        pulsateManager.setUserUnauthorizedListener(new IPulsateUserUnauthorizedListener() {
            @Override
            public void onUnauthorizedAction() {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
                // set below.
                Intent intent = new Intent(context, LoginActivity.class);
                AppUtils.vibrateOnError();
                Date now = new Date();
                AppUtils.vibrateOnError();

                // Read by showUnauthorizedNotification, which shows the message only within 300
                // seconds of this time.
                AppPrefs.putLong("LAST_UNATHORIZED_NOTIFICATION_KEY", now.getTime());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public final void showInAppNotification() {
        // Enabled first so the last in-app notification can be shown, undoing deauthorize.
        pulsateManager.enableInAppNotification(true);
        pulsateManager.showLastInAppNotification();
    }
}
