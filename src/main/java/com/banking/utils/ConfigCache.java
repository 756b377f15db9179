package com.banking.utils;

import android.content.res.Resources;

import com.banking.model.JSON.PostConversionAdapterFactory;
import com.banking.model.JSON.navigation.NavigationConfiguration;
import com.banking.model.JSON.userConfiguration.ProfileStatusConfiguration;
import com.banking.model.JSON.userConfiguration.ProfileStatusConfigurationDeserializer;
import com.banking.model.datacontainer.AppSettingsDataContainer;
import com.banking.model.datacontainer.config.ConfigurationDataContainer;
import com.banking.model.datacontainer.config.UnSecureConfigDataContainer;
import com.banking.model.datacontainer.config.UserConfigDataContainer;
import com.banking.navigation.NavigationManager;
import com.banking.session.AppSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The configurations read from the configuration answers kept in AppSession: the FI's pre-login
 * one (UnSecureConfigDataContainer) and the signed-in user's (UserConfigDataContainer). Each
 * configuration class is read once from its JSON and kept until clear(); one that the answer
 * lacks, or whose answer has not come yet, is a new object with its defaults.
 */
public final class ConfigCache {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new PostConversionAdapterFactory())
            .registerTypeAdapter(ProfileStatusConfiguration.class, new ProfileStatusConfigurationDeserializer())
            .create();

    private static final Map<Class<?>, Object> fiConfigurations = new HashMap<>();
    private static final Map<Class<?>, Object> userConfigurations = new HashMap<>();

    private ConfigCache() {
    }

    /**
     * Forgets the configurations read so far, and the menu built from them, so that the next
     * look-up reads the latest answer.
     */
    public static synchronized void clear() {
        fiConfigurations.clear();
        userConfigurations.clear();
        NavigationManager.getInstance().clear();
    }

    /**
     * The configuration of that class, from the user's configuration or the FI's pre-login one.
     */
    public static synchronized <T> T getConfiguration(Class<T> type, boolean userConfiguration) {
        Map<Class<?>, Object> cache = userConfiguration ? userConfigurations : fiConfigurations;
        Object configuration = cache.get(type);
        if (configuration == null) {
            ConfigurationDataContainer source = getSource(userConfiguration);
            JsonElement json = source != null ? source.getConfiguration(type.getSimpleName()) : null;
            configuration = json != null ? GSON.fromJson(json, type) : newDefault(type);
            // A default stands in only until the answer comes, so it is not kept.
            if (source != null) {
                cache.put(type, configuration);
            }
        }
        return type.cast(configuration);
    }

    /** Whether the signed-in user's configuration has been received. */
    public static boolean hasUserConfiguration() {
        return getSource(true) != null;
    }

    public static NavigationConfiguration getUserNavigationConfiguration() {
        return getConfiguration(NavigationConfiguration.class, true);
    }

    /**
     * The user's configuration holds no menu: its navigation is not kept, so that a later user
     * configuration is read afresh.
     */
    public static synchronized void onEmptyUserNavigation() {
        userConfigurations.remove(NavigationConfiguration.class);
    }

    /**
     * The FI's setting of that name for the signed-in user, or else the value of the default
     * resource (a bool, integer or string; 0 for none), as text. Null when neither exists.
     */
    public static String getValue(int defaultResId, String key) {
        AppSettingsDataContainer settings = AppSettingsDataContainer.getInstance();
        String value = settings != null ? settings.getValue(key) : null;
        if (value == null && defaultResId != 0) {
            Resources resources = AppUtils.getContext().getResources();
            String resourceType = resources.getResourceTypeName(defaultResId);
            if ("bool".equals(resourceType)) {
                value = String.valueOf(resources.getBoolean(defaultResId));
            } else if ("integer".equals(resourceType)) {
                value = String.valueOf(resources.getInteger(defaultResId));
            } else {
                value = resources.getString(defaultResId);
            }
        }
        return value;
    }

    private static ConfigurationDataContainer getSource(boolean userConfiguration) {
        Class<?> sourceClass = userConfiguration ? UserConfigDataContainer.class : UnSecureConfigDataContainer.class;
        return (ConfigurationDataContainer) AppSession.getInstance().getDataContainer(sourceClass.getName());
    }

    private static <T> T newDefault(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No default for " + type.getName(), e);
        }
    }
}
