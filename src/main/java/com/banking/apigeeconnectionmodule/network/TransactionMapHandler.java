package com.banking.apigeeconnectionmodule.network;

import android.content.Context;

import com.android.volley.n;
import com.android.volley.s;

import com.banking.apigeeconnectionmodule.connector.ApigeeConnector;
import com.banking.apigeeconnectionmodule.connector.TransactionCallback;
import com.banking.apigeeconnectionmodule.util.ResponseDecoder2;
import com.google.android.gms.wearable.g;

import di.com.commonmodule.model.TransactionItem;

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
public final class TransactionMapHandler implements n.a_2, n.b_2{

    /**
     * context is only checked for null in the error path; a null context turns any error into
     * GENERIC_ERROR.
     */
    private Context context = null;
    private TransactionCallback callback = null;
    /**
     * Holds the last parsed result; each new response overwrites it.
     */
    private g transactionMap = null;

    /**
     * Constructor of the Transaction Map Handler
     * @param context for the Transaction Map Handler
     * @param callback for the Transaction Map Handler
     */
    public TransactionMapHandler(Context context, TransactionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void a(Object response) {
        if(response != null){
            Object respObj = null;
            try {
                // Decoding runs before parsing, and its result is cast to String for the parser.
                // Any exception from decoding, parsing or the callbacks below is reported as
                // NO_TRANSACTIONS, so onTransactionError can follow onTransactionReceived if the
                // receiver throws.
                respObj = ResponseDecoder2.decode((String)response);
                transactionMap = parseTransactionMap((String)respObj);
                // parseTransactionMap never returns null, so the size check on transactionMap.a is
                // what separates success from NO_TRANSACTIONS.
                if(transactionMap != null && transactionMap.a.size() > 0) {
                    callback.onTransactionReceived(transactionMap);
                }else{
                    callback.onTransactionError(ApigeeConnector.ErrorType.NO_TRANSACTIONS);
                }
            } catch (Exception e) {
                callback.onTransactionError(ApigeeConnector.ErrorType.NO_TRANSACTIONS);
            }
        }else{
            // A null response is GENERIC_ERROR, while an unreadable body is NO_TRANSACTIONS.
            callback.onTransactionError(ApigeeConnector.ErrorType.GENERIC_ERROR);
        }
    }

    @Override
    public final void a(s error) {
        new StringBuilder("onErrorResponse..volleyError:").append(error);
        if(context != null && callback != null && error != null){
             // A missing error.a is reported as a timeout.
             if(error.a == null) {
                 callback.onTransactionError(ApigeeConnector.ErrorType.TIMEOUT_ERROR);
             }else {
                // Unlike the access token handler, 401 and 403 both map to FORBIDDEN_ACCESS here;
                // 500 and 0 share DELAYED_RESPONSE.
                switch (error.a.a) {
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
            callback.onTransactionError(ApigeeConnector.ErrorType.GENERIC_ERROR);
        }
    }

    /**
     * To parse the transaction xml response from server and to convert it to the generic map structure
     * @param transactions Transaction xml response from server
     * @return Map of the parsed transactions and a timestamp
     */
    private static g parseTransactionMap(String transactions){
        // Parse errors are only printed, never rethrown. The result always carries
        // "TransactionMap" and "timeStamp". The list is null if no <transactions> tag was reached,
        // and otherwise holds the transactions closed before any failure.
        TransactionItem transactionObj = null;
        ArrayList<g> transactionsBundle = null;
        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns the local name, so prefixed tags still
            // match the names below.
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser myparser = xmlFactoryObject.newPullParser();
            myparser.setInput(new StringReader(transactions));
            String element = null;
            int event = myparser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                         // element keeps the most recent start tag name. Each TEXT event is stored
                         // under it, matched without regard to case.
                         element = myparser.getName();
                        if (myparser.getName().equalsIgnoreCase("transactions")) {
                            // A repeated <transactions> tag starts a new list and drops the items
                            // collected before it.
                            transactionsBundle = new ArrayList<g>();
                        } else if (myparser.getName().equalsIgnoreCase("transaction")) {
                            // A fresh item for each <transaction> keeps a field that is absent
                            // from one transaction from carrying over from the previous one.
                            transactionObj = new TransactionItem();
                        }
                        break;

                    }

                    case XmlPullParser.TEXT: {
                        String value = myparser.getText();
                        if ("id".equalsIgnoreCase(element)) {
                            transactionObj.id = value;
                        } else if ("number".equalsIgnoreCase(element)) {
                            transactionObj.accountNumber = value;
                        } else if ("description".equalsIgnoreCase(element)) {
                            transactionObj.description = value;
                        } else if ("transactionDate".equalsIgnoreCase(element)) {
                            transactionObj.transactionDate = value;
                        } else if ("effectiveDate".equalsIgnoreCase(element)) {
                            transactionObj.effectiveDate = value;
                        } else if ("amount".equalsIgnoreCase(element)) {
                            transactionObj.amount = value;
                        } else if ("type".equalsIgnoreCase(element)) {
                            transactionObj.type = value;
                        } else if ("pending".equalsIgnoreCase(element)) {
                            transactionObj.pending = value;
                        } else if ("credit".equalsIgnoreCase(element)) {
                            transactionObj.credit = value;
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        if (transactionObj != null && myparser.getName().equalsIgnoreCase("transaction")) {
                            new StringBuilder("transaction details:").append(transactionObj.toString());
                            // Bundle keys differ from the XML tags: number becomes account_number,
                            // type becomes transaction_type, and the camelCase dates become
                            // snake_case.
                            g bundle = new g();
                            bundle.a("id", transactionObj.id);
                            bundle.a("account_number", transactionObj.accountNumber);
                            bundle.a("description", transactionObj.description);
                            bundle.a("transaction_date", transactionObj.transactionDate);
                            bundle.a("effective_date", transactionObj.effectiveDate);
                            bundle.a("amount", transactionObj.amount);
                            bundle.a("transaction_type", transactionObj.type);
                            bundle.a("pending", transactionObj.pending);
                            bundle.a("credit", transactionObj.credit);
                            transactionsBundle.add(bundle);
                        }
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
        } catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        g bundle = new g();
        bundle.a("TransactionMap", transactionsBundle);
        Calendar instance = Calendar.getInstance();
        Date date = instance.getTime();
        // toString gives yyyy-mm-dd hh:mm:ss.fffffffff in the device's default time zone.
        Timestamp timestamp = new Timestamp(date.getTime());
        bundle.a("timeStamp", timestamp.toString());
        return bundle;
    }

}
