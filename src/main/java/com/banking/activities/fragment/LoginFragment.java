package com.banking.activities.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.banking.R;
import com.banking.components.ImageCacheManager;
import com.banking.utils.AppPrefs;

/**
 * The login form: the FI's branding image, user name, password and the login button.
 */
public class LoginFragment extends BaseAuthFragment {

    private EditText username;
    private EditText password;
    private ImageView brandingImage;

    private final BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBrandingImage(intent.getStringExtra("login_image_url"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        username = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);
        brandingImage = (ImageView) view.findViewById(R.id.login_image);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getAppContext())
                .registerReceiver(imageReceiver, new IntentFilter("login_image_receiver"));
        showBrandingImage(AppPrefs.getString("current_url"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(imageReceiver);
        super.onStop();
    }

    private void showBrandingImage(String url) {
        Bitmap image = url == null || url.isEmpty() ? null
                : ImageCacheManager.getInstance().imageLoader.imageCache.getCachedImage(url);
        if (image != null) {
            brandingImage.setImageBitmap(image);
        }
    }

    @Override
    public void showInvalidStateDialog() {
        showDialogById(113);
    }

    @Override
    public void resetLoginForm() {
        password.setText("");
    }

    @Override
    public Dialog createMustChangePasswordDialog() {
        return null;
    }

    @Override
    public Dialog createMustSetupMfaDialog() {
        return null;
    }

    @Override
    public void releaseResources() {
        brandingImage = null;
    }
}
