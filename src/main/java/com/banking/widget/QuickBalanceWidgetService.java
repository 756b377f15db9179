package com.banking.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's list its rows: one QuickBalanceWidgetFactory per widget.
 */
public class QuickBalanceWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new QuickBalanceWidgetFactory(getApplicationContext(), intent);
    }
}
