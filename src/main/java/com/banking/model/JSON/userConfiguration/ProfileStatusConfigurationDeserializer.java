/*
 * Gson calls deserialize with the profile-status JSON. Each array element is read as a
 * ProfileStatus through the context, so Gson's other registered adapters apply to it. The
 * resulting list is then handed to a new ProfileStatusConfiguration through setProfileStatuses.
 */
package com.banking.model.JSON.userConfiguration;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the profile-status configuration, a JSON array of profile statuses, into a
 * ProfileStatusConfiguration, which then works out the actionable ones.
 */
public class ProfileStatusConfigurationDeserializer implements JsonDeserializer<ProfileStatusConfiguration> {

    @Override
    public ProfileStatusConfiguration deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        List<ProfileStatus> statuses = new ArrayList<>();
        // A null or non-array element, such as a single object, is not an error: it yields a
        // configuration with an empty status list.
        if (json != null && json.isJsonArray()) {
            for (JsonElement status : json.getAsJsonArray()) {
                statuses.add((ProfileStatus) context.deserialize(status, ProfileStatus.class));
            }
        }
        ProfileStatusConfiguration configuration = new ProfileStatusConfiguration();
        configuration.setProfileStatuses(statuses);
        return configuration;
    }
}
