/*
 * Lazily builds one shared PushCampaign and keeps it in a static field. The Pulsate-backed one is
 * chosen only in the main process with marketing notifications enabled; otherwise the no-op one is
 * used.
 */
package com.banking.pushcampaign;

import android.content.Context;

import com.banking.pushcampaign.impl.DisabledPushCampaign;
import com.banking.pushcampaign.impl.PulsatePushCampaign;
import com.banking.utils.AppUtils;

public final class PushCampaignFactory {
    private static PushCampaign instance = null;

    public static PushCampaign getInstance(Context context) {
        // The choice is made once, on the first call, and later calls return it even if the
        // process or setting checks would now differ.
        if (instance == null) {
            if (AppUtils.isMainProcess(context) && AppUtils.isMarketingNotificationsEnabled()) {
                instance = new PulsatePushCampaign();
            } else {
                instance = new DisabledPushCampaign();
            }
        }

        return instance;
    }
}
