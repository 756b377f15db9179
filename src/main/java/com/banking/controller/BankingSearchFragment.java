package com.banking.controller;

/**
 * A screen that shows the results of a search; a searchable one takes the search field's text
 * itself.
 */
public abstract class BankingSearchFragment extends BaseFragment {

    protected abstract boolean isSearchable();
}
