// Stand-in for the DI account formatting library (com.di.cmf.accounts, a native library with a
// Java bridge that no registry serves): the attribute kinds the converter must leave out.
package com.di.cmf.accounts;

import java.util.ArrayList;
import java.util.List;

public final class NativeSuppressedAttributes {

    private final ArrayList<NativeAccountAttributeKey> items;

    public NativeSuppressedAttributes(List<NativeAccountAttributeKey> items) {
        this.items = new ArrayList<>(items);
    }

    public ArrayList<NativeAccountAttributeKey> getItems() {
        return items;
    }
}
