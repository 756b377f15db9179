package com.banking.model.datacontainer.config;

import com.banking.model.datacontainer.BaseDataContainer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.simpleframework.xml.Element;

/**
 * A configuration answer: one JSON object in the configuration element, whose members are the
 * configurations named after their class (e.g. "NavigationConfiguration": {...}).
 */
public abstract class ConfigurationDataContainer extends BaseDataContainer {

    @Element(name = "configuration", required = false, data = true)
    private String mJson;

    private JsonObject mConfigurations;

    /** The JSON of the configuration of that name, or null when the answer has none. */
    public synchronized JsonElement getConfiguration(String name) {
        if (mConfigurations == null) {
            mConfigurations = mJson != null && !mJson.trim().isEmpty()
                    ? JsonParser.parseString(mJson).getAsJsonObject() : new JsonObject();
        }
        return mConfigurations.get(name);
    }
}
