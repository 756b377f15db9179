package com.banking.callbacks;

import android.support.v7.widget.SearchView;

/**
 * The activity hosting an account's transaction history, which owns the search over it.
 */
public interface HistorySearchHost {

    /** The history layout has its own search field; the host drives the search through it. */
    void attachSearchView(SearchView searchView);

    /**
     * The same account's history is shown again: the host puts back the filter query the
     * history still applies. reset is true when there is history, or more to load, to search.
     */
    void restoreFilter(String query, boolean reset);

    /** A new history was started for another account: any search of the old one is dropped. */
    void onHistoryReset();

    /** The account has no history to show, so there is nothing to search. */
    void onNoHistory();
}
