package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.banking.R;
import com.banking.activities.fragment.DisclosureFragment;
import com.banking.activities.fragment.EmailPromptWebviewFragment;
import com.banking.activities.fragment.PinPromptFragment;
import com.banking.callbacks.DisclosureHost;
import com.banking.callbacks.FragmentHost;
import com.banking.controller.IFSActivityController;
import com.banking.model.beans.DisplayItem;
import com.banking.model.beans.postlogin.FragmentLaunchMode;
import com.banking.pushcampaign.ui.PushPermissionFragment;
import com.banking.utils.ProfileStatusUtil;

import java.util.List;

/**
 * The conditions the user goes through after login before the accounts (ProfileStatusUtil's
 * display items, in their order): the disclosures to accept, the PIN and e-mail updates and the
 * permission priming, one screen each. A condition dealt with moves on to the next (a restart
 * goes back to the first); after the last one the accounts screen opens.
 */
public class PostLoginConditionsActivity extends IFSActivityController implements FragmentHost, DisclosureHost {

    private static final String KEY_INDEX = "condition_index";

    private List<DisplayItem> conditions;
    private int index;
    private boolean disclosureReportingEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        conditions = ProfileStatusUtil.getDisplayItems();
        if (savedInstanceState == null) {
            showCondition();
        } else {
            index = savedInstanceState.getInt(KEY_INDEX);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX, index);
    }

    @Override
    public void onConditionResolved(DisplayItem.DisclosureType disclosureType, FragmentLaunchMode launchMode) {
        if (launchMode == FragmentLaunchMode.RESTART) {
            conditions = ProfileStatusUtil.getDisplayItems();
            index = 0;
        } else {
            index++;
        }
        showCondition();
    }

    private void showCondition() {
        if (index >= conditions.size()) {
            startActivity(new Intent(this, AccountDetailActivity.class).putExtra("SHOW_LOADING_DIALOG", true));
            finish();
            return;
        }
        DisplayItem.DisclosureType type = conditions.get(index).getDisclosureType();
        Fragment screen;
        switch (type) {
            case PIN:
                screen = new PinPromptFragment();
                break;
            case EMAIL:
                screen = new EmailPromptWebviewFragment();
                break;
            case PERMISSION_PRIMING:
                screen = new PushPermissionFragment();
                break;
            default:
                screen = new DisclosureFragment();
        }
        Bundle args = new Bundle();
        args.putSerializable("POST_LOGIN_CONDITION_TYPE", type);
        screen.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commit();
    }

    @Override
    public void setScreenTitle(String title) {
        setTitle(title);
    }

    /** Whether the screens report the disclosures they show; the permission priming pauses it. */
    @Override
    public void setDisclosureReportingEnabled(boolean enabled) {
        disclosureReportingEnabled = enabled;
    }

    public boolean isDisclosureReportingEnabled() {
        return disclosureReportingEnabled;
    }
}
