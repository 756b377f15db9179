package com.banking.pushcampaign.ui.adapter.item;

import android.widget.CompoundButton;

/**
 * One row of a settings list: a label and an on/off state. The row's switch reports its changes
 * to the item.
 */
public abstract class SettingItem implements CompoundButton.OnCheckedChangeListener {

    public abstract String getLabel();

    public abstract boolean isChecked();
}
