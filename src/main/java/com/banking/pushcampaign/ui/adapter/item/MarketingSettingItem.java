package com.banking.pushcampaign.ui.adapter.item;

import android.widget.CompoundButton;

import com.banking.R;
import com.banking.controller.BaseFragment;
import com.banking.pushcampaign.PushCampaign;
import com.banking.pushcampaign.PushCampaignFactory;
import com.banking.utils.AppUtils;

/**
 * The marketing notifications setting. Turning the switch submits the user's choice as the
 * marketing setting disclosure. It needs nothing of the screen that lists it (which may be an
 * activity, with no controller): the campaign and the label are the app's.
 */
public final class MarketingSettingItem extends SettingItem {

    public MarketingSettingItem(BaseFragment controller) {
    }

    private PushCampaign getPushCampaign() {
        return PushCampaignFactory.getInstance(AppUtils.getContext());
    }

    @Override
    public String getLabel() {
        return AppUtils.resolveStringId(R.string.marketing_setting_label);
    }

    @Override
    public boolean isChecked() {
        return getPushCampaign().isMarketingEnabled();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Binding a row sets its switch to the stored state; only a change by the user is sent.
        if (isChecked != isChecked()) {
            getPushCampaign().setMarketingSettingAccepted(isChecked);
        }
    }
}
