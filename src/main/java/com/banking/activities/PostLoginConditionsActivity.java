package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;

import com.banking.callbacks.FragmentHost;
import com.banking.controller.IFSActivityController;
import com.banking.model.beans.DisplayItem;
import com.banking.model.beans.postlogin.FragmentLaunchMode;
import com.banking.pushcampaign.ui.PushPermissionFragment;
import com.banking.utils.ProfileStatusUtil;

import java.util.List;

/**
 * Host of the PostLoginConditions screen: shows the conditions that ProfileStatusUtil lists after
 * login, the marketing push permission priming (PushPermissionFragment) among them; once that is
 * dealt with, the accounts open.
 */
public class PostLoginConditionsActivity extends IFSActivityController implements FragmentHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<DisplayItem> items = ProfileStatusUtil.getDisplayItems();
        if (!items.isEmpty() && items.get(0).getDisclosureType() == DisplayItem.DisclosureType.PERMISSION_PRIMING) {
            setScreen(new PushPermissionFragment());
        }
    }

    @Override
    public void onConditionResolved(DisplayItem.DisclosureType disclosureType, FragmentLaunchMode launchMode) {
        Intent intent = new Intent(this, AccountDetailActivity.class);
        intent.putExtra("SHOW_LOADING_DIALOG", true);
        startActivity(intent);
        finish();
    }
}
