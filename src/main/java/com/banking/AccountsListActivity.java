/*
 * Shows, on a wearable, the account balances that a paired phone sends as broadcast intents, or
 * one status card when balances can't be shown. Each intent, whether it launched the activity or
 * reached PeerDisconnectReceiver, goes through updateState. updateState moves the static
 * mCurrentState, sends "/getBalance" or "/ping" to connected nodes over a GoogleApiClient, and
 * arms a REMOVE_WAITING_DIALOG timeout on CardUpdateHandler. Balance intents are parsed by
 * WearableConnectionAsyncTask into wearBalanceList and paged in a GridViewPager. handleIntent maps
 * an error type to the one card shown. onPause drops the receiver, client connection, task and
 * pending timeouts, and onResume rebuilds them.
 */
package com.banking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.adapters.AccountsGridPagerAdapter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import di.com.commonmodule.commonutils.WearPluginUtils;
import di.com.commonmodule.datacontainers.WearBalance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/* Shows the account balances received from the phone, or a card describing the current error.
*/
public class AccountsListActivity extends Activity implements MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks{

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts reach updateState only
     * while the activity is in the foreground.
     */
    private PeerDisconnectReceiver mReceiver;
    private IntentFilter mIntentFilter = null;
    /**
     * Kept so that onPause can cancel a parse still in progress; a new task replaces it on each
     * accepted balance update.
     */
    private WearableConnectionAsyncTask mAccountTask;

    /**
     * Created once in onCreate and reused by every WearableConnectionAsyncTask, which clears and
     * refills it; the same list object is then handed to the pager adapter.
     */
    private ArrayList<WearBalance> wearBalanceList;

    /**
     * Carries the delayed REMOVE_WAITING_DIALOG timeouts; handleIntent, a successful parse and
     * onPause remove them before they fire.
     */
    private CardUpdateHandler mHandler = null;

    /**
     * Static, so a new activity instance replaces it in initGoogleClient, and onDestroy only
     * removes this instance's connection callbacks.
     */
    private static GoogleApiClient mApiClient;

    //UI Components
    private TextView mCardTitle = null;
    private TextView mCardText = null;
    private LinearLayout mCardView = null;
    private GridViewPager mGridPager = null;
    private LinearLayout mWaitingProgress = null;
    private LinearLayout mFirstTimeCard = null;
    private ImageButton mEnableButton = null;
    private TextView mLoadingLabel = null;
    private ImageView mErrorCardIcon = null;
    private ProgressDialog pd;

    //Constants used for Messages    
    private static final int UPDATE_SCREEN_MESSAGE = 10001;
    /**
     * Message codes for CardUpdateHandler, compared against msg.what.
     */
    private static final int REMOVE_WAITING_DIALOG = 20001;
    /**
     * Timeout in milliseconds after a "/ping"; if no balance is on screen 5 s later, the
     * disconnected card appears.
     */
    private static final int PING_DELAYED_TIME = 5000;
    /**
     * Timeout in milliseconds after a "/getBalance" request or a parse start, so a fetch waits up
     * to 30 s before the disconnected card replaces the spinner.
     */
    private static final int DELAYED_COUNTER = 30000;
    private static final String TAG = "DIBAckActivity";
    private static final String FIRST_TIME = "first_time_card";

    /**
     * Screen states held in mCurrentState; updateState reads them to decide whether a new request
     * is needed or a broadcast should be ignored.
     */
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_DISABLED = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_SHOWBALANCE = 4;
    private static final int STATE_NO_ACCOUNT = 5;
    private static final int STATE_FETCH_BALANCE = 6;
    /**
     * Shares the value 2 with STATE_DISABLED, so every comparison against STATE_DISABLED, such as
     * the one guarding balance updates, also matches this state.
     */
    private static final int STATE_FI_DISABLED = 2;
    /**
     * Static, so it is shared by every instance of the activity; onCreate resets it to
     * DISCONNECTED.
     */
    private static int mCurrentState = STATE_DISCONNECTED; 

