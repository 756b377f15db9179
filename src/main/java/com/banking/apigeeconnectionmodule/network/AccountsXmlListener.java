/*
 * Handles the Volley result of an accounts request: the response string is decoded with
 * ResponseDecoder and parsed from XML into a DataMap. The DataMap holds a list of per-account
 * DataMaps and a timestamp. Volley calls either onResponse or onErrorResponse, and the outcome
 * goes to the BalanceCallback as onSuccess with that map or as onError with an ErrorType. HTTP
 * status codes are mapped to error types the same way as in the other listeners of this package.
 * parseAccounts is static and keeps no state between calls; only the accountsData field carries
 * the latest parse result.
 */
package com.banking.apigeeconnectionmodule.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.banking.apigeeconnectionmodule.client.ApigeeConnector.ErrorType;
import com.banking.apigeeconnectionmodule.client.BalanceCallback;
import com.banking.apigeeconnectionmodule.util.ResponseDecoder;

import com.google.android.gms.wearable.DataMap;

import di.com.commonmodule.util.ValueFormatter;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * AccountsXmlListener handles the Response of the accounts request. Upon success it will
 * parse all the accounts into a DataMap and pass it to the callback. It will also handle
 * the error status.
 */

public final class AccountsXmlListener implements Response.ErrorListener, Response.Listener {

    /**
     * Receives the parse result on success or the error type otherwise.
     */
    private BalanceCallback callback;
    /**
     * Only checked for null before the callback is used; it is never read otherwise.
     */
    private Context context;
    /**
     * Overwritten on each response, so it holds the result of the latest parse, possibly null.
     */
    private DataMap accountsData;

