package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.fragment.BillPayFragment2;
import com.banking.activities.fragment.BillPayPayeeFragment;
import com.banking.activities.fragment.BillPayRegistrationFragment;
import com.banking.callbacks.ListenerHost;
import com.banking.callbacks.MessageHandler;
import com.banking.controller.IFSActivityController;
import com.banking.events.MerchantClearEvent;
import com.banking.events.MerchantSearchRequestEvent;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.model.request.beans.BillPayBaseInfoObj;
import com.banking.model.request.beans.BillPayPayeeInfoObj;
import com.banking.model.request.beans.BillsDataChangeInfoObj;
import com.banking.model.request.beans.ScheduledBillsInfoObj;
import com.banking.services.BillPayService;
import com.banking.services.BillPayStartupService;
import com.banking.services.FundingAccountService;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.di.mobilesdk.bp.addpayee.AddPayeeClient;
import com.di.mobilesdk.bp.addpayee.responses.AddPayeeResponse;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bill pay, opened from the menu: loads the user's bill pay data (BillPayStartupService: whether
 * the data is fresh, then the payees; FundingAccountService: the accounts to pay from;
 * BillPayService: the scheduled payments), then shows the pay form (BillPayFragment2) above the
 * payees with their merchant search (BillPayPayeeFragment). A user not yet registered for bill
 * pay gets the registration page (BillPayRegistrationFragment) instead.
 */
public class BillPayActivity extends IFSActivityController implements MessageHandler, ListenerHost {

    /** Error code of the server for a user who has not registered for bill pay. */
    public static final String NOT_REGISTERED = "BILL_PAY_NOT_REGISTERED";

    /** A screen that follows the payee chosen elsewhere (the payee hub, a payee's e-bill). */
    public interface PayeeListener {
        void onPayeeSelected(String payeeId);

        void onPayeeChanged(String payeeId);
    }

    /** A screen whose e-bill state follows the payee's. */
    public interface EBillListener {
        void onPayeeRefreshRequested(String payeeId);
    }

    /** The payee list: redrawn, or a payee taken out after it was deleted. */
    public interface PayeeListListener {
        void refreshPayeeView();

        void onPayeeDeleted(String payeeId);
    }

    /** A screen that tells the host when it leaves. */
    public interface FragmentDetachListener {
    }

    private final List<MessageHandler> listeners = new ArrayList<>();
    private PayeeListener payeeListener;
    private EBillListener eBillListener;
    private PayeeListListener payeeListListener;
    private AddPayeeClient addPayeeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_pay);
        AppSession.getInstance().messageHandler = this;
        AppUtils.getCacheInstance().register(this);
        addPayeeClient = new AddPayeeClient(getString(R.string.server_url), AppSession.getInstance().sessionId,
                AppUtils.getCacheInstance());
        ((EditText) findViewById(R.id.bill_pay_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                search(view.getText().toString().trim());
                return true;
            }
        });
        if (savedInstanceState == null) {
            startService(new Intent(this, FundingAccountService.class));
            loadPayees(true);
        } else {
            showBillPay();
        }
    }

    @Override
    protected void onDestroy() {
        AppUtils.getCacheInstance().unregister(this);
        if (AppSession.getInstance().messageHandler == this) {
            AppSession.getInstance().messageHandler = null;
        }
        super.onDestroy();
    }

    /** Asks for the payees, after the check that the data is fresh on the first load. */
    private void loadPayees(boolean first) {
        ArrayList<BaseInfoObj> requests = new ArrayList<>();
        if (first) {
            requests.add(new BillsDataChangeInfoObj());
        }
        requests.add(new BillPayPayeeInfoObj(1008, 1, null));
        startService(new Intent(this, BillPayStartupService.class).putParcelableArrayListExtra("key_requests", requests));
    }

    private void search(String query) {
        if (TextUtils.isEmpty(query)) {
            AppUtils.getCacheInstance().post(new MerchantClearEvent());
        } else {
            AppUtils.getCacheInstance().post(new MerchantSearchRequestEvent(query));
            addPayeeClient.searchMerchants(query);
        }
    }

    /** A payee was added: the payee list loads again, and the search is cleared. */
    @Subscribe
    public void onAddPayeeResponse(AddPayeeResponse response) {
        if (response.getType() == AddPayeeResponse.Type.ADD_PAYEE_SUCCESS_EVENT) {
            ((EditText) findViewById(R.id.bill_pay_search)).setText("");
            AppUtils.getCacheInstance().post(new MerchantClearEvent());
            loadPayees(false);
        }
    }

    /** The answers of the bill pay services. */
    @Override
    public void onMessage(Message msg) {
        ErrorDataContainer error = AppSession.getInstance().getError(msg.arg2);
        if (msg.arg1 != 2002 && error != null && NOT_REGISTERED.equals(error.getErrorCode())) {
            setScreen(new BillPayRegistrationFragment());
            return;
        }
        if (msg.arg2 == 1008) {
            for (MessageHandler listener : new ArrayList<>(listeners)) {
                listener.onMessage(msg);
            }
        }
        if (msg.arg2 == 1001 && msg.arg1 == 2002) {
            showBillPay();
            List<BillPayBaseInfoObj> group = new ArrayList<>();
            group.add(new ScheduledBillsInfoObj());
            AppSession.getInstance().billGroups = Collections.singletonList(group);
            startService(new Intent(this, BillPayService.class));
        }
    }

    private void showBillPay() {
        findViewById(R.id.bill_pay_loading).setVisibility(View.GONE);
        if (getSupportFragmentManager().findFragmentById(R.id.bill_pay_form) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.bill_pay_form, new BillPayFragment2())
                    .add(R.id.bill_pay_payees, new BillPayPayeeFragment())
                    .commitNow();
        }
    }

    @Override
    public void registerListener(MessageHandler listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(MessageHandler listener) {
        listeners.remove(listener);
    }

    public void addListener(PayeeListener listener) {
        payeeListener = listener;
    }

    public void addListener(EBillListener listener) {
        eBillListener = listener;
    }

    public void unregisterPayeeListener() {
        payeeListener = null;
    }

    public void unregisterEBillListener() {
        eBillListener = null;
    }

    public void setPayeeListListener(PayeeListListener listener) {
        payeeListListener = listener;
    }

    public void notifyFragmentDetached() {
        payeeListListener = null;
    }
}
