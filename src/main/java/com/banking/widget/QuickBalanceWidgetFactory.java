/*
 * Supplies the rows of the quick balance widget's list from account balances held in the app
 * session. onDataSetChanged pulls the balance list from the session's data container, and getCount
 * and getViewAt then read that list to build one cell per account. Each cell carries a fill-in
 * intent that the host merges with the click template set on the list.
 */
package com.banking.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.banking.R;
import com.banking.activities.SplashActivity;
import com.banking.model.datacontainer.QuickBalanceWidgetDataContainer;
import com.banking.session.AppSession;
import com.banking.utils.AccountHelper;
import com.banking.utils.AppUtils;

import di.com.commonmodule.datacontainers.WearBalance;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class for build RemoteViews objects for each list item
 */
public final class QuickBalanceWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    /**
     * Read from the launching intent. It stays 0 when the intent is null and becomes
     * INVALID_APPWIDGET_ID when the extra is missing.
     */
    private int widgetId;
    /**
     * Starts empty, so getCount returns 0 until onDataSetChanged finds a data container.
     */
    private List<WearBalance> balances = new ArrayList<>();

    public QuickBalanceWidgetFactory(final Context context, final Intent intent) {
        this.context = context;
        if (intent != null) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    @Override
    public final void onCreate() {
    }

    @Override
    public final int getCount() {
        return balances.size();
    }

    @Override
    public final RemoteViews getViewAt(int i) {
        RemoteViews remoteViews = null;
        // An index past the end of the list yields null rather than an exception.
        if (i < balances.size()) {
            final WearBalance account = balances.get(i);
            String accountLabel;
            // Prepare cell view
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.quick_balance_widget_cell);
            remoteViews.setTextViewText(R.id.qb_widget_account_name, account.getDisplayName());
            remoteViews.setTextViewText(R.id.qb_widget_account_number, account.getAccountNumber());
            // Available deposit label & balance
            accountLabel = !TextUtils.isEmpty(account.getAvailableBalance()) ? AppUtils.resolveStringId(R.string.deposit_available) : AccountHelper.getBalanceLabel(context, account);
            remoteViews.setTextViewText(R.id.qb_widget_account_available_label, accountLabel);
            // Available balance
            String balanceValue = !TextUtils.isEmpty(account.getAvailableBalance()) ? account.getAvailableBalance() : account.getCurrentBalance();
            remoteViews.setTextViewText(R.id.qb_widget_account_available_balance, balanceValue);

            // The fill-in intent carries no extras and combines with the pending intent template
            // set on the list, so tapping any row opens the app.
            final Intent fillInIntent = new Intent(context, SplashActivity.class);
            remoteViews.setOnClickFillInIntent(R.id.quick_balance_widget_account_cell, fillInIntent);
        }
        return remoteViews;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final long getItemId(int i) {
        // Ids are plain positions, and because hasStableIds is false the host does not rely on
        // them across refreshes.
        return i;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final void onDataSetChanged() {
        final QuickBalanceWidgetDataContainer dataContainer = (QuickBalanceWidgetDataContainer) AppSession.getInstance().getDataContainer(QuickBalanceWidgetDataContainer.class.getName());
        if (dataContainer != null) {
            // A missing container leaves the previous list in place rather than clearing it.
            balances = dataContainer.getBalances();
        }
    }

    @Override
    public final void onDestroy() {
    }
}
