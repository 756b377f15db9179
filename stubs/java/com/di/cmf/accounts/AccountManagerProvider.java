// Stand-in for the DI account formatting library (com.di.cmf.accounts, a native library with a
// Java bridge that no registry serves): hands out the one account manager of the process.
package com.di.cmf.accounts;

public final class AccountManagerProvider {

    private static AccountManager instance;

    private AccountManagerProvider() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = AccountManager.create();
        }
        return instance;
    }
}
