/*
 * Runs the person-to-person payment flow in one activity. onCreate registers the activity as the
 * session callback under P2PService.startTime, resets the cached contacts and payments, and sends
 * the session request 1032; its success starts 1033 to 1036, among them the account (1034),
 * contact (1035) and payment (1036) loads. Each batch goes to P2PService as an intent with a new
 * request id. Answers reach onMessage, fill the pay form or the activity list, and are passed on
 * to the P2P screen, if one sits in the back stack above the tabs. The back stack decides whether
 * a screen or the tabs show, and a send that needed a second-factor token resumes when the stack
 * empties.
 */
package com.banking.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.banking.R;
import com.banking.activities.fragment.P2PPendingFragment;
import com.banking.activities.fragment.P2PSendMoneyDetailsFragment;
import com.banking.activities.fragment.P2PSharedSecretFragment;
import com.banking.callbacks.MessageHandler;
import com.banking.callbacks.ResultListener;
import com.banking.controller.BaseP2PController;
import com.banking.controller.IFSActivityController;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.p2p.P2PAccountsDataContainer;
import com.banking.model.datacontainer.p2p.P2PContactEntry;
import com.banking.model.datacontainer.p2p.P2PContactsDataContainer;
import com.banking.model.datacontainer.p2p.P2PPaymentEntry;
import com.banking.model.datacontainer.p2p.P2PPaymentsDataContainer;
import com.banking.model.datacontainer.p2p.P2PTransferSpeedEnum;
import com.banking.services.P2PService;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Person-to-person payments, opened from the menu. Two tabs: send money to a contact, and the
 * activity (the payments sent). The P2P screens (a contact's phone token, the confirmation of a
 * payment, a pending payment) open above them. The data comes from P2PService, whose answers
 * this activity receives under P2PService.startTime and hands on to the screen in front.
 */
