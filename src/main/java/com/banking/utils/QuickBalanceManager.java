/*
 * A singleton that manages quick-balance access: feature flags from resources and configuration,
 * the enabling user's guid and OAuth token kept in AppPrefs, and asynchronous Apigee requests for
 * accounts and their sort order. fetchOAuthToken signs a request and, through tokenCallback,
 * stores the token under "qb_oauth_token" and reports 0 or 1 to errorListener. fetchAccounts and
 * setSortOrder read that token and the "qb_enabled_id" guid written by saveEnabledUser. Their
 * callbacks either pass the result once to the registered listener and then clear it, or keep it
 * in accountsResult or statusResult for a later reader.
 */
package com.banking.utils;

import android.content.Context;

import com.banking.R;
import com.banking.apigeeconnectionmodule.client.AccessTokenCallback;
import com.banking.apigeeconnectionmodule.client.ApigeeCallback;
import com.banking.apigeeconnectionmodule.client.ApigeeClient;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector.ErrorType;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector.ResultCode;
import com.banking.apigeeconnectionmodule.client.ResultCallback;
import com.banking.config.ConfigProvider;
import com.banking.config.ServiceLocator;
import com.banking.controller.IFSApplication;
import com.banking.crypto.HmacSigner;
import com.banking.crypto.SignatureMethod;
import com.banking.apigee.ApigeeServiceFactory;
import com.banking.session.AppSession;
import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.ConfigStore;
import com.banking.model.JSON.QuickBalanceAccountOrder;
import com.banking.model.JSON.fiConfiguration.FISpecificConfiguration;
import com.banking.model.JSON.userConfiguration.ApigeeConfiguration;
import com.banking.model.datacontainer.AppSettingsDataContainer;
import com.google.gson.Gson;