    /**
     * Guards mCurrentState in setCurrentState and getCurrentState; it is a separate monitor from
     * the one taken by the synchronized updateState and handleIntent.
     */
    private final Object lock = new Object();
    /**
     * Looks up the views, wires the enable button, builds the handler, receiver filter and API
     * client, and starts in DISCONNECTED; onResume then decides what to request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acknowledgement);
        mCardTitle = (TextView)findViewById(R.id.card_title);
        mCardText = (TextView)findViewById(R.id.card_text);
        mCardView = (LinearLayout)findViewById(R.id.cardViewLayout);
        mGridPager = (GridViewPager)findViewById(R.id.pager);
        mFirstTimeCard = (LinearLayout)findViewById(R.id.first_time_card);
        mEnableButton = (ImageButton)findViewById(R.id.enable_button);
        // The enable button appears on the type 9 card; tapping it asks the phone to grant
        // permission and switches the screen to the loading spinner.
        mEnableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Enabled balance on wear");
                sendMessageBool("/setPermission", true);
                mGridPager.setAdapter(null);
                mGridPager.setVisibility(View.GONE);
                mFirstTimeCard.setVisibility(View.GONE);
                mCardView.setVisibility(View.GONE);
                mLoadingLabel.setText(getResources().getString(R.string.loading_label));
                mWaitingProgress.setVisibility(View.VISIBLE);
                // With FETCH_BALANCE set, later PEER_CONNECT and permission-enabled broadcasts
                // skip sending a second "/getBalance".
                setCurrentState(STATE_FETCH_BALANCE);
            }
        });

        wearBalanceList = new ArrayList<WearBalance>();
        // These views are looked up after the click listener is created; the listener reads them
        // only when tapped, after onCreate has finished.
        mWaitingProgress = (LinearLayout)findViewById(R.id.loadingPanel);
        mLoadingLabel =(TextView)findViewById(R.id.loadingText);
        mErrorCardIcon = (ImageView)findViewById(R.id.card_icon);

        // Holds the activity only through a WeakReference, so delayed timeouts don't keep a
        // finished activity alive.
        mHandler = new CardUpdateHandler(this);
        mReceiver = new PeerDisconnectReceiver();
        // The four actions handled in updateState; any other action, or the launch intent, falls
        // to its ping or rescheduling branches.
        mIntentFilter = new IntentFilter("com.banking.PEER_CONNECT");
        mIntentFilter.addAction("com.banking.PEER_UPDATE_PERMISSION");
        mIntentFilter.addAction("com.banking.PEER_GET_BALANCE_UPDATE");
        mIntentFilter.addAction("com.banking.PEER_DISCONNECT");
        mIntentFilter.addAction("com.banking.PEER_GET_BALANCE_UPDATE");

        // Connecting starts here; onResume repeats the connect only when the client is neither
        // connected nor connecting.
        initGoogleClient();
        setCurrentState(STATE_DISCONNECTED);
    }

    /**
     * to handle the incoming message from handler
     * @param type - type of error
     */
    private synchronized  void  handleIntent(String request, int type) {
        // A pending timeout is dropped first so it cannot later replace the card chosen here with
        // the disconnected card.
        mHandler.removeMessages(REMOVE_WAITING_DIALOG);
        mWaitingProgress.setVisibility(View.GONE);
        // Every view is hidden first, so each call leaves at most one panel visible; a null
        // request leaves them all hidden.
        mGridPager.setAdapter(null);
        mGridPager.setVisibility(View.GONE);
        mFirstTimeCard.setVisibility(View.GONE);
        mCardView.setVisibility(View.GONE);

        Log.d(TAG, "handleIntent..request:" + request + ",type:" + type);
        // For "/sendError" the type picks the card: 4 no accounts, 0 generic with phone icon, 6
        // generic with warning icon, 1 login expiry, 3 first-time enabled, 8 peer disconnected, 9
        // enable card, 10 FI disabled.
        if( request != null && request.equalsIgnoreCase("/sendError")) {
            Log.d(TAG, "Error Type:" + type);

            switch (type) {

                case 4:
                    Log.d(TAG, "Wear got noAccounts intent message ");
                    mErrorCardIcon.setImageResource(R.drawable.ic_warning_white_48dp);
                    mCardTitle.setText(getResources().getString(R.string.no_accounts_title));
                    mCardText.setText(getResources().getString(R.string.no_accounts_text));
                    mCardView.setVisibility(View.VISIBLE);
                    break;

                case 0:
                    mCardView.setVisibility(View.VISIBLE);
                    mErrorCardIcon.setImageResource(R.drawable.ic_phone_android_white_48dp);
                    mCardTitle.setText(getResources().getString(R.string.generic_error_title));
                    mCardText.setText(getResources().getString(R.string.generic_error_text));
                    Log.i(TAG, "Wear got noAccounts intent message ");
                    break;
                case 6:
                    Log.d(TAG, "Wear got showDisconnected intent message ");
                    mErrorCardIcon.setImageResource(R.drawable.ic_warning_white_48dp);
                    mCardTitle.setText(getResources().getString(R.string.generic_error_title));
                    mCardText.setText(getResources().getString(R.string.generic_error_text));
                    mCardView.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    Log.d(TAG, "Wear got UNAUTHORIZED_ACCESS intent message ");
                    mErrorCardIcon.setImageResource(R.drawable.ic_phone_android_white_48dp);
                    mCardTitle.setText(getResources().getString(R.string.login_expiry_title));
                    mCardText.setText(getResources().getString(R.string.login_expiry_text));
                    mCardView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    Log.d(TAG, "Wear got UNAUTHORIZED_ACCESS intent message ");
                    mErrorCardIcon.setImageResource(R.drawable.ic_phone_android_white_48dp);
                    mCardTitle.setText(getResources().getString(R.string.first_time_enabled_title));
                    mCardText.setText(getResources().getString(R.string.first_time_enabled_text));
                    mCardView.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    Log.d(TAG, "Wear got PEER_DISCONNECTED intent message ");
                    mErrorCardIcon.setImageResource(R.drawable.ic_phonelink_erase_white_48dp);
                    mCardTitle.setText(getResources().getString(R.string.peer_disconnected_title));
                    mCardText.setText(getResources().getString(R.string.peer_disconnected_text));
                    mCardView.setVisibility(View.VISIBLE);
                    break;

                // Reached for any type without its own case, such as 2 or 5, even though it
                // precedes cases 9 and 10; it sets no icon, so the icon last shown stays.
                default:
                    Log.d(TAG, "Wear got showNoInternet intent message ");
                    mCardTitle.setText(getResources().getString(R.string.generic_error_title));
                    mCardText.setText(getResources().getString(R.string.generic_error_text));
                    mCardView.setVisibility(View.VISIBLE);
                    break;
                // Shows the card holding the enable button instead of the shared card view.
                case 9:
                    mFirstTimeCard.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    mErrorCardIcon.setImageResource(R.drawable.ic_phone_android_white_48dp);
                    mCardTitle.setText(getResources().getString(R.string.fi_disabled_title));
                    mCardText.setText(getResources().getString(R.string.fi_disabled_text));
                    mCardView.setVisibility(View.VISIBLE);
                    break;
            }
        }
        else if( request != null && !request.equalsIgnoreCase("/setPermission")){
            // Any request other than "/sendError" and "/setPermission" shows the peer-disconnected
            // card.
            mCardView.setVisibility(View.VISIBLE);
            mErrorCardIcon.setImageResource(R.drawable.ic_phonelink_erase_white_48dp);
            mCardTitle.setText(getResources().getString(R.string.peer_disconnected_title));
            mCardText.setText(getResources().getString(R.string.peer_disconnected_text));
            Log.i(TAG, "Wear got default message ");
        }
        else if( request != null && !request.equalsIgnoreCase(FIRST_TIME)) {
            // Only "/setPermission" reaches this branch, and it never equals FIRST_TIME, so it
            // always shows the first-time-enabled card; for example,
            // handleIntent("/setPermission", 0) ends here.
            mErrorCardIcon.setImageResource(R.drawable.ic_phone_android_white_48dp);
            mCardTitle.setText(getResources().getString(R.string.first_time_enabled_title));
            mCardText.setText(getResources().getString(R.string.first_time_enabled_text));
            mCardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reconnects the client, reacts to the intent that started the activity, then starts listening
     * for phone broadcasts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        if (mApiClient != null
                && !(mApiClient.isConnected() || mApiClient.isConnecting())) {
            mApiClient.connect();
        }
        // Runs before the receiver is registered; with a launch intent not among the four actions
        // this pings the phone or, while a fetch is pending, rearms the 30 s timeout.
        updateState(getIntent());
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the receiver takes only broadcasts from apps that hold the app's own
            // signature permission.
            registerReceiver(mReceiver, mIntentFilter, "com.banking.permission.PEER", null);
        }

    }

