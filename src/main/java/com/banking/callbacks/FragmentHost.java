package com.banking.callbacks;

import com.banking.model.beans.DisplayItem;
import com.banking.model.beans.postlogin.FragmentLaunchMode;

/**
 * An activity that shows the post-login conditions one screen at a time; each screen tells it
 * when its condition is dealt with.
 */
public interface FragmentHost {
    void onConditionResolved(DisplayItem.DisclosureType disclosureType, FragmentLaunchMode launchMode);
}
