package com.banking.wearplugin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.banking.R;
import com.banking.controller.IFSActivityController;
import com.banking.utils.AppPrefs;
import com.banking.wearplugin.services.SendWearMessageIntentService;

/**
 * Watch settings, opened from the message center's feature card: whether the paired watch may show
 * the quick-balance accounts. A change is pushed to the watch as its new permission state.
 */
public class AndroidWearSettingsActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_wear_settings);
        Switch permission = (Switch) findViewById(R.id.wear_permission_switch);
        permission.setChecked(AppPrefs.getBoolean("isWearPermissionEnabled"));
        permission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppPrefs.putBoolean("isWearPermissionEnabled", checked);
                Intent intent = new Intent(AndroidWearSettingsActivity.this, SendWearMessageIntentService.class);
                intent.putExtra("message_path", "/setPermission");
                startService(intent);
            }
        });
    }
}