    /**
     * Undoes onResume so no broadcast, timeout or parse result touches the screen while it is
     * hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Must pair with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        if (mApiClient != null && mApiClient.isConnected()) {
            mApiClient.disconnect();
        }
        // cancel(true) keeps onPostExecute from running, and the field is cleared so the next
        // balance update starts a new task.
        if (mAccountTask != null && !mAccountTask.isCancelled()) {
            mAccountTask.cancel(true);
            mAccountTask = null;
        }
        // Passing null removes every pending message and callback, including both timeouts;
        // onResume's updateState arms a new one.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The client is static and was built with this activity as its callback, so the activity
     * removes itself before it goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mApiClient != null) {
            mApiClient.unregisterConnectionCallbacks(this);
        }
    }

    /**
     * Builds the client over the Wearable API with the application context, so the static client
     * does not hold this activity.
     */
    private void initGoogleClient() {
        // Replaces any client left by an earlier instance.
        mApiClient = new GoogleApiClient.Builder( getApplicationContext() )
                .addApi( Wearable.API )
                .addConnectionCallbacks(this)
                .build();

        // The freshly built client is neither connected nor connecting, so connect() is always
        // called here.
        if (mApiClient != null
                && !(mApiClient.isConnected() || mApiClient.isConnecting())) {
            mApiClient.connect();
        }
    }

