// Stand-in for the DI account formatting library (com.di.cmf.accounts, a native library with a
// Java bridge that no registry serves): where an account may be shown. Unlike the app's XML
// DisplayFlag it carries a fifth flag, for the details screen.
package com.di.cmf.accounts;

public final class DisplayFlag {

    private final boolean summary;
    private final boolean history;
    private final boolean details;
    private final boolean transferTo;
    private final boolean transferFrom;

    public DisplayFlag(boolean summary, boolean history, boolean details, boolean transferTo, boolean transferFrom) {
        this.summary = summary;
        this.history = history;
        this.details = details;
        this.transferTo = transferTo;
        this.transferFrom = transferFrom;
    }

    public boolean getDetails() {
        return details;
    }
}
