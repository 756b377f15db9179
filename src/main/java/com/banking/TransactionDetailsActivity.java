/*
 * Shows up to five recent transactions for one account on a watch screen, using data fetched from
 * the paired phone. onCreate reads the account from the launch intent. onResume then passes that
 * intent to updateState, which sends a "/getTransaction" request through
 * SendWearMessageIntentService and arms a 30-second timeout on CardUpdateHandler. Connect,
 * permission, disconnect and transaction-update broadcasts reach updateState through
 * PeerDisconnectReceiver. A transaction update is parsed off the main thread by
 * WearableConnectionTransactionAsyncTask, whose result drives updateDisplay. A static
 * mCurrentState, read and written under lock, decides which broadcasts start new requests; the
 * handler also hides the spinner on timeout and finishes the activity 10 seconds after onStop.
 */
package com.banking;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.CardFrame;
import android.support.wearable.view.CardScrollView;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

import di.com.commonmodule.commonutils.CommonUtil;
import di.com.commonmodule.commonutils.DateTimeUtils;
import di.com.commonmodule.commonutils.WearPluginUtils;
import di.com.commonmodule.datacontainers.Transaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Switches visibility among three areas: the spinner mWaitingProgress, the transaction card
 * mCardScrollView and the error card. updateState, handleIntent, the parse task and the handler
 * each choose which of these to show.
 */
public class TransactionDetailsActivity extends Activity {

    /**
     * Tag used by every log call in this class and its nested classes.
     */
    private static String TAG = "DIBTransDetailsActivity";
    /**
     * Static, so the account of the most recent launch is visible to every instance and to the
     * layout listener; each onCreate overwrites these from the intent extras.
     */
    private static String mAccountId = null;
    private static String mAccountName = null;
    private static String mAccountNumber = null;

    /**
     * Latest parse task; each accepted transaction update creates a new one and replaces this
     * reference without cancelling the previous task.
     */
    private WearableConnectionTransactionAsyncTask mAccountTask;

    private static GoogleApiClient mApiClient = null;

    /**
     * Timeout in milliseconds (30 s) after a "/getTransaction" request, before
     * REMOVE_WAITING_DIALOG hides the spinner and shows the disconnected card if no transactions
     * are on screen.
     */
    private static final int DELAYED_COUNTER = 30000;
    /**
     * Delay in milliseconds (10 s) between onStop and the FINISH_ACTIVITY message; onResume
     * cancels it, so returning within that window keeps the activity.
     */
    private static final int FINISH_ACTIVITY_COUNTER = 10000;
    /**
     * Values stored in mCurrentState. FETCH and SHOWTRANSACTIONS block repeat requests from the
     * connect and permission paths. SHOWTRANSACTIONS alone also blocks re-parsing of updates and
     * stops the timeout from replacing the screen.
     */
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_DISABLED = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_SHOWTRANSACTIONS = 4;
    private static final int STATE_NO_TRANSACTIONS = 5;
    private static final int STATE_FETCH_TRANSACTION = 6;

    /**
     * Handler message codes, distinct from each other so handleMessage can branch on msg.what.
     */
    private static final int UPDATE_SCREEN_MESSAGE = 10001;
    private static final int REMOVE_WAITING_DIALOG = 20001;
    private static final int FINISH_ACTIVITY = 30001;

    /**
     * Static, so the value carries over from one instance to the next; a new instance starts in
     * whatever state the last one left until updateState changes it. Accessed only through
     * getCurrentState and setCurrentState.
     */
    static private int mCurrentState = STATE_DISCONNECTED;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while the
     * activity is in the foreground.
     */
    private PeerDisconnectReceiver mReceiver;
    private IntentFilter mIntentFilter = null;

    /**
     * Transactions currently shown; onPostExecute replaces the whole list, and updateDisplay draws
     * only indices 0 to 4.
     */
    private ArrayList<Transaction> mTransactionArrayList;

    /**
     * Container of the transaction rows; made visible only when at least one transaction was
     * parsed.
     */
    private FrameLayout mCardScrollView = null;

