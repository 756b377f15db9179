package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.banking.R;
import com.banking.activities.fragment.DisclosureFragment;
import com.banking.activities.fragment.EmailPromptWebviewFragment;
import com.banking.activities.fragment.PinPromptFragment;
import com.banking.callbacks.DisclosureHost;
import com.banking.callbacks.FragmentHost;
import com.banking.callbacks.MessageHandler;
import com.banking.controller.IFSActivityController;
import com.banking.model.beans.DisplayItem;
import com.banking.model.beans.postlogin.FragmentLaunchMode;
import com.banking.model.request.beans.UserConfigInfoObj;
import com.banking.pushcampaign.ui.PushPermissionFragment;
import com.banking.services.NetworkService;
import com.banking.utils.ConfigCache;
import com.banking.utils.ProfileStatusUtil;

import java.util.List;

/**
 * The conditions the user goes through after login before the accounts (ProfileStatusUtil's
 * display items, in their order): the disclosures to accept, the PIN and e-mail updates and the
 * permission priming, one screen each. A condition dealt with moves on to the next; a restart
 * reads the user's statuses from the server again and goes back to the first. After the last one
 * the accounts screen opens.
 */
public class PostLoginConditionsActivity extends IFSActivityController implements FragmentHost, DisclosureHost {

    private static final String KEY_INDEX = "condition_index";

    private List<DisplayItem> conditions;
    private int index;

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
            // The screen changed the user's profile at the server: its statuses are read again.
            NetworkService.send(new UserConfigInfoObj(), new MessageHandler() {
                @Override
                public void onMessage(Message msg) {
                    if (msg.arg1 != 2002) {
                        logout(false);
                        return;
                    }
                    ConfigCache.clear();
                    conditions = ProfileStatusUtil.getDisplayItems();
                    index = 0;
                    showCondition();
                }
            });
            return;
        }
        index++;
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

    /** The permission priming pauses the disclosure reporting while it runs; this host reports none of its own. */
    @Override
    public void setDisclosureReportingEnabled(boolean enabled) {
    }
}
