package com.banking.registry;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's shared component configurations, made on first use and kept for the life of the
 * process.
 */
public final class ComponentRegistry {

    public enum ConfigType {
        /** The check camera's configuration: screen metrics, capture frame, preview and output sizes. */
        CAMERA
    }

    private static final Map<ConfigType, Object> components = new EnumMap<>(ConfigType.class);

    private ComponentRegistry() {
    }

    public static synchronized Object get(ConfigType type) {
        Object component = components.get(type);
        if (component == null) {
            component = new CameraConfig();
            components.put(type, component);
        }
        return component;
    }
}