    /**
     * Error card views. The account name and number are filled once on inflation, while
     * mErrorCardText changes for each error, no-transactions or timeout case.
     */
    private CardScrollView mErrorCardScrollView = null;
    private CardFrame mErrorCardFrame = null;
    private TextView mErrorCardAccountName = null;
    private TextView mErrorCardAccountNumber = null;
    private TextView mErrorCardText = null;


    /**
     * Row containers for transactions 1 to 5; updateDisplay hides all of them, then shows one per
     * transaction.
     */
    private LinearLayout mCardTransView1 = null;
    private LinearLayout mCardTransView2 = null;
    private LinearLayout mCardTransView3 = null;
    private LinearLayout mCardTransView4 = null;
    private LinearLayout mCardTransView5 = null;

    /**
     * Row text views, looked up again on every updateDisplay call rather than in the inflation
     * listener.
     */
    private TextView mTransTitle1 = null;
    private TextView mTransLocation1 = null;
    private TextView mTransAmount1 = null;

    private TextView mTransTitle2 = null;
    private TextView mTransLocation2 = null;
    private TextView mTransAmount2 = null;

    private TextView mTransTitle3 = null;
    private TextView mTransLocation3 = null;
    private TextView mTransAmount3 = null;

    private TextView mTransTitle4 = null;
    private TextView mTransLocation4 = null;
    private TextView mTransAmount4 = null;

    private TextView mTransTitle5 = null;
    private TextView mTransLocation5 = null;
    private TextView mTransAmount5 = null;

    /**
     * Loading panel shown while a request or parse is in progress.
     */
    private LinearLayout mWaitingProgress = null;

    /**
     * Monitor for mCurrentState only; it is separate from the activity monitor that the
     * synchronized updateState and handleIntent use.
     */
    private final Object lock = new Object();

    /**
     * Handler for the timeout, finish and screen-update messages; it is created in onCreate,
     * before onResume first uses it.
     */
    private CardUpdateHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        // The view fields stay null until the stub inflates its layout and calls this listener, so
        // any code that touches them must run after inflation.
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mWaitingProgress = (LinearLayout) stub.findViewById(R.id.loadingPanel);
                mCardScrollView = (FrameLayout) stub.findViewById(R.id.card_scroll_view);
                mErrorCardScrollView = (CardScrollView) stub.findViewById(R.id.error_card_scroll_view);
                mErrorCardFrame = (CardFrame) stub.findViewById(R.id.error_card_frame);
                mErrorCardAccountName = (TextView) stub.findViewById(R.id.error_card_account_name);
                mErrorCardAccountNumber = (TextView) stub.findViewById(R.id.error_card_account_number);
                mErrorCardText = (TextView) stub.findViewById(R.id.error_card_text);

                mCardTransView1 = (LinearLayout) stub.findViewById(R.id.transaction_1);
                mCardTransView2 = (LinearLayout) stub.findViewById(R.id.transaction_2);
                mCardTransView3 = (LinearLayout) stub.findViewById(R.id.transaction_3);
                mCardTransView4 = (LinearLayout) stub.findViewById(R.id.transaction_4);
                mCardTransView5 = (LinearLayout) stub.findViewById(R.id.transaction_5);

