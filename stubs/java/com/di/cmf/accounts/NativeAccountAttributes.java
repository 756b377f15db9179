// Stand-in for the DI account formatting library (com.di.cmf.accounts, a native library with a
// Java bridge that no registry serves): an ordered list of account attributes.
package com.di.cmf.accounts;

import java.util.ArrayList;

public final class NativeAccountAttributes {

    private final ArrayList<NativeAccountAttribute> items;

    public NativeAccountAttributes(ArrayList<NativeAccountAttribute> items) {
        this.items = items;
    }

    public ArrayList<NativeAccountAttribute> getItems() {
        return items;
    }
}
