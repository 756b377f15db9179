package com.banking.activities.fragment;

/**
 * A login step screen that keeps its host open when the login goes on to the accounts.
 */
public abstract class MicroDepositsFragment extends BaseAuthFragment {
}
