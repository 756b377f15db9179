/*
 * Drives the quick balance home screen widget: it decides which state to show, fetches account
 * balances and pushes the resulting views to every widget instance. onUpdate checks connectivity,
 * the feature switches and the stored OAuth token, shows a loading state and posts a message to
 * QuickBalanceUpdateHandler. The handler requests the accounts and reports back through onSuccess
 * or onError. A successful result is stored in the app session as a data container that the list
 * factory reads. The presence of that container and the stored last-update time decide in
 * onReceive whether a screen-on or unlock triggers a new fetch, and all rendering goes through
 * updateWidget.
 */
package com.banking.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.banking.R;
import com.banking.activities.SplashActivity;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.apigee.ApigeeServiceFactory;
import com.banking.apigeeconnectionmodule.client.ApigeeCallback;
import com.banking.apigeeconnectionmodule.client.ApigeeClient;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector;
import com.banking.config.ServiceLocator;
import com.banking.model.JSON.fiConfiguration.FISpecificConfiguration;
import com.banking.model.datacontainer.QuickBalanceWidgetDataContainer;
import com.banking.session.AppSession;
import com.banking.utils.AgentTypes;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.QuickBalanceManager;

import di.com.commonmodule.datacontainers.WearBalance;

import java.util.ArrayList;
import java.util.Date;

public class QuickBalanceWidgetProvider extends AppWidgetProvider {

