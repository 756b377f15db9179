/*
 * Opens a configured navigation link in SSOBrowserActivity with signed SSO headers.
 * openNavigationLink finds the link by id in NavigationConfiguration, gathers the session guid,
 * the link URI, its label, an HMAC-SHA1 signature and the user agent, and checks them. It then
 * builds the request headers and starts the activity as a new task. Signing or user-agent failures
 * turn into empty strings: an empty signature stops the launch, while an empty user agent does
 * not.
 */
package com.banking.utils;

import android.content.Context;
import android.content.Intent;

import com.banking.R;
import com.banking.activities.SSOBrowserActivity;
import com.banking.config.ConfigProvider;
import com.banking.crypto.HmacSigner;
import com.banking.crypto.SignatureMethod;
import com.banking.session.AppSession;
import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.ConfigStore;
import com.banking.model.JSON.navigation.NavigationConfiguration;
import com.banking.model.JSON.navigation.NavigationLink;
import com.banking.model.JSON.navigation.NavigationSection;
import com.di.mobilesdk.exception.MobileSdkException;

import java.util.HashMap;
import java.util.Map;

/**
 * SSO Navigation Utility
 */
public final class SsoNavigationUtil
{
    /**
     * Opens the navigation link with the given id in the SSO browser.
     *
     * @param navigationItem the SSO navigation item tag
     * @param context        the caller's context
     */
    public static void openNavigationLink(String navigationItem, Context context)
    {
        NavigationLink linkConfiguration = getNavLinkConfiguration(navigationItem);
        // An unknown id returns quietly, with no error shown.
        if (linkConfiguration == null)
        {
            return;
        }

        String guid = getGuid();
        String url = getUrl(linkConfiguration);
        String title = getWebViewTitle(linkConfiguration);
        String ssoSignature = getSsoAuthorization();
        String userAgent = getUserAgent();

        // Only launch when all required values are present
        if (isDataIsValid(guid, url, title, ssoSignature))
        {
            Map<String, String> header = createHeaders(guid, ssoSignature, userAgent);
            prepareAndLaunchBrowserScreen(context, url, title, header);
        }
    }

    /**
     * Ids match without regard to case (deep links arrive lower-cased); a null id matches none. The
     * break leaves only the inner loop, so a later section with the same id replaces an earlier
     * match: the last match wins.
     */
    private static NavigationLink getNavLinkConfiguration(String navigationItem)
    {
        NavigationConfiguration navigationConfiguration = ConfigProvider.get(NavigationConfiguration.class);
        NavigationLink linkConfiguration = null;
        for (NavigationSection section : navigationConfiguration.getNavigationSections())
        {
            for (NavigationLink item : section.getLinks())
            {
                if (item.getId().equalsIgnoreCase(navigationItem))
                {
                    linkConfiguration = item;
                    break;
                }
            }
        }
        return linkConfiguration;
    }

    private static String getUserAgent()
    {
        String userAgent;
        try
        {
            // A failure gives an empty user agent; validation ignores this value, so the browser
            // still opens with an empty user-agent header.
            userAgent = AppUtils.buildUserAgent(AgentTypes.AgentType.MOBILE);
        }
        catch (MobileSdkException e)
        {
            new StringBuilder("Exception on getUser Agent").append(e.getMessage());
            userAgent = "";
            AppUtils.vibrateOnError();
        }
        return userAgent;
    }

    /**
     * Signs the SSO URL built from the fiid and the current session guid, using the consumer key
     * and secret and the session's OAuth token pair. Any exception gives "", which the validity
     * check then rejects.
     */
    private static String getSsoAuthorization()
    {
        ConfigStore configStore = ConfigLoader.load(AppContext.getContext());
        String ssoAuthorization;
        try
        {
            // Authenticate
            ssoAuthorization = HmacSigner.sign(SignatureMethod.HMAC_SHA_1,
                    configStore.getValue("ConsumerKey"),
                    configStore.getValue("ConsumerSecret"),
                    AppSession.getInstance().oauthToken,
                    AppSession.getInstance().oauthTokenSecret,
                    AppUtils.getString2(R.string.sso_signature_url, new Object[]{
                            AppUtils.resolveStringId(R.string.fiid),
                            AppSession.getInstance().guid}), 0);
        }
        catch (Exception e1)
        {
            new StringBuilder("Error getting authorization string for SSO: ").append(e1.getMessage());
            ssoAuthorization = "";
            AppUtils.vibrateOnError();
        }
        return ssoAuthorization;
    }

    /**
     * A link without a label gets an empty title, which then fails the isBlank check in
     * isDataIsValid, so such a link never opens.
     */
    private static String getWebViewTitle(final NavigationLink order)
    {
        String webViewTitle = "";
        if (null != order.getLabel())
        {
            webViewTitle = order.getLabel().getString();
        }
        return webViewTitle;
    }

    private static String getUrl(NavigationLink linkConfiguration)
    {
        return linkConfiguration.getUri().toString();
    }

    /**
     * The guid is only checked for null, while the URL, title and signature must each be
     * non-blank; the user agent is not checked.
     */
    private static boolean isDataIsValid(String guid, String url, String title, String ssoSignature)
    {
        return guid != null && !AppUtils.isBlank(url) && !AppUtils.isBlank(title) && !AppUtils.isBlank(ssoSignature);
    }

    private static void prepareAndLaunchBrowserScreen(Context context, String url, String title, Map<String, String> header)
    {
        Intent intent = new Intent(context, SSOBrowserActivity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_SSO_REQUEST_URL", url);
        intent.putExtra("KEY_SSO_WEBVIEW_TITLE", title);
        // The cast holds because createHeaders always builds a HashMap, which as a Serializable
        // can be passed as an intent extra.
        intent.putExtra("KEY_SSO_REQUEST_HEADER", (HashMap<String, String>) header);
        context.startActivity(intent);
    }

    private static String getGuid()
    {
        return AppSession.getInstance().guid;
    }

    private static Map<String, String> createHeaders(String guid, String ssoSignature, String userAgent)
    {
        Map<String, String> header = new HashMap<String, String>();
        header.put("Connection", "Keep-Alive");
        header.put("guid", guid);
        header.put("diid", AppUtils.resolveStringId(R.string.fiid));
        header.put("intuit_offeringid", AppUtils.resolveStringId(R.string.intuit_offeringid_val));
        // Each launch gets a new transaction id, while the session id ties the request to the
        // current AppSession.
        header.put("intuit_tid", AppUtils.generateUuid());
        header.put("Content-Type", "text/plain");
        header.put("Authorization", ssoSignature);
        header.put("user-agent", userAgent);
        header.put("intuit_sessionId", AppSession.getInstance().sessionId);
        return header;
    }
}
