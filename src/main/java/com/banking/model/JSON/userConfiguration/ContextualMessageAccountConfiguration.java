/*
 * Wraps one localized label read from the "label" key and resolves it to text for the locale
 * returned by AppUtils.getSupportedLocale. TransferConfiguration maps account types to instances
 * of this class.
 */
package com.banking.model.JSON.userConfiguration;

import com.banking.model.JSON.LocalizationLabel;
import com.banking.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

public class ContextualMessageAccountConfiguration implements FeatureConfiguration {

    @SerializedName("label")
    private LocalizationLabel label = new LocalizationLabel();

    public String getSupportedLocaleMessage() {
        return label.getStringForLocale(AppUtils.getSupportedLocale());
    }
}
