/*
 * Turns the Volley result of a transaction request into a DataMap for a TransactionCallback.
 * onResponse decodes the String body with ResponseDecoder and hands the XML to
 * parseTransactionMap. That method builds one DataMap of string fields per <transaction> and wraps
 * them, with a creation time stamp, in an outer DataMap. onErrorResponse maps Volley failures to
 * an ErrorType from the HTTP status. The outer map from the latest response stays in the
 * transactionMap field.
 */
package com.banking.apigeeconnectionmodule.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.banking.apigeeconnectionmodule.client.ApigeeConnector;
import com.banking.apigeeconnectionmodule.client.TransactionCallback;
import com.banking.apigeeconnectionmodule.util.ResponseDecoder;
import com.google.android.gms.wearable.DataMap;

import di.com.commonmodule.datacontainers.Transaction;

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
 * Transaction Map Handler
 */
public final class TransactionMapHandler implements Response.ErrorListener, Response.Listener{

    private Context context = null;
    private TransactionCallback callback = null;
    /**
     * Overwritten by every successful decode and parse; it holds the outer map with the
     * "TransactionMap" list and "timeStamp" string.
     */
    private DataMap transactionMap = null;

    /**
     * Constructor of the Transaction Map Handler
     * @param context for the Transaction Map Handler
     * @param callback for the Transaction Map Handler
     */
    public TransactionMapHandler(Context context, TransactionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * An empty but non-null list counts as success, so a <transactions> element with no
     * transactions reaches onTransactionReceived. Any exception in the try is reported as
     * NO_TRANSACTIONS, including one thrown by the callback itself. A null response gives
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
                transactionMap = parseTransactionMap((String)respObj);
                // parseTransactionMap never returns null, so the check on its transaction list is
                // what separates success from NO_TRANSACTIONS.
                ArrayList<DataMap> parsedList = transactionMap.getDataMapArrayList("TransactionMap");
                if(parsedList != null) {
                    callback.onTransactionReceived(transactionMap);
                }else{
                    callback.onTransactionError(ApigeeConnector.ErrorType.NO_TRANSACTIONS);
                }
            } catch (Exception e) {
                callback.onTransactionError(ApigeeConnector.ErrorType.NO_TRANSACTIONS);
            }
        }else{
            callback.onTransactionError(ApigeeConnector.ErrorType.GENERIC_ERROR);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        new StringBuilder("onErrorResponse..volleyError:").append(error);
        // 401 and 403 share FORBIDDEN_ACCESS, and status 0 is grouped with 500 as
        // DELAYED_RESPONSE. For example, a 404 reply falls to default as GENERIC_ERROR.
        if(context != null && callback != null && error != null){
             if(error.networkResponse == null) {
                 callback.onTransactionError(ApigeeConnector.ErrorType.TIMEOUT_ERROR);
             }else {
                switch (error.networkResponse.statusCode) {
                    case 400: {
                        callback.onTransactionError(ApigeeConnector.ErrorType.SERVER_DOWN);
                        break;
                    }

                    case 401:
                    case 403: {
                        callback.onTransactionError(ApigeeConnector.ErrorType.FORBIDDEN_ACCESS);
                        break;
                    }

                    case 500:
                    case 0: {
                        callback.onTransactionError(ApigeeConnector.ErrorType.DELAYED_RESPONSE);
                        break;
                    }

                    default: {
                        callback.onTransactionError(ApigeeConnector.ErrorType.GENERIC_ERROR);
                    }
                }
            }
        }else{
            // Reached when context, callback or error is null.
            callback.onTransactionError(ApigeeConnector.ErrorType.GENERIC_ERROR);
        }
    }

    /**
     * To parse the transaction xml response from server and to convert it to the generic map structure
     * @param transactions Transaction xml response from server
     * @return Map of the parsed transactions and a timestamp
     */
    private static DataMap parseTransactionMap(String transactions){
        // Parse errors are only printed, never rethrown. The result always carries
        // "TransactionMap" and "timeStamp". The list is null if no <transactions> tag was reached
        // or parsing failed, and otherwise holds all parsed transactions.
        Transaction transactionObj = null;
        // Stays null until a <transactions> start tag is seen. A <transaction> closing before one
        // throws NullPointerException at the add below, which is caught, so the list ends up null.
        ArrayList<DataMap> transactionsBundle = null;
        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so a prefixed tag such as
            // ns:amount still matches the names below.
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser myparser = xmlFactoryObject.newPullParser();
            myparser.setInput(new StringReader(transactions));
            String element = null;
            int event = myparser.getEventType();
            // Trace for
            // <transactions><transaction><amount>5</amount></transaction></transactions>: the
            // start tags create the list and the object, <amount> sets element, the text 5 sets
            // the amount, and </transaction> adds a DataMap with "amount" set to 5.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                         // element keeps the open start tag name until its end tag. Each TEXT event
                         // is stored under it, matched without regard to case.
                         element = myparser.getName();
                        if (myparser.getName().equalsIgnoreCase("transactions")) {
                            transactionsBundle = new ArrayList<DataMap>();
                        } else if (myparser.getName().equalsIgnoreCase("transaction")) {
                            transactionObj = new Transaction();
                        }
                        break;

                    }

                    // Text under a field tag seen before any <transaction> start has no object to
                    // fill. It throws NullPointerException, and the list becomes null.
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
                        // The object's fields are copied into a new DataMap under snake_case keys;
                        // for example, transactionDate text is stored as "transaction_date". The
                        // isPending and isCredit values are stored with putString, so they stay
                        // strings.
                        if (transactionObj != null && myparser.getName().equalsIgnoreCase("transaction")) {
                            new StringBuilder("transaction details:").append(transactionObj.toString());
                            DataMap bundle = new DataMap();
                            bundle.putString("id", transactionObj.getId());
                            bundle.putString("account_number", transactionObj.getAccountNumber());
                            bundle.putString("description", transactionObj.getDescription());
                            bundle.putString("transaction_date", transactionObj.getTransactionDate());
                            bundle.putString("effective_date", transactionObj.getEffectiveDate());
                            bundle.putString("amount", transactionObj.getAmount());
                            bundle.putString("transaction_type", transactionObj.getTransactionType());
                            bundle.putString("pending", transactionObj.isPending());
                            bundle.putString("credit", transactionObj.isCredit());
                            transactionsBundle.add(bundle);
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
            // On any failure, a partly built list is dropped, and the outer map below then carries
            // a null list.
            transactionsBundle = null;
        } catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
            transactionsBundle = null;
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            transactionsBundle = null;
        }
        // Built after the try, so an outer map is returned even when parsing failed.
        DataMap bundle = new DataMap();
        bundle.putDataMapArrayList("TransactionMap", transactionsBundle);
        // The stamp records when this parse ran, not when the server answered. Timestamp.toString
        // renders it as yyyy-mm-dd hh:mm:ss.fffffffff in the default time zone.
        Calendar instance = Calendar.getInstance();
        Date date = instance.getTime();
        Timestamp timestamp = new Timestamp(date.getTime());
        bundle.putString("timeStamp", timestamp.toString());
        return bundle;
    }

}
