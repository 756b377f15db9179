/*
 * Turns the Volley result of a transaction list request into Transaction objects for a
 * TransactionListCallback. onResponse decodes the String body with ResponseDecoder and parses the
 * resulting XML with parseTransactions. It reports the list if it has at least one entry and
 * NO_TRANSACTIONS otherwise. onErrorResponse maps Volley failures to an ErrorType from the HTTP
 * status. The last parsed list stays in the transactions field and is overwritten by each
 * response.
 */
package com.banking.apigeeconnectionmodule.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.banking.apigeeconnectionmodule.client.ApigeeConnector;
import com.banking.apigeeconnectionmodule.client.TransactionListCallback;
import com.banking.apigeeconnectionmodule.util.ResponseDecoder;

import di.com.commonmodule.datacontainers.Transaction;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Transaction List Handler
 */
public final class TransactionListHandler implements Response.ErrorListener, Response.Listener{

    private Context context = null;
    private TransactionListCallback callback = null;
    /**
     * Null until the first response arrives; afterwards it holds the latest parse result, which
     * may itself be null.
     */
    private ArrayList<Transaction> transactions;

    /**
     * Constructor of the Transaction List Handler
     * @param context for the Transaction List Handler
     * @param callback for the Transaction List Handler
     */
    public TransactionListHandler(Context context, TransactionListCallback callback) {
        this.transactions = null;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Every exception inside the try is reported as NO_TRANSACTIONS, whether it comes from
     * decoding, casting or parsing. This includes one thrown by the callback's own
     * onTransactionListReceived, which then also gets an error call. A null response reports
     * GENERIC_ERROR.
     */
    @Override
    public final void onResponse(Object response) {
        if(response != null){
            Object respObj = null;
            try {
                // The decoded result must be a String; otherwise the cast on the next line throws
                // and the catch reports NO_TRANSACTIONS.
                respObj = ResponseDecoder.decode((String)response);
                transactions = parseTransactions((String)respObj);
                // A null list and an empty one (a <transactions> element holding no complete
                // <transaction>) both count as NO_TRANSACTIONS.
                if(transactions != null && transactions.size() > 0) {
                    callback.onTransactionListReceived(transactions);
                }else{
                    callback.onTransactionListError(ApigeeConnector.ErrorType.NO_TRANSACTIONS);
                }
            } catch (Exception e) {
                callback.onTransactionListError(ApigeeConnector.ErrorType.NO_TRANSACTIONS);
            }
        }else{
            callback.onTransactionListError(ApigeeConnector.ErrorType.GENERIC_ERROR);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        new StringBuilder("onErrorResponse..volleyError:").append(error);
        // Here 401 and 403 both map to FORBIDDEN_ACCESS, and status 0 is grouped with 500. For
        // example, a 404 reply lands in default as GENERIC_ERROR.
        if(context != null && callback != null && error != null){
             if(error.networkResponse == null) {
                 callback.onTransactionListError(ApigeeConnector.ErrorType.TIMEOUT_ERROR);
             }else {
                switch (error.networkResponse.statusCode) {
                    case 400: {
                        callback.onTransactionListError(ApigeeConnector.ErrorType.SERVER_DOWN);
                        break;
                    }

                    case 401:
                    case 403: {
                        callback.onTransactionListError(ApigeeConnector.ErrorType.FORBIDDEN_ACCESS);
                        break;
                    }

                    case 500:
                    case 0: {
                        callback.onTransactionListError(ApigeeConnector.ErrorType.DELAYED_RESPONSE);
                        break;
                    }

                    default: {
                        callback.onTransactionListError(ApigeeConnector.ErrorType.GENERIC_ERROR);
                    }
                }
            }
        }else{
            // Reached when context, callback or error is null.
            callback.onTransactionListError(ApigeeConnector.ErrorType.GENERIC_ERROR);
        }
    }

    /**
     * To parse the transaction xml response from server and to convert it to the transaction list
     * @param transactions Transaction list response from server
     * @return Transaction List
     */
    private static ArrayList<Transaction> parseTransactions(String transactions){
        // Parse errors are only printed, never rethrown. The method returns null if no
        // <transactions> tag was reached or parsing failed, and otherwise the parsed
        // transactions.
        Transaction transactionObj = null;
        // Stays null until a <transactions> start tag is seen. A <transaction> that closes before
        // one throws NullPointerException at the add below, which is caught, so the result is
        // null.
        ArrayList<Transaction> listTransactions = null;
        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so a prefixed tag such as
            // ns:amount still matches the names below.
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser myparser = xmlFactoryObject.newPullParser();
            myparser.setInput(new StringReader(transactions));
            String element = null;
            int event = myparser.getEventType();
            // Trace for <transactions><transaction><id>7</id></transaction></transactions>: the
            // two start tags create the list and the object, <id> sets element, the text 7 becomes
            // the id, </id> clears element, and </transaction> adds the object.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                         // element keeps the open start tag name until its end tag. Each TEXT event
                         // is stored under it, matched without regard to case.
                         element = myparser.getName();
                        if (myparser.getName().equalsIgnoreCase("transactions")) {
                            listTransactions = new ArrayList<Transaction>();
                        } else if (myparser.getName().equalsIgnoreCase("transaction")) {
                            transactionObj = new Transaction();
                        }
                        break;

                    }

                    // Text under a field tag that appears before any <transaction> start has no
                    // object to fill. It throws NullPointerException, and the whole parse returns
                    // null.
                    case XmlPullParser.TEXT: {
                        String value = myparser.getText();
                        if ("id".equalsIgnoreCase(element)) {
                            transactionObj.setId(value);
                        } else if ("number".equalsIgnoreCase(element)) {
                            transactionObj.setAccountNumber(value);
                        } else if ("description".equalsIgnoreCase(element)) {
                            transactionObj.setDescription(value);
                        } else if ("transactionDate".equalsIgnoreCase(element)) {
                            transactionObj.setTransactionDate(value);
                        } else if ("effectiveDate".equalsIgnoreCase(element)) {
                            transactionObj.setEffectiveDate(value);
                        } else if ("amount".equalsIgnoreCase(element)) {
                            transactionObj.setAmount(value);
                        } else if ("type".equalsIgnoreCase(element)) {
                            transactionObj.setTransactionType(value);
                        } else if ("pending".equalsIgnoreCase(element)) {
                            transactionObj.setPending(value);
                        } else if ("credit".equalsIgnoreCase(element)) {
                            transactionObj.setCredit(value);
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        // transactionObj is not cleared after it is added, but each <transaction>
                        // start makes a new one, so list entries are separate objects.
                        if (transactionObj != null && myparser.getName().equalsIgnoreCase("transaction")) {
                            new StringBuilder("transaction details:").append(transactionObj.toString());
                            listTransactions.add(transactionObj);
                        }
                        // Clearing element here makes whitespace text between tags match no name,
                        // so it is ignored.
                        element = null;
                        break;
                    }

                    default:
                        break;
                }

                event = myparser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            e.getMessage();
            // On any failure, a partly built list is discarded rather than returned.
            listTransactions = null;
        } catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
            listTransactions = null;
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            listTransactions = null;
        }
        return listTransactions;
    }

}
