package com.banking.pushcampaign.ui.adapter.item;

import android.widget.CompoundButton;

import com.banking.R;
import com.banking.controller.BaseFragment;
import com.banking.pushcampaign.PushCampaign;
import com.banking.pushcampaign.PushCampaignFactory;

/**
 * The marketing notifications setting. Turning the switch submits the user's choice as the
 * marketing setting disclosure.
 */
public final class MarketingSettingItem extends SettingItem {

    private final BaseFragment controller;

    public MarketingSettingItem(BaseFragment controller) {
        this.controller = controller;
    }

    private PushCampaign getPushCampaign() {
        return PushCampaignFactory.getInstance(controller.getActivity());
    }

    @Override
    public String getLabel() {
        return controller.getString(R.string.marketing_setting_label);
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