    public AccountsXmlListener(Context context, BalanceCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Handles the Response. It will retrieve all the accounts.
     */

    @Override
    public void onResponse(Object response) {
        if (response != null) {
            try {
                // Both casts need a String response; a ClassCastException or a decoding or parsing
                // failure is caught below and reported as NO_ACCOUNTS.
                String strResponse = (String) ResponseDecoder.decode((String) response);
                accountsData = parseAccounts(strResponse);
                if (context != null && callback != null) {
                	// An empty or null map means no account was kept, so that case is reported as
                	// NO_ACCOUNTS rather than as success.
                	if (accountsData != null && accountsData.size() > 0) { callback.onSuccess(accountsData); }
                    else callback.onError(ErrorType.NO_ACCOUNTS);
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
        if (context != null && callback != null && volleyError != null) {
            // A VolleyError without a network response carries no HTTP status, so it is reported
            // as a timeout.
            if (volleyError.networkResponse == null) callback.onError(ErrorType.TIMEOUT_ERROR);
            else {
                // For example, 500 gives DELAYED_RESPONSE, 401 gives FORBIDDEN_ACCESS, and an
                // unlisted code such as 404 or 503 gives GENERIC_ERROR.
                switch (volleyError.networkResponse.statusCode) {
                    case 0: case 500: callback.onError(ErrorType.DELAYED_RESPONSE); break;
                    case 400: callback.onError(ErrorType.SERVER_DOWN); break;
                    case 401: case 403: callback.onError(ErrorType.FORBIDDEN_ACCESS);break;
                    default: callback.onError(ErrorType.GENERIC_ERROR); break;
                }
            }
        } else { callback.onError(ErrorType.GENERIC_ERROR); }
    }

    /**
     * Builds a Data Map which will contain the Balance Accounts parsed from the response.
     * @param input The XML Formatted Response
     * @return Returns a Data Map which will contain Balance Accounts Information, or null
     *         if no accounts could be parsed.
     */

    private static DataMap parseAccounts(final String input) {
        // accounts is created at the accounts start tag, and account is created fresh at each
        // account start tag, so fields never carry over between accounts.
        DataMap accountsData = null; DataMap account = null;
        ArrayList<DataMap> accounts = null; boolean isEmptyAccounts = false;
        String accctId = null,tempText="";
        try {
            final XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so a prefixed tag such as
            // ns:account still matches.
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(input));
            int eventType = parser.getEventType(); String currentTag = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        // currentTag is cleared at END_TAG, so whitespace between elements is not
                        // taken as text of the last opened element.
                        currentTag = parser.getName();
                        if (parser.getName().equalsIgnoreCase("accounts")){ accounts = new ArrayList<DataMap>(); }
                        if (parser.getName().equalsIgnoreCase("account")) { account = new DataMap(); }
                        break;
                    case XmlPullParser.END_TAG:
                        // DataMap.getBoolean returns false for a missing key, so an account
                        // without a quickBalanceEnabled element is dropped along with those set to
                        // false.
                        if (parser.getName().equalsIgnoreCase("account") && (account.getBoolean("quickBalanceEnabled")==true)) { accounts.add(account); }
                        // A null account here means no account element was opened, as in an
                        // accounts element with no children; that marks the result as empty.
                        if (parser.getName().equalsIgnoreCase("accounts") && account == null) { isEmptyAccounts = true; accounts = null; }
                        currentTag = null; break;
                    // Text is stored under the key of the element it sits in; an element outside
                    // the known set adds no field.
                    case XmlPullParser.TEXT:
                        parser.getText();
                        if ("id".equalsIgnoreCase(currentTag)) {
                            account.putString("id", parser.getText());
                            accctId=parser.getText();
                        }
                        if ("displayName".equalsIgnoreCase(currentTag)) { account.putString("displayName", parser.getText()); }
                        if ("accountNumber".equalsIgnoreCase(currentTag)) { account.putString("accountNumber", parser.getText()); }
						if ("currentBalance".equalsIgnoreCase(currentTag)) {
							account.putString("currentBalance", ValueFormatter.format(parser.getText()));
						}
                        if ("availableBalance".equalsIgnoreCase(currentTag)) {
                        	account.putString("availableBalance", ValueFormatter.format(parser.getText()));
                        }
                        if ("category".equalsIgnoreCase(currentTag)) { account.putString("category", ValueFormatter.format(parser.getText())); }
                        if ("nextPaymentAmount".equalsIgnoreCase(currentTag)) { account.putString("nextPaymentAmount", ValueFormatter.format(ValueFormatter.format(parser.getText()))); }
                        if ("nextPaymentDate".equalsIgnoreCase(currentTag)) { account.putString("nextPaymentDate", ValueFormatter.format(parser.getText())); }
                        if ("lastStatementBalance".equalsIgnoreCase(currentTag)) { account.putString("lastStatementBalance", ValueFormatter.format(ValueFormatter.format(parser.getText()))); }
                        // The raw text is stored unformatted, so callers receive it as given, such
                        // as "true" or "false".
                        if ("hidden".equalsIgnoreCase(currentTag)) {
							account.putString("hidden",parser.getText());
							if(currentTag.equalsIgnoreCase("true")){
								tempText.concat("(");
								tempText=tempText.concat(String.valueOf(accctId))+");";
							}else tempText=tempText.concat(String.valueOf(accctId))+";";
                        }else tempText=tempText.concat(String.valueOf(accctId))+ ";";
                        // Any text other than "false", in any case, counts as enabled; for example
                        // "TRUE" or "yes" both give true.
                        if ("quickBalanceEnabled".equalsIgnoreCase(currentTag)) { account.putBoolean("quickBalanceEnabled", !"false".equalsIgnoreCase(parser.getText())); }
                        break;
                }
                // needs to be after all the other `if` checks
                eventType = parser.next();
            }

            // For example, "<accounts></accounts>" sets isEmptyAccounts, so null is returned. If
            // the list exists but no account qualified, the map still gets the list and the
            // timestamp, which makes two entries, so onResponse calls onSuccess with an empty
            // list.
            if (isEmptyAccounts == false && accounts != null) {
                if (accounts != null) { accountsData = new DataMap(); accountsData.putDataMapArrayList("balanceDataMap", accounts);
                // Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff in the default
                // time zone.
                final Date cal = Calendar.getInstance().getTime(); final Timestamp currTs = new Timestamp(cal.getTime()); accountsData.putString("timeStamp", currTs.toString()); }
                new StringBuilder("Datamap List: ").append(accounts);
            }
        } catch (final XmlPullParserException e) { e.printStackTrace(); e.getMessage(); }
        catch(IOException e) { e.printStackTrace(); e.getMessage(); }
        catch(Exception e) { e.printStackTrace(); e.getMessage(); }
        // Null unless parsing reached the end of the document with accounts present; every
        // exception above is caught, so this method never throws.
        return accountsData;
    }
	}
