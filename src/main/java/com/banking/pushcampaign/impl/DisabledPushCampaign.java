/*
 * No-op PushCampaign chosen by the factory outside the main process or when marketing
 * notifications are off. Every action method does nothing and every query returns false, so
 * callers can use the interface without first checking whether marketing is available.
 */
package com.banking.pushcampaign.impl;

import android.app.Application;
import android.content.Context;

import com.banking.controller.IFSActivityController;
import com.banking.pushcampaign.PushCampaign;

public final class DisabledPushCampaign implements PushCampaign {
    public DisabledPushCampaign() {
    }

    @Override
    public final void initialize(Application application) {
    }

    @Override
    public final void startSession(String userAlias) {
    }

    @Override
    public final void showMarketingFeed() {

    }

    @Override
    public final void enableForUser(String alias) {
    }

    @Override
    public final boolean shouldShowMarketingPrompt() {
        // With this false and isMarketingPromptPending false, no marketing prompt flow is started.
        return false;
    }

    @Override
    public final boolean isMarketingPromptPending() {
        return false;
    }

    @Override
    public final void setMarketingPromptAccepted(boolean isAccepted) {

    }

    @Override
    public final void setMarketingSettingAccepted(boolean isAccepted) {
    }

    @Override
    public final void recordPromptImpression() {
    }

    @Override
    public final void markOsPromptSeen() {
    }

    @Override
    public final boolean isOsPromptSeenUngranted() {
        return false;
    }

    @Override
    public final boolean isMarketingEnabled() {
        return false;
    }

    @Override
    public final void deauthorize() {
    }

    @Override
    public final void openDeepLink(IFSActivityController controller) {
    }

    @Override
    public final boolean hasRecentDeepLink() {
        // Always false, so callers guarding openDeepLink with this check never reach routing.
        return false;
    }

    @Override
    public final void registerUnauthorizedListener(Context context) {
    }

    @Override
    public final void showInAppNotification() {

    }

    @Override
    public final void showUnauthorizedNotification() {

    }
}
