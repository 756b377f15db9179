package com.banking.model.JSON.fiConfiguration;

import com.google.gson.annotations.SerializedName;

/**
 * The FI's branding image shown on the login screen.
 */
public class UnSecureLoginImageConfiguration implements FIConfiguration {

    @SerializedName("brandingImage")
    private BrandingImage mBrandingImage = new BrandingImage();

    public BrandingImage getBrandingImage() {
        return mBrandingImage != null ? mBrandingImage : new BrandingImage();
    }

    public static class BrandingImage {
        /** Absent when the FI has no branding image. */
        @SerializedName("url")
        private String mUrl;

        public String getUrl() {
            return mUrl;
        }
    }
}
