package com.banking.components;

/**
 * An option of a settings list: its label, or its name (which also serves as its label for lookups)
 * and the text shown for it.
 */
public class ConfigurationItem {

    public String label;
    public String name;
    public String text;

    public ConfigurationItem(String label) {
        this.label = label;
        this.text = label;
    }

    public ConfigurationItem(String name, String text) {
        this.name = name;
        this.label = name;
        this.text = text;
    }
}