import di.com.commonmodule.datacontainers.WearBalance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class QuickBalanceManager
{
    /**
     * The instance is created lazily, and the synchronized getInstance keeps it to one instance
     * across threads.
     */
    private static QuickBalanceManager instance;
    /**
     * Results and listeners are public fields shared by the request methods and the inner
     * callbacks, so each new request replaces the previous request's listener and result.
     */
    public AccountsResult accountsResult;
    public AccountsListener accountsListener;

    public StatusResult statusResult;
    public StatusListener statusListener;
    public ResultListener errorListener;

    public static synchronized QuickBalanceManager getInstance()
    {
        if (instance == null)
        {
            instance = new QuickBalanceManager();
        }
        return instance;
    }

    private QuickBalanceManager()
    {
    }

    /**
     * Reads the qb_enabled boolean resource; any Throwable while reading gives false plus an error
     * vibration.
     */
    public static boolean isQuickBalanceEnabled2()
    {
        boolean enabled = false;
        try
        {
            enabled = AppUtils.getBoolean2(R.bool.qb_enabled);
        }
        catch (Throwable e)
        {
            new StringBuilder("isQuickBalanceEnabled exception -").append(e.toString());
            AppUtils.vibrateOnError();
        }
        return enabled;
    }

    /**
     * The widget flag is read only after the main quick-balance flag passes, so both must be true.
     */
    public static boolean isQuickBalanceWidgetEnabled()
    {
        boolean enabled = false;
        if (isQuickBalanceEnabled2())
        {
            try
            {
                enabled = AppUtils.getBoolean2(R.bool.qb_widget_enabled);
            }
            catch (Throwable e)
            {
                AppUtils.vibrateOnError();
            }
        }
        return enabled;
    }

    public static boolean isQuickBalanceOn()
    {
        // An absent key counts as off, because the contains check runs before the boolean is read.
        return AppPrefs.contains("is_quickbalance_on") && AppPrefs.getBoolean("is_quickbalance_on");
    }

    /**
     * True only when a guid has been saved and it equals the current session's guid, so another
     * signed-in user sees quick balance as not enabled.
     */
    public static boolean isQuickBalanceEnabledForUser()
    {
        if (AppPrefs.contains("qb_enabled_id")) {
            return AppSession.getInstance().guid.equals(AppPrefs.getString("qb_enabled_id"));
        }
        return false;
    }

    public static void saveEnabledUser()
    {
        // Marks the current session user as the quick-balance user; this guid is later used in
        // every quick-balance URL and request.
        AppPrefs.putString("qb_enabled_id", AppSession.getInstance().guid);
    }

    /**
     * Synchronized on the singleton so token requests do not overlap. A synchronous FAILURE result
     * and any exception, including a missing Apigee configuration, both go to onAccessTokenError,
     * so errorListener hears 1 on those failures.
     */
    public final synchronized void fetchOAuthToken()
    {
        try
        {
            ApigeeConfiguration config = ConfigProvider.get(ApigeeConfiguration.class);

            String applicationToken = config.getApplicationToken();
            ApigeeClient mAppClientInfo = new ApigeeClient((AppUtils.getLocalIpAddress()), AppUtils.generateUuid(), AppUtils.generateUuid());
            // The saved quick-balance guid, which is null when none was saved, is used both in the
            // signed URL and in the token request.
            String qbGUID = AppPrefs.getString("qb_enabled_id", null);
            // The relative SSO URL, built from the fiid and the saved guid, is the string the
            // HMAC-SHA1 signature below covers.
            String ssoRelativeURL = AppUtils.getString2(R.string.sso_signature_url, new Object[]{AppUtils.resolveStringId(R.string.fiid) , qbGUID});
            ConfigStore config1;
            config1 = ConfigLoader.load(AppContext.getContext());
            // The signature combines the consumer key and secret from ConfigStore with the
            // session's OAuth token and token secret, and is sent as the custom credential header.
            String customCredentialHeader = HmacSigner.sign(SignatureMethod.HMAC_SHA_1, config1.getValue("ConsumerKey"), config1.getValue("ConsumerSecret"),
                    AppSession.getInstance().oauthToken, AppSession.getInstance().oauthTokenSecret, ssoRelativeURL, 0x01);
            // The application's demo flag alone picks the connector mode here, whereas the account
            // calls use getMode.
            ApigeeConnector mApigeeConnector = ApigeeServiceFactory.create(IFSApplication.demoMode ?
                    "DEMO_MODE" : "REGULAR_MODE", AppUtils.getContext());

            String authURLStr = AppUtils.resolveStringId(R.string.apigee_base_url) + AppUtils.resolveStringId(R.string.apigee_oauth2_url);
            ResultCode requestStatus = mApigeeConnector.requestAccessToken(AppUtils.getContext(), mAppClientInfo, AppUtils.resolveStringId(R.string.intuit_offeringid_val),
                    applicationToken, customCredentialHeader, ApigeeConnector.Backend.CBS, authURLStr, AppUtils.resolveStringId(R.string.fiid), qbGUID,
                    AppUtils.buildUserAgent(AgentTypes.AgentType.MOBILE), tokenCallback);

            if (requestStatus == ResultCode.FAILURE)
            {
                tokenCallback.onAccessTokenError();
            }

        }
        catch (Exception e)
        {
            new StringBuilder("getAuth2TokenAndURL exception -").append(e.toString());
            AppUtils.vibrateOnError();
            tokenCallback.onAccessTokenError();
        }
    }
    
    /**
     * A received token is persisted for later account calls, and the session's quick-balance state
     * becomes 0. An error sets the state to -1. errorListener, if set, gets 0 for success and 1
     * for failure.
     */
    private AccessTokenCallback tokenCallback = new AccessTokenCallback()
    {
        @Override
        public void onAccessTokenReceived(String token)
        {
            AppPrefs.putString("qb_oauth_token", token);
            AppSession.getInstance().setQuickBalanceState(0);
            if (errorListener != null) errorListener.onResult(0);
        }

        @Override
        public void onAccessTokenError()
        {
            AppSession.getInstance().setQuickBalanceState(-1);
            if (errorListener != null) errorListener.onResult(1);
        }
    };

    /**
     * The old result is cleared and the listener is registered before the request starts, so the
     * callback finds them in place. The return value only reports whether the request started, and
     * it stays FAILURE when an exception is thrown.
     */
    public final ResultCode fetchAccounts(Context context, AccountsListener listener)
    {
        ResultCode status = ResultCode.FAILURE;
        accountsResult = null;
        accountsListener = listener;
        ApigeeConnector mApigeeConnector = ApigeeServiceFactory.create(getMode(), AppUtils.getContext());
        ApigeeClient mAppClientInfo = new ApigeeClient((AppUtils.getLocalIpAddress()), AppUtils.generateUuid(), AppUtils.generateUuid());
        // Uses the token that tokenCallback stored and the guid that saveEnabledUser stored.
        String oAuthToken = AppPrefs.getString("qb_oauth_token");
        String url = AppUtils.resolveStringId(R.string.apigee_base_url) +
                AppUtils.getString2(R.string.get_complete_accounts_url, new Object[]{AppUtils.resolveStringId(R.string.fiid), AppPrefs.getString("qb_enabled_id")});
        // Each call makes a new callback, but all callbacks write to the shared fields, so only
        // the latest listener is notified.
        AccountsCallback accountsCallback = new AccountsCallback();
        try
        {
            status = mApigeeConnector.requestAccounts(context, mAppClientInfo, AppUtils.resolveStringId(R.string.intuit_offeringid_val), oAuthToken,
                    url, AppUtils.resolveStringId(R.string.fiid), AppPrefs.getString("qb_enabled_id"), AppUtils.buildUserAgent(AgentTypes.AgentType.MOBILE), accountsCallback, true);

        }
        catch (Exception e)
        {
            e.toString();
            AppUtils.vibrateOnError();
        }
        return status;
    }

    /**
     * Same pattern as fetchAccounts: statusResult is reset and the listener registered first, and
     * the ResultCode only says whether the request started.
     */
    public final ResultCode setSortOrder(Context context, List<WearBalance> accounts, StatusListener listener)
    {
        ResultCode status = ResultCode.FAILURE;
        statusResult = null;
        statusListener = listener;
        ApigeeConnector mApigeeConnector = ApigeeServiceFactory.create(getMode(), AppUtils.getContext());        
        ApigeeClient mAppClientInfo = new ApigeeClient((AppUtils.getLocalIpAddress()), AppUtils.generateUuid(), AppUtils.generateUuid());
        String oAuthToken = AppPrefs.getString("qb_oauth_token");
        String guid = AppPrefs.getString("qb_enabled_id");
        String url = AppUtils.resolveStringId(R.string.apigee_base_url) + AppUtils.getString2(R.string.set_sort_order_url, new Object[]{AppUtils.resolveStringId(R.string.fiid), guid});

        QuickBalanceAccountOrder quickBalanceAccountOrder = new QuickBalanceAccountOrder();
        // The accounts are wrapped in QuickBalanceAccountOrder and serialized by Gson into the
        // JSON request body.
        quickBalanceAccountOrder.addAccounts(accounts);        
       
		String body = new Gson().toJson(quickBalanceAccountOrder);
        StatusCallback statusCallback = new StatusCallback();
		try {
			status = mApigeeConnector.requestSortOrder(context, mAppClientInfo, AppUtils.resolveStringId(R.string.intuit_offeringid_val),
                    AppUtils.resolveStringId(R.string.intuit_appid), oAuthToken, url, AppUtils.resolveStringId(R.string.fiid), AppPrefs.getString("qb_enabled_id"),
                    AppUtils.buildUserAgent(AgentTypes.AgentType.MOBILE),body ,statusCallback);
		} catch (Exception e) {
            e.toString();
            AppUtils.vibrateOnError();
		}
        return status;
    }    

    /**
     * The reg DD flag is stored in both branches. The text is stored only when the flag is
     * enabled, so a previously saved text stays in place after the flag is turned off.
     */
    public static void saveRegDDState()
    {
        if (AppSession.getInstance().isRegDDEnabled()) {
            AppPrefs.putString("reg_dd_text", AppSettingsDataContainer.getInstance().getRegDDText());
            AppPrefs.putBoolean("qb_reg_dd_enabled", AppSession.getInstance().isRegDDEnabled());
        } else {
            AppPrefs.putBoolean("qb_reg_dd_enabled", AppSession.getInstance().isRegDDEnabled());
        }
    }

    public static boolean isTransactionsEnabled2()
    {
        FISpecificConfiguration fiSpecificConfiguration = ServiceLocator.get(FISpecificConfiguration.class);
        // Transactions count as enabled only when the configuration is present and its
        // quick-balance transaction setting says so.
        return fiSpecificConfiguration != null && fiSpecificConfiguration.getQuickBalance().getQuickBalanceTransaction().isTransactionsEnabled();

    }

    public static boolean isQuickBalanceAvailable() {
        FISpecificConfiguration fiSpecificConfiguration = ServiceLocator.get(FISpecificConfiguration.class);
        // Unlike the transactions check, an absent configuration counts as available.
        return fiSpecificConfiguration == null || fiSpecificConfiguration.getQuickBalance().isQuickBalanceEnabled();
    }

    /**
     * Parses text in the "yyyy-MM-dd-hh:mm" pattern (hh is the 12-hour field) with US symbols,
     * formats it as an abbreviated month and day, and passes both the Date and that text to
     * DateUtils.formatDateDisplay. Null, blank or unparseable input gives "".
     */
    public static String formatDate(String date)
    {
        String formattedDate = "";
        if(date != null && !date.trim().isEmpty())
            try {
            SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd-hh:mm", Locale.US);
                Date d = fromFormat.parse(date);
                SimpleDateFormat simpleDateFormat;
                simpleDateFormat = new SimpleDateFormat("MMM d", Locale.US);
                formattedDate = DateUtils.formatDateDisplay(d, simpleDateFormat.format(d));
            } catch (ParseException e) {
                AppUtils.vibrateOnError();
            }
        return formattedDate;
    }

    /**
     * Reads the wear_enabled resource flag; any Throwable gives false.
     */
    public static boolean isWearEnabled() {
        boolean enabled = false;
        try
        {
            enabled = AppUtils.getBoolean2(R.bool.wear_enabled);
        }
        catch (Throwable e)
        {
            new StringBuilder("isWearEnabled exception -").append(e.toString());
            AppUtils.vibrateOnError();
        }
        return enabled;
    }

    /**
     * Compares the saved quick-balance guid with the demo-user guid resource to choose the
     * connector mode string used by the account calls.
     */
    public static String getMode() {

        String demoQBID = AppUtils.resolveStringId(R.string.demo_user_quick_balance_guid);
        String userId = AppPrefs.getString("qb_enabled_id", "");
        if (demoQBID.equals(userId))
        {
            return "DEMO_MODE";
        }
        else return "REGULAR_MODE";

    }

    /**
     * On success or error, the status goes once to the registered listener, which is then cleared
     * so a later result cannot reach it again. With no listener, the status is kept in
     * statusResult for a later reader.
     */
    private final class StatusCallback implements ResultCallback
    {

		public final void onError(ErrorType paramErrorType) {
			if (statusListener != null) {
                statusListener.onStatusResult(paramErrorType);
                statusListener = null;
            } else {
            	statusResult = new StatusResult();
                statusResult.status = paramErrorType;
            }
		}

		public final void onSuccess() {
			if (statusListener != null) {
                statusListener.onStatusResult(ErrorType.SUCCESS);
                statusListener = null;
            } else {
            	statusResult = new StatusResult();
                statusResult.status = ErrorType.SUCCESS;
            }
			
		}

	}

    /**
     * Same deliver-once-or-store rule as StatusCallback; an error carries null accounts both to
     * the listener and in the stored result.
     */
    private final class AccountsCallback implements ApigeeCallback
    {

        public final void onSuccess(ArrayList<WearBalance> accounts)
        {
            if (accountsListener != null) {
                accountsListener.onAccountsResult(ErrorType.SUCCESS, accounts);
                accountsListener = null;
            } else {
                accountsResult = new AccountsResult();
                accountsResult.accounts = accounts;
                accountsResult.status = ErrorType.SUCCESS;
            }
        }

        public final void onError(ErrorType errorType)
        {
            if (accountsListener != null) {
                accountsListener.onAccountsResult(errorType, null);
                accountsListener = null;
            } else {
                accountsResult = new AccountsResult();
                accountsResult.accounts = null;
                accountsResult.status = errorType;
            }

        }
    }

    /**
     * Listener for retrieved accounts
     */
    public interface AccountsListener
    {
        public void onAccountsResult(ErrorType statusCode, List<WearBalance> accounts);
    }
    
    public interface StatusListener
    {
        public void onStatusResult(ErrorType statusCode);
    }

    public interface ResultListener
    {
        public void onResult(int statusCode);
    }


    /**
     * A non-static inner holder with a private constructor, so only the manager's callbacks create
     * instances.
     */
    public final class AccountsResult
    {
        public ErrorType status;
        public List<WearBalance> accounts;

        private AccountsResult()
        {
        }
    }
	
	public final class StatusResult
    {
        public ErrorType status;

        private StatusResult()
        {
        }
    }
}
