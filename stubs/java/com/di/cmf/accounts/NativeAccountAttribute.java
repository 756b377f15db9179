// Stand-in for the DI account formatting library (com.di.cmf.accounts, a native library with a
// Java bridge that no registry serves): one attribute of a converted account. The label is a
// fixed key ("Current", "DueDate", ...) that the app turns into display text; the value is the raw
// amount, date or text.
package com.di.cmf.accounts;

public final class NativeAccountAttribute {

    private final NativeAccountAttributeKey type;
    private final String label;
    private final String value;

    public NativeAccountAttribute(NativeAccountAttributeKey type, String label, String value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }

    public NativeAccountAttributeKey getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return type + "(" + label + "=" + value + ")";
    }
}