    /** Display states passed to updateWidget. */
    private static final class WidgetState {
        /**
         * These are plain int constants so they can serve as case labels in the switch in
         * updateWidget.
         */
        static final int LOADING = 0;
        static final int LOADED = 1;
        static final int DISABLED = 2;
        static final int UNAVAILABLE = 3;
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as not connected.
        final NetworkInfo activeNetwork = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            updateWidget(context, WidgetState.DISABLED, appWidgetIds,
                    AppUtils.resolveStringId(R.string.AlertMessage_NetworkErrorInternet));
            return;
        }
        // The manager's availability and the user's preference flag must both be true; otherwise
        // the widget shows the enable message with a go-to-app button.
        boolean isWidgetAvailable = QuickBalanceManager.getInstance().isQuickBalanceAvailable() && AppPrefs.
                getBoolean("is_quickbalance_on");
        if (!isWidgetAvailable) {
            updateWidget(context, WidgetState.UNAVAILABLE, appWidgetIds,
                    AppUtils.resolveStringId(R.string.qb_widget_enable_message));
        } else {
            // The loading state is drawn before the request, so the refresh button stays hidden
            // while the fetch is pending.
            updateWidget(context, WidgetState.LOADING, appWidgetIds,
                    AppUtils.resolveStringId(R.string.qb_widget_loading));
            String oAuthToken = AppPrefs.getString("qb_oauth_token");
            boolean isEnabled = ServiceLocator.get(FISpecificConfiguration.class).getQuickBalance()
                    .getQuickBalanceWidget().isEnabled();
            // If the token is empty or missing, or the widget is turned off in the institution
            // configuration, the request is skipped entirely and the disabled message is shown.
            if (isEnabled && !TextUtils.isEmpty(oAuthToken)) {
                // The no-argument Handler binds to the calling thread's looper, so the request
                // runs on a later turn of that loop, with message code 1 and the token as payload.
                final QuickBalanceUpdateHandler quickBalanceUpdateHandler = new QuickBalanceUpdateHandler(context, appWidgetIds);
                quickBalanceUpdateHandler.sendMessage(quickBalanceUpdateHandler.obtainMessage(1, oAuthToken));
            } else {
                AppUtils.vibrateOnError();
                updateWidget(context, WidgetState.DISABLED, appWidgetIds,
                        AppUtils.resolveStringId(R.string.qb_widget_disabled_message));
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
        // A refresh runs on the explicit update action sent by the refresh button. It also runs on
        // screen-on or user-present when no balance data is cached or the data is old enough. Age
        // is the absolute difference between now and widgetLastUpdatedTime in whole minutes:
        // 1,900,000 ms / 60,000 gives 31, which refreshes if the resource holds 30 or less. The
        // resource must parse as an integer, or parseInt throws.
        if ("com.banking.widget.action.UPDATE".equals(intent.getAction()) ||
                ((Intent.ACTION_USER_PRESENT.equals(intent.getAction()) || Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
                        && (AppSession.getInstance().getDataContainer(QuickBalanceWidgetDataContainer.class.getName()) == null
                        || (int) (Math.abs(System.currentTimeMillis() - AppPrefs.getLong("widgetLastUpdatedTime")) / (60 * 1000)) >=
                        Integer.parseInt(AppUtils.resolveStringId(R.string.widget_refresh_time))))) {
            // Removing the cached container first means a later screen-on or unlock will try again
            // unless this fetch succeeds and stores new data.
            clearCachedData();
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final ComponentName thisWidget = new ComponentName(context, QuickBalanceWidgetProvider.class);
            final int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Nothing is refreshed when no instance of this widget is placed.
            if (widgetIds != null && widgetIds.length > 0) {
                onUpdate(context, appWidgetManager, widgetIds);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // With the container gone, the next screen-on or unlock meets the null check in onReceive
        // and fetches again.
        clearCachedData();
    }

    private static void clearCachedData() {
        AppSession.getInstance().remove(QuickBalanceWidgetDataContainer.class.getName());
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        // Runs when the first instance of the widget is added.
        AppUtils.markFeatureKnown("quick_balance_widget_feature");
    }

    /**
     * Builds a launcher intent for the splash activity. With request code 0 and an equal intent,
     * repeated calls resolve to the same PendingIntent.
     */
    private static PendingIntent createLaunchIntent(final Context context) {
        final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(new ComponentName(context.getPackageName(), SplashActivity.class.getName()));
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    private static void updateWidget(final Context context, final int widgetState, final int[] appWidgetIds,
                                     final String errorMessage) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quick_balance_widget_layout);
        // The host shows the empty view in place of the list when the list adapter has no items.
        views.setEmptyView(R.id.quick_balance_content, R.id.quick_balance_widget_empty);
        Intent refreshIntent = new Intent(context, QuickBalanceWidgetProvider.class);
        refreshIntent.setAction("com.banking.widget.action.UPDATE");
        // The refresh button broadcasts the update action back to this provider, and onReceive
        // handles it by clearing the cache and calling onUpdate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.qb_widget_refresh, pendingIntent);
        switch (widgetState) {
            // DISABLED records a failure event and then falls through into the shared empty-state
            // branch below, since it has no break.
            case WidgetState.DISABLED:
                Analytics.track(AnalyticsEvent.TRACK_WIDGET_LOAD_FAILURE);
                views.setViewVisibility(R.id.qb_widget_refresh, View.VISIBLE);
                views.setViewVisibility(R.id.qb_widget_refresh_disabled,
                        View.GONE);
            case WidgetState.LOADING:
            case WidgetState.UNAVAILABLE:
                views.setViewVisibility(R.id.quick_balance_widget_empty,
                        View.VISIBLE);
                views.setViewVisibility(R.id.quick_balance_content, View.GONE);
                views.setTextViewText(R.id.qb_widget_message, errorMessage);
                // The refresh button is hidden only while loading, with the disabled refresh icon
                // shown in its place; DISABLED and UNAVAILABLE show the active button. Only
                // UNAVAILABLE shows the go-to-app button.
                final int loadingVisibility = widgetState == WidgetState.LOADING ? View.GONE : View.VISIBLE;
                views.setViewVisibility(R.id.qb_widget_refresh,
                        loadingVisibility);
                views.setViewVisibility(R.id.qb_widget_refresh_disabled,
                        loadingVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
                views.setViewVisibility(R.id.qb_widget_go_to_app,
                        widgetState == WidgetState.UNAVAILABLE ? View.VISIBLE : View.GONE);
                // For the no-accounts message the whole empty area opens the app. Any other
                // message puts the launch action on the go-to-app button alone, which is visible
                // only in the UNAVAILABLE state.
                if (AppUtils.resolveStringId(R.string.qb_no_accounts_message).equals(errorMessage)) {
                    views.setOnClickPendingIntent(R.id.quick_balance_widget_empty,
                            createLaunchIntent(context));
                } else {
                    views.setOnClickPendingIntent(R.id.qb_widget_go_to_app,
                            createLaunchIntent(context));
                }
                // The same views object is pushed to every instance.
                for (final int appWidgetId : appWidgetIds) {
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
                break;
            case WidgetState.LOADED:
                views.setViewVisibility(R.id.quick_balance_widget_empty,
                        View.GONE);
                views.setViewVisibility(R.id.quick_balance_content, View.VISIBLE);
                // The timestamp is saved before formatting, so the label and the staleness check
                // in onReceive use the same instant.
                AppPrefs.putLong("widgetLastUpdatedTime", System.currentTimeMillis());
                String formattingPattern = "MM/dd/yyyy hh:mm aa";
                String formattedDate = DateUtils.format(new Date(AppPrefs.getLong("widgetLastUpdatedTime")), formattingPattern);
                for (final int appWidgetId : appWidgetIds) {
                    final Intent intent = new Intent(context, QuickBalanceWidgetService.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // Setting the intent's data to its own URI makes the intent differ for each
                    // widget id, because intent equality ignores extras; without it, instances
                    // could share one adapter.
                    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setRemoteAdapter(R.id.quick_balance_widget_list, intent);
                    // This is the template that the fill-in intents attached to each row by the
                    // factory are merged into.
                    views.setPendingIntentTemplate(R.id.quick_balance_widget_list, createLaunchIntent(context));
                    views.setViewVisibility(R.id.qb_widget_last_updated, View.VISIBLE);
                    views.setTextViewText(R.id.qb_widget_last_updated, AppUtils.getString2(R.string.qb_widget_last_updated, new Object[]{formattedDate}));
                    views.setViewVisibility(R.id.qb_widget_refresh, View.VISIBLE);
                    views.setViewVisibility(R.id.qb_widget_refresh_disabled, View.GONE);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                    // Makes the host call onDataSetChanged on the list's factory, which then reads
                    // the container stored in onSuccess.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.quick_balance_widget_list);
                }
                Analytics.track(AnalyticsEvent.TRACK_WIDGET_LOAD_SUCCESS);
                break;
            default:
                break;
        }
    }

    /**
     * Performs the account request for one refresh and renders its outcome. A new instance is
     * created in each onUpdate with the widget ids to update. It builds its own client from the
     * local IP address and two generated UUIDs and gets a connector from ApigeeServiceFactory for
     * the manager's current mode.
     */
    private static final class QuickBalanceUpdateHandler extends Handler implements ApigeeCallback {
        private final Context context;
        private final int[] appWidgetIds;
        private final ApigeeClient apiClient;
        private final ApigeeConnector accountService;

        public QuickBalanceUpdateHandler(final Context context, final int[] appWidgetIds) {
            this.context = context;
            this.appWidgetIds = appWidgetIds;
            apiClient = new ApigeeClient(AppUtils.getLocalIpAddress(),
                    AppUtils.generateUuid(), AppUtils.generateUuid());
            accountService = ApigeeServiceFactory.create(
                    QuickBalanceManager.getInstance().getMode(), AppUtils.getContext());
        }

        @Override
        public final void onSuccess(final ArrayList<WearBalance> accounts) {
            // The accounts are wrapped and stored in the session before updateWidget runs, so the
            // list factory finds them when it is notified.
            final QuickBalanceWidgetDataContainer quickBalanceWidgetDataContainer = new QuickBalanceWidgetDataContainer(accounts);
            AppSession.getInstance().put(quickBalanceWidgetDataContainer);
            updateWidget(context, WidgetState.LOADED, appWidgetIds, null);
            // The connector is released once the request has finished; both callbacks do this,
            // after checking for null.
            if (accountService != null) {
                accountService.release(context);
            }
        }

        @Override
        public final void onError(final ApigeeConnector.ErrorType errorType) {
            String message = AppUtils.resolveStringId(R.string.qb_widget_disabled_message);
            // An expired token and a no-accounts error each get their own message, and every other
            // error type keeps the generic disabled message. The no-accounts text also makes
            // updateWidget turn the whole empty area into a launch target.
            if (errorType == ApigeeConnector.ErrorType.FORBIDDEN_ACCESS) {
                message = AppUtils.resolveStringId(R.string.qb_oauth_token_expired_message);
            } else if (errorType == ApigeeConnector.ErrorType.NO_ACCOUNTS) {
                message = AppUtils.resolveStringId(R.string.qb_no_accounts_message);
            }
            updateWidget(context, WidgetState.DISABLED, appWidgetIds, message);
            if (accountService != null) {
                accountService.release(context);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final String oAuthToken = msg.obj.toString();
                    // Stays FAILURE if building the URL or making the request throws, so any
                    // exception also ends in the disabled state.
                    ApigeeConnector.ResultCode resultCode = ApigeeConnector.ResultCode.FAILURE;
                    try {
                        // The accounts URL is the configured base URL followed by the accounts
                        // path, formatted with the institution id and the stored quick-balance
                        // enabled id.
                        String intuitAccountsURL = AppUtils.resolveStringId(R.string.apigee_base_url)
                                + AppUtils.getString2(R.string.get_accounts_url
                                , new Object[]{AppUtils.resolveStringId(R.string.fiid),
                                AppPrefs.getString("qb_enabled_id")});
                        // This handler is passed in as the callback, so onSuccess or onError
                        // renders the final state; the returned code is checked separately below.
                        resultCode = accountService.requestAccounts(context, apiClient,
                                AppUtils.resolveStringId(R.string.intuit_offeringid_val), oAuthToken,
                                intuitAccountsURL, AppUtils.resolveStringId(R.string.fiid),
                                AppPrefs.getString("qb_enabled_id"),
                                AppUtils.buildUserAgent(AgentTypes.AgentType.WIDGET), this, false);
                    } catch (Exception ex) {
                        AppUtils.vibrateOnError();
                    }
                    // Any result other than SUCCESS shows the generic disabled message here,
                    // independently of the callbacks.
                    if (resultCode != ApigeeConnector.ResultCode.SUCCESS) {
                        updateWidget(context, WidgetState.DISABLED, appWidgetIds, AppUtils.resolveStringId(R.string.qb_widget_disabled_message));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
