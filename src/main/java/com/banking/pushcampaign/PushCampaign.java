/*
 * Declares the push-marketing contract: setting up the service, starting a per-user session,
 * reading and recording marketing consent and prompt state, replaying a deep link or notification
 * from an unauthorized action, and showing feeds and in-app messages. Callers get an
 * implementation from PushCampaignFactory.
 */
package com.banking.pushcampaign;

import android.app.Application;
import android.content.Context;

import com.banking.controller.IFSActivityController;

/**
 * Two implementations are shown: DisabledPushCampaign, where every call does nothing or returns
 * false, and PulsatePushCampaign.
 */
public interface PushCampaign {
    public void initialize(Application application);

    public void startSession(String userAlias);

    public void showMarketingFeed();

    public void enableForUser(String alias);

    public boolean shouldShowMarketingPrompt();

    public boolean isMarketingPromptPending();

    public void setMarketingPromptAccepted(boolean isAccepted);

    public void setMarketingSettingAccepted(boolean isAccepted);

    public void recordPromptImpression();

    public void markOsPromptSeen();

    public boolean isOsPromptSeenUngranted();

    public boolean isMarketingEnabled();

    public void deauthorize();

    public void openDeepLink(IFSActivityController controller);

    public boolean hasRecentDeepLink();

    public void registerUnauthorizedListener(Context context);

    public void showInAppNotification();

    public void showUnauthorizedNotification();
}