                // Reads the static account fields when the listener fires, not when it is
                // registered.
                mErrorCardAccountName.setText(mAccountName);
                mErrorCardAccountNumber.setText(mAccountNumber);


            }
        });
        // Created before any broadcast can arrive, because the receiver is registered only in
        // onResume.
        mTransactionArrayList = new ArrayList<Transaction>();

        mReceiver = new PeerDisconnectReceiver();
        // One filter covers all four actions; updateState tells them apart by getAction.
        mIntentFilter = new IntentFilter("com.banking.PEER_CONNECT");
        mIntentFilter.addAction("com.banking.PEER_UPDATE_PERMISSION");
        mIntentFilter.addAction("com.banking.PEER_DISCONNECT");
        mIntentFilter.addAction("com.banking.PEER_GET_TRANSACTION_UPDATE");

        mHandler = new CardUpdateHandler(this);
        // Any of these extras may be null. A null account id skips the initial request in
        // updateState, but the state still becomes STATE_FETCH_TRANSACTION.
        mAccountId = getIntent().getStringExtra("accountId");
        mAccountName = getIntent().getStringExtra("accountName");
        mAccountNumber = getIntent().getStringExtra("accountNumber");
        Log.d(TAG, "AccountID received in TransactionDetailsActivity : " + mAccountId);
    }

    /**
     * Hands the message to SendWearMessageIntentService as extras: a type code of 1001, the path
     * and the payload. No reply comes back through this call; the answer arrives later as a
     * broadcast.
     */
    private void sendMessage(String path, String data) {
        Intent intent = new Intent(getApplicationContext(), SendWearMessageIntentService.class);
        intent.putExtra("message_type", 1001);
        intent.putExtra("message_path", path);
        intent.putExtra("message_data", data);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // When the launch intent has no action, each resume sends a fresh request. This call runs
        // before the receiver is registered, so broadcasts sent before registerReceiver below are
        // not received.
        updateState(getIntent());
        // The overload taking a flag exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out while this app's own still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mIntentFilter);
        }
        // Cancels the finish queued by onStop, so coming back within 10 s keeps the activity
        // alive.
        mHandler.removeMessages(FINISH_ACTIVITY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; broadcasts sent while paused are not queued for
        // later.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes the activity 10 s after it stops being visible, unless onResume or onDestroy
        // removes the message first.
        mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, FINISH_ACTIVITY_COUNTER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending finish so the handler does not call finish on an activity already
        // destroyed.
        mHandler.removeMessages(FINISH_ACTIVITY);
    }

    private void setCurrentState(int state) {
        synchronized (lock) {
            mCurrentState = state;
        }
    }

    /**
     * Logs each read; updateState checks the state several times per broadcast, so the log shows
     * every check.
     */
    private int getCurrentState() {
        synchronized (lock) {
            Log.d(TAG, "getCurrentState..mCurrentState:"+mCurrentState);
            return mCurrentState;
        }
    }


    /**
     * date holds the header text of the last row that showed one, and a row's title is hidden when
     * it equals that text. It starts as "", so row 1 always shows a title. Example: pending,
     * pending, D1, D1, D2 gives the titles "Pending", hidden, D1, hidden, D2.
     */
    private void updateDisplay() {
        String date="";
        // Every row and titles 2 to 5 are reset first, because an earlier call may have hidden
        // them; title 1 is never hidden, so it needs no reset.
        mCardTransView1.setVisibility(View.GONE);
        mCardTransView2.setVisibility(View.GONE);
        mCardTransView3.setVisibility(View.GONE);
        mCardTransView4.setVisibility(View.GONE);
        mCardTransView5.setVisibility(View.GONE);
        findViewById(R.id.transaction_status_2).setVisibility(View.VISIBLE);
        findViewById(R.id.transaction_status_3).setVisibility(View.VISIBLE);
        findViewById(R.id.transaction_status_4).setVisibility(View.VISIBLE);
        findViewById(R.id.transaction_status_5).setVisibility(View.VISIBLE);

        // Items past index 4 match no branch, so at most five are drawn.
        for(int i=0; i< mTransactionArrayList.size(); i++){
            Transaction wearTransaction = mTransactionArrayList.get(i);
            // Header views are set again on each pass with the same values.
            TextView accName = (TextView) findViewById(R.id.transaction_account_name);
            accName.setText(mAccountName);
            TextView accNumber = (TextView) findViewById(R.id.transaction_account_number);
            accNumber.setText(mAccountNumber);
            if(i==0){
                mCardTransView1.setVisibility(View.VISIBLE);
                mTransTitle1 = (TextView) findViewById(R.id.transaction_status_1);
                mTransLocation1 = (TextView) findViewById(R.id.transaction_location_name_1);
                mTransAmount1 = (TextView) findViewById(R.id.transaction_account_current_wear_balance_1);
                // Flags arrive as strings and count as set only when they equal "true" ignoring
                // case; any other text, such as "false", counts as not set.
                if(wearTransaction.isPending().equalsIgnoreCase("true")){
                    mTransTitle1.setText("Pending");
                    date = "Pending";
                }else{
                    // The same input is formatted twice, once for the view and once for date.
                    mTransTitle1.setText(DateTimeUtils.datePRDisplayFormat(wearTransaction.getTransactionDate()));
                    date = DateTimeUtils.datePRDisplayFormat(wearTransaction.getTransactionDate());
                }
                mTransLocation1.setText(wearTransaction.getDescription());
                // Debits get a leading minus and black text; credits keep the plain formatted
                // amount in the primary amount colour.
                String amount = CommonUtil.convertFormatOfMoney(wearTransaction.getAmount());
                if (wearTransaction.isCredit().equalsIgnoreCase("true")) {
                    mTransAmount1.setText(amount);
                    mTransAmount1.setTextColor(getResources().getColor(R.color.account_amount_primary_text));
                } else {
                    mTransAmount1.setText("-"+amount);
                    mTransAmount1.setTextColor(getResources().getColor(R.color.black));
                }
            }else if(i==1){
                mCardTransView2.setVisibility(View.VISIBLE);
                mTransTitle2 = (TextView) findViewById(R.id.transaction_status_2);
                mTransLocation2 = (TextView) findViewById(R.id.transaction_location_name_2);
                mTransAmount2 = (TextView) findViewById(R.id.transaction_account_current_wear_balance_2);
                if(wearTransaction.isPending().equalsIgnoreCase("true")){
                    // Consecutive pending rows share one "Pending" header: the title is hidden
                    // when the previous header was also "Pending".
                    if(date.equalsIgnoreCase("Pending")){
                        mTransTitle2.setVisibility(View.GONE);
                    }else{
                        mTransTitle2.setText("Pending");
                        date = "Pending";
                    }
                }else{
                    String dateNow = DateTimeUtils.datePRDisplayFormat(wearTransaction.getTransactionDate());
                    // Compares the formatted strings, so rows are grouped only when their
                    // displayed date text matches.
                    if(date.equalsIgnoreCase(dateNow)){
                        mTransTitle2.setVisibility(View.GONE);
                    }else{
                        date = dateNow;
                        mTransTitle2.setText(dateNow);
                    }
                }
                mTransLocation2.setText(wearTransaction.getDescription());
                String amount = CommonUtil.convertFormatOfMoney(wearTransaction.getAmount());
                if (wearTransaction.isCredit().equalsIgnoreCase("true")) {
                    mTransAmount2.setText(amount);
                    mTransAmount2.setTextColor(getResources().getColor(R.color.account_amount_primary_text));
                } else {
                    mTransAmount2.setText("-"+amount);
                    mTransAmount2.setTextColor(getResources().getColor(R.color.black));
                }
            }else if(i==2){
                mCardTransView3.setVisibility(View.VISIBLE);
                mTransTitle3 = (TextView) findViewById(R.id.transaction_status_3);
                mTransLocation3 = (TextView) findViewById(R.id.transaction_location_name_3);
                mTransAmount3 = (TextView) findViewById(R.id.transaction_account_current_wear_balance_3);
                if(wearTransaction.isPending().equalsIgnoreCase("true")){
                    if(date.equalsIgnoreCase("Pending")){
                        mTransTitle3.setVisibility(View.GONE);
                    }else{
                        mTransTitle3.setText("Pending");
                        mTransAmount3.setTextColor(getResources().getColor(R.color.black));
                        date = "Pending";
                    }
                }else{
                    String dateNow = DateTimeUtils.datePRDisplayFormat(wearTransaction.getTransactionDate());
                    if(date.equalsIgnoreCase(dateNow)){
                        mTransTitle3.setVisibility(View.GONE);
                    }else{
                        date = dateNow;
                        mTransTitle3.setText(dateNow);
                        mTransAmount3.setTextColor(getResources().getColor(R.color.account_amount_primary_text));
                    }
                }
                mTransLocation3.setText(wearTransaction.getDescription());
                String amount = CommonUtil.convertFormatOfMoney(wearTransaction.getAmount());
                if (wearTransaction.isCredit().equalsIgnoreCase("true")) {
                    mTransAmount3.setText(amount);
                    mTransAmount3.setTextColor(getResources().getColor(R.color.account_amount_primary_text));
                } else {
                    mTransAmount3.setText("-"+amount);
                    mTransAmount3.setTextColor(getResources().getColor(R.color.black));
                }
            }else if(i==3){
                mCardTransView4.setVisibility(View.VISIBLE);
                mTransTitle4 = (TextView) findViewById(R.id.transaction_status_4);
                mTransLocation4 = (TextView) findViewById(R.id.transaction_location_name_4);
                mTransAmount4 = (TextView) findViewById(R.id.transaction_account_current_wear_balance_4);
                if(wearTransaction.isPending().equalsIgnoreCase("true")){
                    if(date.equalsIgnoreCase("Pending")){
                        mTransTitle4.setVisibility(View.GONE);
                    }else{
                        mTransTitle4.setText("Pending");
                        mTransAmount4.setTextColor(getResources().getColor(R.color.black));
                        date = "Pending";
                    }
                }else{
                    String dateNow = DateTimeUtils.datePRDisplayFormat(wearTransaction.getTransactionDate());
                    if(date.equalsIgnoreCase(dateNow)){
                        mTransTitle4.setVisibility(View.GONE);
                    }else{
                        date = dateNow;
                        mTransTitle4.setText(dateNow);
                        mTransAmount4.setTextColor(getResources().getColor(R.color.account_amount_primary_text));
                    }
                }
                mTransLocation4.setText(wearTransaction.getDescription());
                String amount = CommonUtil.convertFormatOfMoney(wearTransaction.getAmount());
                if (wearTransaction.isCredit().equalsIgnoreCase("true")){
                    mTransAmount4.setText(amount);
                    mTransAmount4.setTextColor(getResources().getColor(R.color.account_amount_primary_text));
                } else {
                    mTransAmount4.setText("-"+amount);
                    mTransAmount4.setTextColor(getResources().getColor(R.color.black));
                }
            }else if(i==4){
                mCardTransView5.setVisibility(View.VISIBLE);
                mTransTitle5 = (TextView) findViewById(R.id.transaction_status_5);
                mTransLocation5 = (TextView) findViewById(R.id.transaction_location_name_5);
                mTransAmount5 = (TextView) findViewById(R.id.transaction_account_current_wear_balance_5);
                if(wearTransaction.isPending().equalsIgnoreCase("true")){
                    if(date.equalsIgnoreCase("Pending")){
                        mTransTitle5.setVisibility(View.GONE);
                    }else{
                        mTransTitle5.setText("Pending");
                        mTransAmount5.setTextColor(getResources().getColor(R.color.black));
                        date = "Pending";
                    }
                }else{
                    String dateNow = DateTimeUtils.datePRDisplayFormat(wearTransaction.getTransactionDate());
                    if(date.equalsIgnoreCase(dateNow)){
                        mTransTitle5.setVisibility(View.GONE);
                    }else{
                        date = dateNow;
                        mTransTitle5.setText(dateNow);
                        mTransAmount5.setTextColor(getResources().getColor(R.color.account_amount_primary_text));
                    }
                }
                mTransLocation5.setText(wearTransaction.getDescription());
                String amount = CommonUtil.convertFormatOfMoney(wearTransaction.getAmount());
                if (wearTransaction.isCredit().equalsIgnoreCase("true")) {
                    mTransAmount5.setText(amount);
                    mTransAmount5.setTextColor(getResources().getColor(R.color.account_amount_primary_text));
                } else {
                    mTransAmount5.setText("-"+amount);
                    mTransAmount5.setTextColor(getResources().getColor(R.color.black));
                }
            }


        }

    }

    /**
     * Used to update the UI based on the mCurrentState of the App.
     */
    private synchronized void updateState(Intent intent) {
        // Both this method and handleIntent synchronize on the activity; the monitor is reentrant,
        // so the nested calls below do not block. Both callers, onResume and onReceive, run on the
        // main thread.
        Log.d(TAG, "updateState..");
        // A missing intent or action is the initial load: request transactions for mAccountId and
        // arm the timeout. With a null id nothing is sent and no timeout is armed, but the state
        // still becomes STATE_FETCH_TRANSACTION, which blocks later requests from the connect and
        // permission paths.
        if (intent == null || intent.getAction() == null) {
            Log.d(TAG, "updateState...default1");
            if (mAccountId != null) {
                sendMessage("/getTransaction", mAccountId);
                mHandler.sendEmptyMessageDelayed(REMOVE_WAITING_DIALOG, DELAYED_COUNTER);
            }
            setCurrentState(STATE_FETCH_TRANSACTION);

        } else {
            String action = intent.getAction();
            // Actions are compared ignoring case against the strings registered in mIntentFilter.
            if (action.equalsIgnoreCase("com.banking.PEER_GET_TRANSACTION_UPDATE")) {
                Log.d(TAG, "updateState...PEER_GET_TRANSACTION_UPDATE");
                // Once transactions are shown, later updates are ignored, so the list is not
                // refreshed in that state. Otherwise the spinner is shown and the intent is parsed
                // in the background.
                if (getCurrentState() != STATE_SHOWTRANSACTIONS) {
                    if(!mWaitingProgress.isShown()){
                        mWaitingProgress.setVisibility(View.VISIBLE);
                    }
                    mAccountTask = new WearableConnectionTransactionAsyncTask(intent);
                    mAccountTask.execute();
                }
            } else if (action.equalsIgnoreCase("com.banking.PEER_CONNECT")) {
                Log.d(TAG, "updateState...PEER_CONNECT_ACTION");
                // A missing extra reads as false and is treated as a disconnect. A connect while
                // fetching or showing does nothing, so no duplicate request is sent.
                boolean connect = intent.getBooleanExtra("message", false);
                if (connect && getCurrentState() != STATE_FETCH_TRANSACTION && getCurrentState() != STATE_SHOWTRANSACTIONS) {
                    sendMessage("/getTransaction", mAccountId);
                    mWaitingProgress.setVisibility(View.VISIBLE);
                    mErrorCardFrame.setVisibility(View.GONE);
                    mErrorCardScrollView.setVisibility(View.GONE);
                    mCardScrollView.setVisibility(View.GONE);
                    mHandler.sendEmptyMessageDelayed(REMOVE_WAITING_DIALOG, DELAYED_COUNTER);
                    setCurrentState(STATE_FETCH_TRANSACTION);
                } else if (!connect) {
                    setCurrentState(STATE_DISCONNECTED);
                    // Code 8 makes handleIntent finish the activity.
                    handleIntent("/sendError", 8);
                }
            } else if (action.equalsIgnoreCase("com.banking.PEER_UPDATE_PERMISSION")) {
                Log.d(TAG, "updateState...PEER_UPDATE_PERMISSION");
                byte[] msg = intent.getByteArrayExtra("message");
                // WearPluginUtils.toInt turns the payload into an int; only 11 counts as enabled,
                // and any other value disables.
                boolean state = WearPluginUtils.toInt(msg) == 11;

                if (!state) {
                    Log.d(TAG, "updateState..state disabled");
                    setCurrentState(STATE_DISABLED);
                    // Code 9 makes handleIntent finish the activity.
                    handleIntent("/sendError", 9);
                } else if (getCurrentState() != STATE_SHOWTRANSACTIONS && getCurrentState() != STATE_FETCH_TRANSACTION) {
                    Log.d(TAG, "updateState..state enabled");
                    sendMessage("/getTransaction", mAccountId);
                    setCurrentState(STATE_FETCH_TRANSACTION);
                    mHandler.sendEmptyMessageDelayed(REMOVE_WAITING_DIALOG, DELAYED_COUNTER);
                }

            } else if (action.equalsIgnoreCase("com.banking.PEER_DISCONNECT")) {
                Log.d(TAG, "updateState...PEER_ERROR_ACTION");
                setCurrentState(STATE_ERROR);
                // The phone's code comes in the "message" extra, defaulting to 6. It goes through
                // handleIntent's switch, so 8 or 9 here also finish the activity.
                handleIntent("/sendError", intent.getIntExtra("message", 6));
            }
        }
    }

    /**
     * For "/sendError", hides the transactions, cancels the timeout and spinner, then picks the
     * error text. Codes 8 and 9 finish the activity; every other code, including 0 and 6, shows
     * the generic error. Any other non-null path except "/setPermission" shows the disconnected
     * card; a null path or "/setPermission" changes nothing.
     */
    private synchronized void handleIntent(String path, int errorMessage) {
        if (path != null && path.equalsIgnoreCase("/sendError")) {
            mCardScrollView.setVisibility(View.GONE);
            // Cancelling the timeout keeps it from later replacing this error text with the
            // disconnected text.
            mHandler.removeMessages(REMOVE_WAITING_DIALOG);
            if (mWaitingProgress.isShown()) {
                mWaitingProgress.setVisibility(View.GONE);
            }
            switch (errorMessage) {
                case 0:
                    mErrorCardText.setText(getResources().getString(R.string.generic_error_text));
                    Log.i(TAG, "Wear got noAccounts intent message ");
                    break;
                case 8:
                    finish();
                    break;
                case 9:
                    finish();
                    break;
                default:
                    Log.i(TAG, "Wear got showNoInternet intent message ");
                    mErrorCardText.setText(getResources().getString(R.string.generic_error_text));
                    break;
            }
            mErrorCardFrame.setVisibility(View.VISIBLE);
            mErrorCardScrollView.setVisibility(View.VISIBLE);
        } else if (path != null && !path.equalsIgnoreCase("/setPermission")) {
            mErrorCardFrame.setVisibility(View.VISIBLE);
            mErrorCardScrollView.setVisibility(View.VISIBLE);
            mErrorCardText.setText(getResources().getString(R.string.peer_disconnected_text));
            Log.i(TAG, "Wear got default message ");
        }
    }

    /**
     * WearableConnectionTransactionAsyncTask for getting Transaction from DataMap.
     */

    private class WearableConnectionTransactionAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * The broadcast intent holding the "transactionList" bundle that doInBackground parses.
         */
        Intent mRequestIntent = null;
        /**
         * Parse result; stays null when the bundle, the DataMap or the "TransactionMap" list is
         * missing or empty, and onPostExecute treats that as no transactions.
         */
        ArrayList<Transaction> mNewTransactions = null;

        public WearableConnectionTransactionAsyncTask(Intent intent) {
            Log.d(TAG, "WearableConnectionTransactionAsyncTask");
            mRequestIntent = intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute..3");
            // Runs on the main thread before parsing. updateState has usually shown the spinner
            // already, and in that case the cards are left as they are.
            if(mWaitingProgress.getVisibility() != View.VISIBLE){
                mWaitingProgress.setVisibility(View.VISIBLE);
                mCardScrollView.setVisibility(View.GONE);
                mErrorCardFrame.setVisibility(View.GONE);
                mErrorCardScrollView.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and touches no views; it only converts the bundle into
            // Transaction objects.
            if (mRequestIntent.getBundleExtra("transactionList") != null) {
                if (mRequestIntent.getExtras().toString() != null) {
                    Log.d(TAG, "doInBackground..3..mRequestIntent bundle1: Received");
                }
                // DataMap.fromBundle rebuilds the map that the phone sent as a bundle.
                DataMap dataMap = DataMap.fromBundle(mRequestIntent.getBundleExtra("transactionList"));
                if (dataMap != null) {
                    Log.d(TAG, "doInBackground..3..dataMap..Received:");
                }

                if (dataMap != null) {
                    ArrayList<DataMap> dataMapList = dataMap.getDataMapArrayList("TransactionMap");
                    if (dataMapList != null && !dataMapList.isEmpty()) {
                        Log.d(TAG, "Transaction DataMapList received in receiver Activity ");
                    }

                    // Each entry becomes a Transaction through its DataMap constructor, in the
                    // phone's order, which is the order the rows are drawn.
                    if (dataMapList != null && dataMapList.size() > 0) {
                        mNewTransactions = new ArrayList<Transaction>();
                        for (int i = 0; i < dataMapList.size(); i++) {
                            Transaction wearTransaction = new Transaction(dataMapList.get(i));
                            mNewTransactions.add(wearTransaction);
                        }
                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d(TAG, "onPostExecute..3...");
            // Back on the main thread. The list is replaced, not merged, so an empty or failed
            // parse leaves it empty.
            mTransactionArrayList.clear();
            if (mNewTransactions != null) {
                mTransactionArrayList.addAll(mNewTransactions);
            }
            Log.d(TAG, "onPostExecute..3..mTransactionArrayList size:" + mTransactionArrayList.size());

            // With data: cancel the timeout, swap the error card for the transaction card, draw
            // the rows and record STATE_SHOWTRANSACTIONS, after which updates are ignored.
            if (mTransactionArrayList != null && mTransactionArrayList.size() > 0) {
                Log.d(TAG, "onPostExecute..3");
                mHandler.removeMessages(REMOVE_WAITING_DIALOG);
                mErrorCardFrame.setVisibility(View.GONE);
                mErrorCardScrollView.setVisibility(View.GONE);
                mCardScrollView.setVisibility(View.VISIBLE);
                updateDisplay();
                setCurrentState(STATE_SHOWTRANSACTIONS);
            } else {
                // Without data: record STATE_NO_TRANSACTIONS, which still lets a later update be
                // parsed, and show the no-transactions message on the error card.
                setCurrentState(STATE_NO_TRANSACTIONS);
                if (mWaitingProgress.isShown()) {
                    mWaitingProgress.setVisibility(View.GONE);
                }
                mCardScrollView.setVisibility(View.GONE);
                mErrorCardFrame.setVisibility(View.VISIBLE);
                mErrorCardScrollView.setVisibility(View.VISIBLE);
                mErrorCardText.setText(getString(R.string.no_transaction_label));
            }
        }

    }


    /**
     * BroadcastReceiver for connection, permission, error and transaction updates from the phone.
     */
    private class PeerDisconnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread because registerReceiver was given no handler, so
            // updateState can touch views directly.
            Log.d(TAG, "onReceive PeerDisconnectReceiver for TRANSACTIONS....");
            updateState(intent);
        }

    }

    /**
     * Static nested class holding only a WeakReference, so a delayed 30 s or 10 s message does not
     * keep a finished activity in memory. It is bound to the looper of the thread that created it
     * in onCreate.
     */
    private static class CardUpdateHandler extends Handler {

        private final WeakReference<TransactionDetailsActivity> mRef;

        CardUpdateHandler(TransactionDetailsActivity activity) {
            mRef = new WeakReference<TransactionDetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the first two branches then do nothing.
            TransactionDetailsActivity activity = mRef.get();
            if (msg.what == UPDATE_SCREEN_MESSAGE) {
                Log.d(TAG, "Handle UPDATE_SCREEN_MESSAGE");
                if (activity != null) {
                    String path = null;
                    int errorMessage = 0;
                    // Message.getData creates an empty bundle when none was set, so path is then
                    // null and handleIntent does nothing. Otherwise the "request" path and the
                    // "errorType" code, defaulting to 6, are forwarded.
                    if (msg.getData() != null) {
                        path = msg.getData().getString("request");
                        errorMessage = msg.getData().getInt("errorType", 6);
                    }
                    activity.handleIntent(path, errorMessage);
                }
            } else if(msg.what == REMOVE_WAITING_DIALOG){
                Log.d(TAG, "Handle REMOVE_WAITING_DIALOG");
                if (activity != null) {
                    // Timeout: hides the spinner and, unless transactions are on screen, marks the
                    // peer disconnected and shows the disconnected card, so a request that gets no
                    // reply does not leave the spinner showing.
                    if (activity.mWaitingProgress.isShown()) {
                        activity.mWaitingProgress.setVisibility(View.GONE);
                    }
                    if(activity.getCurrentState() != STATE_SHOWTRANSACTIONS) {
                        activity.setCurrentState(STATE_DISCONNECTED);
                        activity.mErrorCardText.setText(activity.getResources().getString(R.string.peer_disconnected_text));
                        activity.mErrorCardFrame.setVisibility(View.VISIBLE);
                        activity.mErrorCardScrollView.setVisibility(View.VISIBLE);
                    }
                }

            } else if (msg.what == FINISH_ACTIVITY) {
                // Queued by onStop; onResume and onDestroy remove it.
                activity.finish();
            }

        }
    }
}