    /**
     * Sends a text message to every connected node.
     */
    private void sendMessage( final String path, final String text) {
        // await() blocks until the result arrives, so the node lookup and sends run on a new
        // thread instead of the main thread.
        new Thread( new Runnable() {
            public void run() {
                // The message goes to every connected node; with none, the loop does nothing and
                // nothing is sent.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                Log.d( TAG, "Number of Nodes/Watches connected: " + nodes.getNodes().size() );
                for( Node node : nodes.getNodes() ){
                    Log.d( TAG, "Sending Message : " + path + " Sending Message to Device : " + node.getDisplayName() );
                    // The text is encoded with the platform default charset; an empty string, as
                    // used for "/getBalance" and "/ping", gives a zero-length payload.
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            mApiClient, node.getId(), path, text.getBytes()).await();
                }
            }
        }).start();
    }

    /**
     * Sends a boolean value as a single byte to every connected node.
     */
    public void sendMessageBool( final String path, final boolean val ) {
        // With no client yet, the call returns without sending anything.
        if( mApiClient != null ) {
            new Thread(new Runnable() {
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                    Log.e( TAG, "Number of Nodes/Watches connected: "+nodes.getNodes().size());
                    for (Node node : nodes.getNodes()) {
                        Log.e( TAG, "Sending Message to Node/Watch Name");
                        // The flag travels as one byte, 1 for true and 0 for false; the enable
                        // button sends true on "/setPermission".
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                                mApiClient, node.getId(), path, new byte[]{(byte) (val?1:0)}).await();
                    }
                }
            }).start();
        }
    }

    /**
     * Empty; the screen changes only through the broadcasts handled by PeerDisconnectReceiver.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

    }

    /**
     * Empty, so nothing waits for the connection; each send looks up nodes on its own thread when
     * it is called.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Passes every filtered broadcast to updateState, the same path the launch intent takes in
     * onResume.
     */
    private class PeerDisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateState(intent);
        }
    }

    /**
     * Handler to post messages from other threads
     */
    private static class CardUpdateHandler extends Handler{
        /**
         * Weak, so a message that arrives after the activity is gone finds null and is ignored.
         */
        private final WeakReference<AccountsListActivity> mRef;

        CardUpdateHandler(AccountsListActivity activity) {
            mRef = new WeakReference<AccountsListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Reads "request" and "errorType" from the message bundle and shows the matching card
            // through handleIntent.
            if( msg.what == UPDATE_SCREEN_MESSAGE) {
                Log.d(TAG, "Handle UPDATE_SCREEN_MESSAGE");
                AccountsListActivity activity = mRef.get();
                if( activity != null) {
                    String request = null;
                    int type = 0;
                    {
                        if(msg.getData() != null) {
                            request = msg.getData().getString("request");
                            // A missing errorType becomes 6, the generic error card with warning
                            // icon; a missing request stays null, which leaves every panel hidden.
                            type = msg.getData().getInt("errorType", 6);
                        }
                    }

                    activity.handleIntent(request, type);
                }
            }
            else if( msg.what == REMOVE_WAITING_DIALOG){
                Log.d(TAG, "Handle REMOVE_WAITING_DIALOG");
                // Fires after the 5 s ping wait or the 30 s fetch wait; the spinner is hidden
                // whatever the state.
                AccountsListActivity activity = mRef.get();
                if( activity != null)
                {
                    if( activity.mWaitingProgress.isShown())
                        activity.mWaitingProgress.setVisibility(View.GONE);

                    // Both timeouts, the 5 s ping and the 30 s fetch, end here. Without a balance
                    // on screen the disconnected card is shown and mCurrentState becomes
                    // DISCONNECTED.
                    if( activity.getCurrentState() != STATE_SHOWBALANCE) {   //no balance shown yet, show the disconnected card
                        {
                            activity.setCurrentState(STATE_DISCONNECTED);
                            activity.mGridPager.setAdapter(null);
                            activity.mGridPager.setVisibility(View.GONE);
                            activity.mFirstTimeCard.setVisibility(View.GONE);
                            activity.mErrorCardIcon.setImageResource(R.drawable.ic_phonelink_erase_white_48dp);
                            activity.mCardTitle.setText(activity.getResources().getString(R.string.peer_disconnected_title));
                            activity.mCardText.setText(activity.getResources().getString(R.string.peer_disconnected_text));
                            activity.mCardView.setVisibility(View.VISIBLE);
                       }

                    }
                }
            }
        }
    }

    /**
     * All reads and writes of mCurrentState go through these two methods, under lock.
     */
    private void setCurrentState(int state) {
        synchronized (lock)
        {
            mCurrentState = state;
        }
    }
    private int getCurrentState() {
        synchronized (lock)
        {
            Log.d(TAG, "getCurrentState..mCurrentState:" + mCurrentState);
            return mCurrentState;
        }
    }

    /**
     * Routes an intent by action to a state change and a screen; synchronized on the activity, as
     * is handleIntent, which it calls.
     */
    private synchronized  void updateState(Intent intent)
    {
        // The boolean extra "message" tells whether the phone is connected; a missing extra counts
        // as false.
        if( intent != null && "com.banking.PEER_CONNECT".equalsIgnoreCase(intent.getAction()))
        {
            Log.d(TAG, "updateState...PEER_CONNECT_ACTION");
            boolean connect = intent.getBooleanExtra("message", false);
            // A balance is requested only when none is shown or pending, so repeated connect
            // broadcasts don't send repeated "/getBalance" messages.
            if( getCurrentState() != STATE_SHOWBALANCE && connect && getCurrentState() != STATE_FETCH_BALANCE) {
                sendMessage("/getBalance", "");
                mLoadingLabel.setText(getResources().getString(R.string.loading_label));
                mWaitingProgress.setVisibility(View.VISIBLE);

                mGridPager.setAdapter(null);
                mGridPager.setVisibility(View.GONE);
                mCardView.setVisibility(View.GONE);
                mHandler.sendEmptyMessageDelayed(REMOVE_WAITING_DIALOG, DELAYED_COUNTER);
                setCurrentState(STATE_FETCH_BALANCE);
            }
            else if( !connect )
            {
                // On connect=false the state drops to DISCONNECTED and the peer-disconnected card
                // (type 8) is shown.
                setCurrentState(STATE_DISCONNECTED);
                handleIntent("/sendError", 8);
            }
        }
        else if( intent != null && "com.banking.PEER_DISCONNECT".equalsIgnoreCase(intent.getAction()))
        {
            // The error type comes from the int extra "message"; a missing extra becomes 6, the
            // generic error card with warning icon.
            Log.d(TAG, "updateState...PEER_ERROR_ACTION");
            setCurrentState(STATE_ERROR );
            handleIntent("/sendError", intent.getIntExtra("message", 6));
        }
        else if( intent != null && "com.banking.PEER_UPDATE_PERMISSION".equalsIgnoreCase(intent.getAction()))
        {
            // Any permission answer ends the current wait, so its timeout is dropped before the
            // answer is handled.
            mHandler.removeMessages(REMOVE_WAITING_DIALOG);
            Log.d(TAG, "updateState...PEER_UPDATE_PERMISSION");
            byte[] msg = intent.getByteArrayExtra("message");
            // The byte array extra is turned into a state code by WearPluginUtils.toInt; 9 and 10
            // are treated as disabled states, any other value as enabled.
            int state = WearPluginUtils.toInt(msg);
            Log.d(TAG, "updateState..state"+state);

            if( state == 9 ) {
                Log.d(TAG, "updateState..state disabled");
                setCurrentState(STATE_DISABLED);
                handleIntent("/sendError", 9);
            }
            else if( state == 10 ) {
                Log.d(TAG, "updateState..state fi disabled");
                // STATE_FI_DISABLED equals STATE_DISABLED, so later balance updates are ignored
                // here just as for state 9.
                setCurrentState(STATE_FI_DISABLED);
                handleIntent("/sendError", 10);
            }
            else if( getCurrentState() != STATE_SHOWBALANCE && getCurrentState() != STATE_FETCH_BALANCE ) {
                Log.d(TAG, "updateState..state enabled");
                // Enabled and nothing shown or pending, so balances are requested and a 30 s
                // timeout is armed; if a fetch is pending or balances are shown, only the dropped
                // timeout differs.
                sendMessage("/getBalance", "");
                mLoadingLabel.setText(getResources().getString(R.string.loading_label));
                mWaitingProgress.setVisibility(View.VISIBLE);
                mGridPager.setAdapter(null);
                mGridPager.setVisibility(View.GONE);
                mFirstTimeCard.setVisibility(View.GONE);
                mCardView.setVisibility(View.GONE);
                mHandler.sendEmptyMessageDelayed(REMOVE_WAITING_DIALOG, DELAYED_COUNTER);
                setCurrentState(STATE_FETCH_BALANCE);
            }
        }
        else if( intent != null && "com.banking.PEER_GET_BALANCE_UPDATE".equalsIgnoreCase(intent.getAction())) {
            Log.d(TAG, "updateState...PEER_GET_BALANCE_UPDATE");
            // Balances are parsed only when none are shown and permission is not disabled; once
            // balances are shown, later updates are ignored until the state changes.
            int state = getCurrentState();
            if( state != STATE_SHOWBALANCE && state != STATE_DISABLED ) {
                mAccountTask = new WearableConnectionAsyncTask(intent);
                mAccountTask.execute();
            }
        }
        else if( getCurrentState() != STATE_FETCH_BALANCE){
            Log.d(TAG, "updateState...default");
            // No known action and no pending fetch, so the phone is pinged and the screen shows
            // the checking panel until an answer or the 5 s timeout.
            setCurrentState(STATE_DISCONNECTED );
            sendMessage("/ping", "");
            //Show the progress panel if it isn't visible yet
            if( mWaitingProgress.getVisibility() != View.VISIBLE ) {
                mLoadingLabel.setText(getResources().getString(R.string.checking_label));
                mWaitingProgress.setVisibility(View.VISIBLE);
                mGridPager.setAdapter(null);
                mGridPager.setVisibility(View.GONE);
                mFirstTimeCard.setVisibility(View.GONE);
                mCardView.setVisibility(View.GONE);
            }

            // If no broadcast arrives within 5 s, CardUpdateHandler shows the disconnected card
            // and keeps the state DISCONNECTED.
            mHandler.sendEmptyMessageDelayed(REMOVE_WAITING_DIALOG, PING_DELAYED_TIME);
        }
        else {
            // A fetch is still pending; the timeout dropped in onPause is scheduled again.
            mHandler.sendEmptyMessageDelayed(REMOVE_WAITING_DIALOG, DELAYED_COUNTER);
        }
    }

    /**
     * Parses the "accountList" bundle from one balance broadcast off the main thread, then shows
     * the pager or the no-accounts card.
     */
    private class WearableConnectionAsyncTask extends AsyncTask<Void, Void, Void> {
        Intent mRequestIntent =  null;
        String mActionRequest = null;
        String mRegDD;
        boolean mTransEnable;

        public WearableConnectionAsyncTask(Intent intent) {

            Log.d(TAG, "WearableConnectionAsyncTask");
            mRequestIntent = intent;

            Log.d(TAG, "WearableConnectionAsyncTask..mActionRequest:"+mActionRequest);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute..3");
                // SHOWBALANCE is set before parsing, so more balance broadcasts are ignored while
                // this task runs, and the timeout won't show the disconnected card over it.
                setCurrentState(STATE_SHOWBALANCE);
                if (mWaitingProgress.getVisibility() != View.VISIBLE) {
                  mWaitingProgress.setVisibility(View.VISIBLE);
                }
                mGridPager.setAdapter(null);
                mGridPager.setVisibility(View.GONE);
                mFirstTimeCard.setVisibility(View.GONE);
                mCardView.setVisibility(View.GONE);
                // Covers a parse that never reaches onPostExecute; a successful parse removes this
                // message, and an empty one removes it in handleIntent.
                mHandler.sendEmptyMessageDelayed(REMOVE_WAITING_DIALOG, DELAYED_COUNTER);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Cleared first, so old entries are never mixed with new ones. When the bundle or the
            // "balanceDataMap" list is missing or empty, wearBalanceList stays empty, and
            // onPostExecute shows the no-accounts card.
            wearBalanceList.clear();
            if( mRequestIntent.getBundleExtra("accountList")!=null)
            {
                if( mRequestIntent.getBundleExtra("accountList") != null)
                    Log.d(TAG, "doInBackground..3..mRequestIntent bundle1: Received");
                // The bundle is read as a DataMap whose "balanceDataMap" list holds one DataMap
                // per account.
                DataMap dataMap = DataMap.fromBundle(mRequestIntent.getBundleExtra("accountList"));
                if( dataMap != null)
                    Log.d(TAG, "doInBackground..3..dataMap..: Received");
                if( dataMap != null ) {
                    //RECEIVED DATAMAP, NOW GETTING BALANCE LIST
                    ArrayList<DataMap> dataMapList = dataMap.getDataMapArrayList("balanceDataMap");
                    if (dataMapList != null) {
                        Log.d(TAG, "DataMapList received in receiver Activity ");
                    }
                    // Each entry becomes one WearBalance in list order; regDD and transEnable are
                    // read only when at least one entry exists, otherwise they keep null and
                    // false.
                    if( dataMapList != null && dataMapList.size() > 0 ) {
                        for(int i=0; i<dataMapList.size(); i++) {
                            WearBalance wearBalance = new WearBalance(dataMapList.get(i));
                            wearBalanceList.add(wearBalance);
                        }
                        mRegDD = dataMap.getString("regDD");
                        mTransEnable = dataMap.getBoolean("transEnable");
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
             Log.d(TAG, "onPostExecute..3..wearBalanceList size:"+wearBalanceList.size());
                // Balances were found: the timeout is dropped, the other panels hidden and the
                // pager shown; the state stays SHOWBALANCE from onPreExecute.
                if (wearBalanceList != null && wearBalanceList.size() > 0) {
                    Log.d(TAG, "onPostExecute..2");
                    mHandler.removeMessages(REMOVE_WAITING_DIALOG);
                    mWaitingProgress.setVisibility(View.GONE);
                    mFirstTimeCard.setVisibility(View.GONE);
                    mCardView.setVisibility(View.GONE);
                    mGridPager.setVisibility(View.VISIBLE);
                    // Forwards the window insets to the pager so its layout adjusts to the screen
                    // insets, then returns them unchanged.
                    mGridPager.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            mGridPager.onApplyWindowInsets(insets);
                            return insets;
                        }
                    });
                    // The adapter gets the filled list together with the regDD string and
                    // transEnable flag parsed from the same DataMap.
                    mGridPager.setAdapter(new AccountsGridPagerAdapter(getApplicationContext(), getFragmentManager(), wearBalanceList,
                            mRegDD, mTransEnable));
                } else if (wearBalanceList != null && wearBalanceList.size() == 0) {
                    // An empty result ends in NO_ACCOUNT and the type 4 card; handleIntent also
                    // removes the 30 s timeout armed in onPreExecute.
                    setCurrentState(STATE_NO_ACCOUNT);
                    handleIntent("/sendError", 4);
                }
        }
    }

}
