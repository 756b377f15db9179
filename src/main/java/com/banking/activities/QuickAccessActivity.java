package com.banking.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.banking.R;
import com.banking.activities.fragment.QuickBalanceSortingFragment;
import com.banking.controller.IFSActivityController;
import com.banking.events.RefreshEvent;
import com.banking.utils.AppUtils;
import com.squareup.otto.Subscribe;

/**
 * Orders the quick-balance accounts and turns each on or off; opened from the message center's
 * feature card. Edit puts the list in edit mode; Done leaves it and saves the order when it
 * changed.
 */
public class QuickAccessActivity extends IFSActivityController {

    private static final int EDIT_ITEM_ID = 2000;

    private QuickBalanceSortingFragment sorting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new QuickBalanceSortingFragment());
        sorting = (QuickBalanceSortingFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.getCacheInstance().register(this);
    }

    @Override
    protected void onStop() {
        AppUtils.getCacheInstance().unregister(this);
        super.onStop();
    }

    /** The screen has no accounts to sort: Edit goes. */
    @Subscribe
    public void onRefresh(RefreshEvent event) {
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (sorting.adapter != null) {
            menu.add(Menu.NONE, EDIT_ITEM_ID, Menu.NONE, getString(sorting.editMode ? R.string.qb_sort_done : R.string.qb_sort_edit));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != EDIT_ITEM_ID) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (!sorting.editMode) {
            sorting.enableEditing();
        } else {
            sorting.disableEditing();
            sorting.dataChanged |= sorting.adapter.consumeOrderChanged();
            if (sorting.dataChanged) {
                sorting.saveAccountOrder(sorting.adapter.allAccounts);
            }
        }
        supportInvalidateOptionsMenu();
        return true;
    }
}
