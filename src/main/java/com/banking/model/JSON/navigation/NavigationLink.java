/*
 * Gson model for a single navigation link. Its string fields default to "" and its label to an
 * empty LocalizationLabel, so keys missing from the JSON never read as null. Icon and target are
 * stored as text and parsed on demand: getIcon into a URL and getUri into an Android Uri, each
 * returning null after an error vibration on failure. As an IPostConvertible, the
 * postDeSerialization hook starts a background download of the icon when BitmapCache does not
 * already hold it.
 */
package com.banking.model.JSON.navigation;

import android.net.Uri;

import com.banking.components.BitmapCache;
import com.banking.components.cache.DiskImageCache;
import com.banking.model.JSON.LocalizationLabel;
import com.banking.model.JSON.PostConversionAdapterFactory;
import com.banking.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;

public class NavigationLink implements PostConversionAdapterFactory.IPostConvertible {

    private static final String TAG = "NavigationLink";
    @SerializedName("id")
    private String mId;

    @SerializedName("type")
    private String mType;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("label")
    private LocalizationLabel mLabel;

    @SerializedName("icon")
    private String mIcon;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("appId")
    private String mAppId;

    public NavigationLink() {
        mId = "";
        mType = "";
        mCategory = "";
        mLabel = new LocalizationLabel();
        mIcon = "";
        mUrl = "";
        mAppId = "";
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getCategory() {
        return mCategory;
    }

    public LocalizationLabel getLabel() {
        return mLabel;
    }

    /**
     * With the default "" icon, new URL throws MalformedURLException, so a link without an icon
     * returns null here and also triggers the vibration.
     */
    public URL getIcon() {
        URL url = null;
        try {
            url = new URL(mIcon);
        } catch (MalformedURLException e) {
            final String error = e.getMessage();
            AppUtils.vibrateOnError();
        }

        return url;
    }

    public Uri getUri() {
        Uri uri = null;
        try {
            // Any exception from Uri.parse is caught, giving null after the vibration.
            uri = Uri.parse(mUrl);
        } catch (Exception e) {
            final String error = e.getMessage();
            AppUtils.vibrateOnError();
        }

        return uri;
    }

    public String getAppId() {
        return mAppId;
    }

    @Override
    public void postDeSerialization() {

        DiskImageCache mCache = BitmapCache.getInstance();
        // Because getIcon vibrates on a missing or bad icon, deserialising such a link vibrates
        // too.
        final URL iconUrl = getIcon();

        // download the icon only when it is not cached yet
        if ((iconUrl != null) && (iconUrl.toString() != null)
                && mCache.getBitmap(iconUrl.toString()) == null) {
            // DownloadTask is an inner class, so it is created through the cache instance it will
            // store into; execute runs the download asynchronously.
            DiskImageCache.DownloadTask downloadTask = mCache.new DownloadTask();
            downloadTask.execute(iconUrl);
        }
    }
}
