package com.banking.apigeeconnectionmodule.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.banking.apigeeconnectionmodule.client.ApigeeCallback;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector.ErrorType;
import com.banking.apigeeconnectionmodule.util.ResponseDecoder;

import di.com.commonmodule.datacontainers.WearBalance;
import di.com.commonmodule.util.ValueFormatter;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * BalanceAccountsListener handles the Response of the balance accounts request. Upon success
 * it will parse all the accounts and pass them to the callback. It will also handle the error status.
 */

public final class BalanceAccountsListener implements Response.ErrorListener, Response.Listener {

    private ApigeeCallback callback;
    private Context context;
    /**
     * When true, every account is returned. When false, only accounts with quick balance enabled
     * are returned.
     */
    private final boolean includeAll;

    public BalanceAccountsListener(Context context, ApigeeCallback callback, final boolean includeAllAccts) {
        this.context = context; this.callback = callback;
        this.includeAll = includeAllAccts;
    }

    /**
     * Handles the Response. It will retrieve all the accounts.
     */

    @Override
    public void onResponse(Object response) {
        if (response != null) {
            try {
                String strResponse = (String) ResponseDecoder.decode((String) response);
                ArrayList<WearBalance> accountsInfo = parseBalanceAccounts(strResponse);
                if (context != null && callback != null) {
                    // An empty list is treated like a missing list and reported as NO_ACCOUNTS.
                    if (accountsInfo != null && accountsInfo.size() > 0) { callback.onSuccess(accountsInfo); }
                    else { callback.onError(ErrorType.NO_ACCOUNTS); }
                }
            } catch (Exception e) { callback.onError(ErrorType.NO_ACCOUNTS); }
        } else { callback.onError(ErrorType.GENERIC_ERROR); }
    }

    /**
     * Maps the Volley error to an error type and passes it to the callback.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        new StringBuilder("onErrorResponse..volleyError:").append(volleyError);
        // A null callback ends here without any report.
        if (callback == null) return;
        // A null context or error is reported as GENERIC_ERROR. An error with no network response,
        // as on a timeout, is reported as TIMEOUT_ERROR.
        if (context != null && volleyError != null) {
            if (volleyError.networkResponse == null) callback.onError(ErrorType.TIMEOUT_ERROR);
            else {
                switch (volleyError.networkResponse.statusCode) {
                    case 0:
                    case 500: callback.onError(ErrorType.DELAYED_RESPONSE); break;
                    case 400: callback.onError(ErrorType.SERVER_DOWN); break;
                    case 401:
                    case 403: callback.onError(ErrorType.FORBIDDEN_ACCESS); break;
                    default: callback.onError(ErrorType.GENERIC_ERROR); break;
                }
            }
        } else { callback.onError(ErrorType.GENERIC_ERROR); }
    }
	
	/* Parses the accounts XML; unless all accounts are included, only the accounts
	 * with quick balance enabled are kept.
	 */
	private ArrayList<WearBalance> parseBalanceAccounts(final String input) {
		ArrayList<WearBalance> accountList  = null;
		// Null or empty input returns null without parsing.
		if (input != null && input.length() > 0) {
			new StringBuilder("getBalanceAccounts length:").append(input.length());
			try {

				WearBalance account = null;
				final XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
				parserFactory.setNamespaceAware(true);
				XmlPullParser parser = parserFactory.newPullParser();
				parser.setInput(new StringReader(input));
				int eventType = parser.getEventType(); String currentTag = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT: break;
						case XmlPullParser.START_TAG:
							currentTag = parser.getName();
							// Each start tag opens either the list or an account. A second
							// accounts element discards the list built so far.
							if (parser.getName().equalsIgnoreCase("accounts")) { accountList = new ArrayList<WearBalance>(); }
							else if (parser.getName().equalsIgnoreCase("account")) { account = new WearBalance(); }
							break;
						case XmlPullParser.END_TAG:
							if (parser.getName().equalsIgnoreCase("account")) {
								// An account is kept only after the accounts list exists.
								// includeAll bypasses the quick balance filter.
								if(accountList != null && account != null && ( includeAll || account.isQuickBalanceEnabled() )) { accountList.add(account); }
							} else if (parser.getName().equalsIgnoreCase("accounts") && account == null) { accountList = null; }
							currentTag = null; break;
						case XmlPullParser.TEXT:
							// Text outside an account is ignored. currentTag is reset at END_TAG,
							// so whitespace between elements is not taken as a field's text.
							if(account != null) {
								if ("id".equalsIgnoreCase(currentTag)) { account.setId(parser.getText()); }
								else if ("displayName".equalsIgnoreCase(currentTag)) { account.setDisplayName(parser.getText()); }
								else if ("accountNumber".equalsIgnoreCase(currentTag)) { account.setAccountNumber(parser.getText()); }
								else if ("currentBalance".equalsIgnoreCase(currentTag)) { account.setCurrentBalance(ValueFormatter.format(parser.getText())); }
								else if ("availableBalance".equalsIgnoreCase(currentTag)) { account.setAvailableBalance(ValueFormatter.format(parser.getText())); }
                                else if ("accountType".equalsIgnoreCase(currentTag)) { account.setAccountType(parser.getText()); }
                                else if ("category".equalsIgnoreCase(currentTag)) { account.setCategory(ValueFormatter.format(parser.getText())); }
								else if ("nextPaymentAmount".equalsIgnoreCase(currentTag)) { account.setNextPaymentAmount(ValueFormatter.format(ValueFormatter.format(parser.getText()))); }
								else if ("nextPaymentDate".equalsIgnoreCase(currentTag)) { account.setNextPaymentDate(ValueFormatter.format(parser.getText())); }
								else if ("lastStatementBalance".equalsIgnoreCase(currentTag)) { account.setLastStatementBalance(ValueFormatter.format(ValueFormatter.format(parser.getText()))); }
								else if ("hidden".equalsIgnoreCase(currentTag)) { account.setHidden(parser.getText()); }
								else if ("quickBalanceEnabled".equalsIgnoreCase(currentTag)) { account.setQuickBalanceEnabled(!("false".equalsIgnoreCase(parser.getText()))); }
							}
							break;
					}
					// needs to be after all the other `if` checks
					eventType = parser.next();
				}

                new StringBuilder("Datamap List: ").append(accountList);
			} catch (Exception e) { e.getMessage(); accountList = null; }
		}
        // If parsing throws partway, the accounts added so far are discarded and null is returned,
        // so no partial list reaches the callback.
        return accountList;
    }
}
