/*
 * Exposes the "mySettings" JSON section as a nested object that exists even when the key is
 * missing. It holds an enabled flag that defaults to false, a localized label and a URL string.
 * Each call resolves the label for AppUtils.getSupportedLocale and parses the URL again.
 */
package com.banking.model.JSON.userConfiguration;

import com.banking.model.JSON.LocalizationLabel;
import com.banking.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsConfiguration implements FeatureConfiguration {

	private static final String TAG = SettingsConfiguration.class.getSimpleName();

	@SerializedName("mySettings")
	private MySettingsConfiguration mMySettingsConfiguration = new MySettingsConfiguration();

	public MySettingsConfiguration getMySettingsConfiguration() {
		return mMySettingsConfiguration;
	}

	public static class MySettingsConfiguration {
		@SerializedName("enabled")
		private boolean mEnabled;

        @SerializedName("label")
        private LocalizationLabel label = new LocalizationLabel();

		@SerializedName("url")
		private String mUrl;

		public boolean isEnabled() {
			return mEnabled;
		}

		/**
		 * If the URL constructor rejects the string, AppUtils.vibrateOnError is called and null is
		 * returned.
		 */
		public URL getMySettingsURL() {
			URL mySettingsURL = null;
			try {
				mySettingsURL = new URL(mUrl);
			} catch (MalformedURLException e) {
				e.getMessage();
				AppUtils.vibrateOnError();
			}
			return mySettingsURL;
		}

        public String getLabel() {
            return label.getStringForLocale(AppUtils.getSupportedLocale());
        }
	}
}