public class P2PActivity extends IFSActivityController
        implements MessageHandler, ResultListener, FragmentManager.OnBackStackChangedListener {

    /** Fields that a P2P screen adds to the next payment (the second-factor token). */
    public Bundle requestParams = new Bundle();

    /**
     * Handed out by getNavigator; goBack pops the back stack directly, bypassing onBackPressed and
     * with it the screen's shouldHandleBack.
     */
    private final Navigator navigator = new Navigator();
    /**
     * Raised by one for each batch. onResult honours only the id of the latest batch: with batches
     * 1 and 2 both running, the result of batch 1 neither clears working nor hides the screen's
     * progress.
     */
    private long lastRequestId;
    /** Whether P2PService is working on requests of this activity. */
    private boolean working;
    /** Whether a payment waits for the second-factor token of its contact. */
    private boolean sendWaitingForToken;

    private TabLayout tabs;
    private View payPane;
    private ListView activityList;
    private Spinner contactView;
    private Spinner accountView;
    private EditText amountView;
    private RadioGroup speedView;

    /** Moves back between the P2P screens, without asking the screen in front. */
    public final class Navigator {
        public void goBack() {
            // popBackStack is asynchronous; onBackStackChanged restores the tabs once the stack is
            // empty.
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_activity);
        tabs = (TabLayout) findViewById(R.id.p2p_tabs);
        payPane = findViewById(R.id.p2p_pay);
        activityList = (ListView) findViewById(R.id.p2p_activity_list);
        contactView = (Spinner) findViewById(R.id.p2p_contact);
        accountView = (Spinner) findViewById(R.id.p2p_from_account);
        amountView = (EditText) findViewById(R.id.p2p_amount);
        speedView = (RadioGroup) findViewById(R.id.p2p_speed);
        tabs.addTab(tabs.newTab().setText(R.string.p2p_pay_tab).setTag(getString(R.string.p2p_pay_tab_tag)));
        tabs.addTab(tabs.newTab().setText(R.string.p2p_activity_tab).setTag(getString(R.string.p2p_activity_tab_tag)));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // While a P2P screen is in the back stack, selecting a tab only changes the
                // selection; its content shows once the stack empties and showTabs runs.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showTabs();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.p2p_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMoney();
            }
        });
        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows were built from this same list in the 1036 case, so the position maps
                // straight to it. refreshPayments puts an empty container in place before new rows
                // arrive, so a tap on a stale row can fall outside the list and is ignored.
                List<P2PPaymentEntry> payments = getPayments();
                if (position < payments.size()) {
                    openPayment(payments.get(position));
                }
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        AppSession session = AppSession.getInstance();
        // The callback is keyed by P2PService.startTime. onDestroy removes it only while it still
        // points to this activity, so a newer registration under that key is left in place.
        session.registerCallback(P2PService.startTime, this);
        // Contacts and payments are paged from the number held: this screen loads them afresh.
        session.put(new P2PContactsDataContainer());
        session.put(new P2PPaymentsDataContainer());
        // Only the session request starts here; the other loads wait for its success in
        // onDataReceived.
        startRequests(new int[]{1032});
        // Messages queued in the session's pendingMessages are taken out one by one and handled
        // through onMessage as if just received.
        for (Message message : session.pendingMessages) {
            session.pendingMessages.remove(message);
            onMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        if (AppSession.getInstance().getCallback(P2PService.startTime) == this) {
            AppSession.getInstance().removeCallback(P2PService.startTime);
        }
        super.onDestroy();
    }

    /** Starts P2PService with a batch of request types; data[i] is the data of request i. */
    private void startRequests(int[] requestTypes, Bundle... data) {
        // working stays true until onResult reports this batch's id. Data bundles travel under the
        // keys "0", "1" and so on, matching their request's index, so requestData's single bundle
        // goes as "0".
        working = true;
        Intent intent = new Intent(this, P2PService.class)
                .putExtra("p2p_service_requestid", ++lastRequestId)
                .putExtra("p2p_service_requesttypes", requestTypes);
        for (int i = 0; i < data.length; i++) {
            intent.putExtra(Integer.toString(i), data[i]);
        }
        startService(intent);
    }

    /** Sends one P2P request with its data; the answer goes to the screen in front. */
    public void requestData(int requestType, Bundle params) {
        // refreshPayments passes null as params here.
        startRequests(new int[]{requestType}, params);
    }

    @Override
    public void onMessage(Message msg) {
        // arg1 2001 marks a success, with the request type in arg2; any other arg1 is a failure,
        // whose request type and error code come from the message's data. In both cases the
        // activity acts first, and then the screen in front gets the same answer.
        Bundle data = msg.getData();
        BaseP2PController screen = getScreen();
        if (msg.arg1 == 2001) {
            onDataReceived(msg.arg2);
            if (screen != null) {
                screen.onDataReceived(msg.arg2, data, true);
            }
        } else {
            int requestType = data.getInt("p2p_key_request_type");
            int error = data.getInt("p2p_key_request_error");
            if (requestType == 1037) {
                // A failed payment drops its token, so the next send to a contact without a
                // confirmed phone asks for a token again.
                requestParams.remove("SecondFactorToken");
            }
            showError(requestType, error);
            if (screen != null) {
                screen.onDataReceivedCode(requestType, data, error);
            }
        }
    }

    @Override
    public void onResult(long requestId) {
        if (requestId == lastRequestId) {
            working = false;
            onRequestCompleted(0);
        }
    }

    private void onDataReceived(int requestType) {
        switch (requestType) {
            case 1032:
                // The other requests carry the provider session that this answer opened.
                startRequests(new int[]{1033, 1034, 1035, 1036});
                break;
            // Each load replaces the spinner's or the list's adapter with one built from the
            // container that the answer has just filled.
            case 1034:
                P2PAccountsDataContainer accounts = (P2PAccountsDataContainer) AppSession.getInstance()
                        .getDataContainer(P2PAccountsDataContainer.class.getName());
                accountView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accounts.getAccounts()));
                break;
            case 1035:
                P2PContactsDataContainer contacts = (P2PContactsDataContainer) AppSession.getInstance()
                        .getDataContainer(P2PContactsDataContainer.class.getName());
                contactView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, contacts.getContacts()));
                break;
            case 1036:
                List<String> rows = new ArrayList<>();
                for (P2PPaymentEntry payment : getPayments()) {
                    // Each row reads first name, last name, amount and status, with two spaces
                    // between the name and the other parts, in the container's order, which the
                    // click handler relies on.
                    rows.add(payment.getFirstName() + " " + payment.getLastName() + "  "
                            + AppUtils.formatCurrency(payment.getAmount()) + "  " + payment.getStatus());
                }
                activityList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
                break;
            case 1037:
                // A sent payment's answer leads to its confirmation screen.
                showPaymentSent();
                break;
            default:
                break;
        }
    }

    private List<P2PPaymentEntry> getPayments() {
        return ((P2PPaymentsDataContainer) AppSession.getInstance()
                .getDataContainer(P2PPaymentsDataContainer.class.getName())).getPayments();
    }

    /** The server's message for a refused request, or the network error. */
    private void showError(int requestType, int error) {
        // Only error code 2008 looks up the server's message stored for the request type. Without
        // a stored message it falls back to the backend error text; any other code shows the
        // network error text.
        ErrorDataContainer container = error == 2008 ? AppSession.getInstance().getError(requestType) : null;
        String message = container != null && container.getErrorMessage() != null ? container.getErrorMessage()
                : AppUtils.resolveStringId(error == 2008 ? R.string.AlertMessage_BackendServerError
                : R.string.AlertMessage_NetworkError);
        showAlert(message);
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(ContextUtils.getThemedContext(this)).setTitle(R.string.AlertTitle_Sorry)
                .setMessage(message).setPositiveButton(R.string.AlertButton_OK, null).show();
    }

    /**
     * Sends the payment of the form. A contact without a confirmed phone number first goes
     * through the second-factor token screen; the payment is sent when the user comes back
     * with a token.
     */
    private void sendMoney() {
        P2PContactEntry contact = (P2PContactEntry) contactView.getSelectedItem();
        P2PAccountsDataContainer.Account account = (P2PAccountsDataContainer.Account) accountView.getSelectedItem();
        String amount = amountView.getText().toString().trim();
        // A null selection, such as a spinner whose list has not loaded, or an amount that
        // isPositiveAmount rejects stops the send with the same prompt.
        if (contact == null || account == null || !AppUtils.isPositiveAmount(amount)) {
            showAlert(getString(R.string.p2p_enter_amount));
            return;
        }
        if (!contact.hasConfirmedPhone() && !requestParams.containsKey("SecondFactorToken")) {
            // The flag makes onBackStackChanged call sendMoney again once the token screen is
            // gone, but only if requestParams holds a SecondFactorToken by then.
            sendWaitingForToken = true;
            Bundle args = new Bundle();
            args.putSerializable("p2p_key_send_contact_entry", contact);
            showScreen(new P2PSharedSecretFragment(), args);
            return;
        }
        // The copy carries requestParams, with any token, plus the form's fields. The speed is
        // NEXT_DAY only when that radio button is checked, and STANDARD otherwise, including when
        // none is checked.
        Bundle params = new Bundle(requestParams);
        params.putString("contactId", contact.getId());
        params.putString("fromAccountId", account.getId());
        params.putString("amount", amount);
        params.putString("transferSpeed", (speedView.getCheckedRadioButtonId() == R.id.p2p_speed_next_day
                ? P2PTransferSpeedEnum.NEXT_DAY : P2PTransferSpeedEnum.STANDARD).value());
        requestData(1037, params);
    }

    /** The payment went out: its confirmation, and the activity with it. */
    private void showPaymentSent() {
        // The sent payment is read from the session container stored under P2PPaymentEntry's class
        // name.
        P2PPaymentEntry payment = (P2PPaymentEntry) AppSession.getInstance()
                .getDataContainer(P2PPaymentEntry.class.getName());
        Bundle args = new Bundle();
        args.putString("P2P_FROM_ACCOUNT", payment.getAccountName() + " " + payment.getDisplayAccountNumber());
        args.putString("P2P_TO_FIRSTNAME", payment.getFirstName());
        args.putString("P2P_TO_LASTNAME", payment.getLastName());
        args.putString("P2P_SENDMONEY_AMOUNT", payment.getAmount());
        args.putString("P2P_CONFIRMATION", payment.getConfirmationNumber());
        args.putString("P2P_DELIVERY_SPEED", payment.getTransferSpeed().transferSpeed);
        // Whether a token was used is recorded before the token is dropped; each token serves a
        // single payment.
        args.putBoolean("P2P_PAYMENT_IS_SHARED_SECRET", requestParams.containsKey("SecondFactorToken"));
        requestParams.remove("SecondFactorToken");
        // The amount field is emptied, and the activity list is loaded afresh before the
        // confirmation opens.
        amountView.setText("");
        refreshPayments();
        showScreen(new P2PSendMoneyDetailsFragment(), args);
    }

    /** A payment that the provider holds opens with its choices: cancel it or call the FI. */
    private void openPayment(P2PPaymentEntry payment) {
        // Only pending payments open; a tap on any other row does nothing.
        if (!payment.isPending()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("P2P_TO_FIRSTNAME", payment.getFirstName());
        args.putString("P2P_TO_LASTNAME", payment.getLastName());
        args.putString("P2P_SENT_TO_TOKEN", payment.getToken());
        args.putString("P2P_FROM_ACCOUNT", payment.getAccountName());
        args.putString("P2P_DISPLAY_ACCOUNT_NUMBER", payment.getDisplayAccountNumber());
        args.putString("P2P_DELIVERY_SPEED", payment.getTransferSpeed().transferSpeed);
        args.putString("P2P_SENDMONEY_AMOUNT", payment.getAmount());
        args.putString("P2P_PAYMENT_ID", payment.getId());
        args.putString("P2P_PAYMENT_STATUS", payment.getStatus());
        showScreen(new P2PPendingFragment(), args);
    }

    private void showScreen(BaseP2PController screen, Bundle args) {
        screen.setArguments(args);
        // Each screen replaces the one in p2p_screen and joins the back stack, so back returns to
        // the previous screen and, from the first one, to the tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.p2p_screen, screen).addToBackStack(null).commit();
    }

    /** The P2P screen in front of the tabs, or null. */
    private BaseP2PController getScreen() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.p2p_screen);
        // A fragment that is not a BaseP2PController, or is not added, yields null, so callers
        // skip the hand-off.
        return screen instanceof BaseP2PController && screen.isAdded() ? (BaseP2PController) screen : null;
    }

    @Override
    public void onBackStackChanged() {
        // While screens remain, the front one's progress is hidden unless a batch is still
        // running. For example, after popping to a screen with no request pending, its loading
        // indicator is cleared.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (!working) {
                onRequestCompleted(0);
            }
            return;
        }
        // With the stack empty the tabs come back, and a send that went to the token screen is
        // retried once; the flag is cleared first, so a later empty stack cannot send again.
        showTabs();
        if (sendWaitingForToken) {
            sendWaitingForToken = false;
            if (requestParams.containsKey("SecondFactorToken")) {
                sendMoney();
            }
        }
    }

    /** A P2P screen takes the place of the tabs' content. */
    public void prepareForFragment() {
        // Shows the screen container and hides both tab panes; showTabs reverses this.
        findViewById(R.id.p2p_screen).setVisibility(View.VISIBLE);
        payPane.setVisibility(View.GONE);
        activityList.setVisibility(View.GONE);
    }

    private void showTabs() {
        // The selected tab's tag picks the pane: the pay tab's tag shows the form, and any other
        // tag shows the activity list.
        boolean pay = getString(R.string.p2p_pay_tab_tag).equals(tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
        findViewById(R.id.p2p_screen).setVisibility(View.GONE);
        payPane.setVisibility(pay ? View.VISIBLE : View.GONE);
        activityList.setVisibility(pay ? View.GONE : View.VISIBLE);
    }

    public void setSelectedTab(String tag) {
        // Every tab whose tag equals the given one is selected; a tag that matches no tab selects
        // nothing.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tag.equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
            }
        }
    }

    public void selectActivityTab() {
        setSelectedTab(getString(R.string.p2p_activity_tab_tag));
    }

    public void setTabsEnabled(boolean enabled) {
        // The tab views are taken as the children of TabLayout's first child, and each one is
        // enabled or disabled in turn.
        ViewGroup tabViews = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < tabViews.getChildCount(); i++) {
            tabViews.getChildAt(i).setEnabled(enabled);
        }
    }

    /** The requests are answered: the screen in front no longer shows its progress. */
    public void onRequestCompleted(int requestCode) {
        // The screen in front, if any, hides its progress; requestCode plays no part in it.
        BaseP2PController screen = getScreen();
        if (screen != null) {
            screen.hideLoading();
        }
    }

    /** Loads the payments again, from the first. */
    public void refreshPayments() {
        // The empty container resets the paging, as in onCreate, before the payments are requested
        // again.
        AppSession.getInstance().put(new P2PPaymentsDataContainer());
        requestData(1036, null);
    }

    public Navigator getNavigator() {
        return navigator;
    }

    @Override
    public void onBackPressed() {
        BaseP2PController screen = getScreen();
        // A screen that handles back itself keeps the activity from acting; otherwise the default
        // back pops a screen or leaves the activity.
        if (screen != null && screen.shouldHandleBack()) {
            return;
        }
        super.onBackPressed();
    }
}
