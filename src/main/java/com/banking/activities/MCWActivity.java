/*
 * Drives a mobile cash withdrawal through the app's event bus. The activity registers on the bus
 * in onCreate. Bus events set accountId and amount, and the confirm button validates them before
 * handing a new MCWTransaction to MobileCashHandler. The handler reports back through started,
 * succeeded and error events. A success records the pending withdrawal and reloads the account
 * details over NetworkService, whose successful answer clears the updateAcc flag. The bus
 * registration lasts from onCreate to onDestroy.
 */
package com.banking.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.components.MCWAccountView;
import com.banking.controller.IFSActivityController;
import com.banking.events.AccountSelectedEvent;
import com.banking.events.AccountSelectorClickEvent;
import com.banking.events.AmountSelectedEvent;
import com.banking.events.MCWErrorEvent;
import com.banking.events.MCWStartedEvent;
import com.banking.events.MCWSucceededEvent;
import com.banking.mcw.MCWSession;
import com.banking.mcw.MCWTransaction;
import com.banking.mcw.MobileCashHandler;
import com.banking.model.datacontainer.MCW.MCWInteractionDataContainer;
import com.banking.model.datacontainer.common.Account;
import com.banking.model.request.beans.AccountDetailsInfoObj;
import com.banking.model.request.beans.MCWAuthTokenInfoObj;
import com.banking.services.NetworkService;
import com.banking.session.AppSession;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.MobileCashUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

/**
 * Mobile cash withdrawal, opened from the menu: the user chooses a deposit account and an amount
 * and confirms; MobileCashHandler gets the withdrawal's token from the server and stages it. A
 * staged withdrawal is kept (MobileCashUtils) until it expires, and the messages list shows it.
 * The account and amount pickers report through the app's event bus.
 */
public class MCWActivity extends IFSActivityController implements MessageHandler {

    /** Messages of MobileCashUtils.validateWithdrawalAmount's error codes 1 to 6. */
    private static final int[] AMOUNT_ERRORS = {0, R.string.mcw_amount_zero, R.string.mcw_amount_under_minimum,
            R.string.mcw_amount_over_maximum, R.string.mcw_amount_not_multiple,
            R.string.mcw_amount_insufficient_funds, R.string.mcw_amount_no_account};

    /**
     * The shared bus carries the picker events and MobileCashHandler's results; this activity
     * receives them only while it is registered, from onCreate to onDestroy.
     */
    private final Bus bus = AppUtils.getCacheInstance();
    private MCWAccountView accountView;
    private View confirmButton;
    private TextView statusView;
    /**
     * accountId and amount hold only what the last AccountSelectedEvent and AmountSelectedEvent
     * carried. Before any event they are null and 0, and withdraw passes them to the validator as
     * they are.
     */
    private String accountId;
    private float amount;
    /**
     * Set by withdraw before the handler starts; onSucceeded reads its amount, so a success always
     * refers to the transaction started last.
     */
    private MCWTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcw_activity);
        accountView = (MCWAccountView) findViewById(R.id.mcw_account);
        statusView = (TextView) findViewById(R.id.mcw_status);
        confirmButton = findViewById(R.id.mcw_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();
            }
        });
        bus.register(this);
        // With no deposit accounts the view is left unbound, and accountId stays null until an
        // account is selected.
        List<Account> accounts = MobileCashUtils.getDepositAccounts();
        if (!accounts.isEmpty()) {
            accountView.bindAccount(accounts.get(0), 0);
        }
    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onAccountSelectorClick(AccountSelectorClickEvent event) {
        // The list is read again on each click, and the chosen index maps straight back to it, so
        // names[i] must describe accounts.get(i). A name is the nickname, or the description when
        // the nickname is empty, then a space and the display number.
        final List<Account> accounts = MobileCashUtils.getDepositAccounts();
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            Account account = accounts.get(i);
            names[i] = (TextUtils.isEmpty(account.getNickName()) ? account.getDescription() : account.getNickName())
                    + " " + account.getDisplayAccNumber();
        }
        new AlertDialog.Builder(ContextUtils.getThemedContext(this)).setTitle(R.string.mcw_choose_account)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountView.bindAccount(accounts.get(which), which);
                    }
                }).show();
    }

    @Subscribe
    public void onAccountSelected(AccountSelectedEvent event) {
        accountId = event.accountId;
    }

    @Subscribe
    public void onAmountSelected(AmountSelectedEvent event) {
        // The event's text is parsed into a float here; nothing is checked until confirm is
        // pressed.
        amount = MobileCashUtils.parseCurrencyAmount(event.amount);
    }

    /** Checks the amount for the account, then asks the server for the withdrawal's token. */
    private void withdraw() {
        // A non-zero code indexes AMOUNT_ERRORS directly, so codes 1 to 6 pick its entries 1 to 6
        // and entry 0 is never shown. Each message gets the formatted maximum as its argument; for
        // example, a maximum of 500 goes to formatCurrency as "500".
        int maximum = MobileCashUtils.getMaxWithdrawalAmount();
        int error = MobileCashUtils.validateWithdrawalAmount(amount, accountId, maximum);
        if (error != 0) {
            showAlert(getString(AMOUNT_ERRORS[error], AppUtils.formatCurrency(Integer.toString(maximum))));
            return;
        }
        // Confirm stays disabled until onError enables it again; a success leaves it disabled.
        confirmButton.setEnabled(false);
        transaction = new MCWTransaction(accountId, amount);
        // The handler gets the bus, a session built from the current session id, the transaction
        // and a MobileCashUtils, and it begins with an auth token request; its outcome comes back
        // as the bus events handled below.
        new MobileCashHandler(bus, new MCWSession(AppSession.getInstance().sessionId), transaction,
                new MobileCashUtils()).startInteraction(new MCWAuthTokenInfoObj());
    }

    @Subscribe
    public void onStarted(MCWStartedEvent event) {
        statusView.setText(R.string.mcw_staging);
    }

    /**
     * The withdrawal is staged: it is kept as pending, and shown; the accounts, with its hold on
     * the balance, are loaded again.
     */
    @Subscribe
    public void onSucceeded(MCWSucceededEvent event) {
        // The staged withdrawal's id comes from the session's interaction container. The id and
        // the transaction's amount are saved as pending. The status then shows the amount, the
        // account name read from the account view's top line, and the id.
        MCWInteractionDataContainer staged = (MCWInteractionDataContainer) AppSession.getInstance()
                .getDataContainer(MCWInteractionDataContainer.class.getName());
        MobileCashUtils.savePendingMcwTransaction(staged.getId(), transaction.amount);
        statusView.setText(getString(R.string.mcw_staged, AppUtils.formatCurrency(Float.toString(transaction.amount)),
                ((TextView) findViewById(R.id.account_name_top_line)).getText(), staged.getId()));
        // MobileCashHandler has dropped the accounts and flags them for update (updateAcc).
        NetworkService.send(new AccountDetailsInfoObj(), this);
    }

    @Override
    public void onMessage(Message msg) {
        // Only a success (arg1 2002) of the account details request clears updateAcc; any other
        // answer leaves the flag as it was.
        if (msg.arg1 == 2002) {
            AppPrefs.putBoolean("updateAcc", false);
        }
    }

    @Subscribe
    public void onError(MCWErrorEvent event) {
        // The status is cleared and confirm enabled again, so the user can retry after the alert.
        statusView.setText("");
        confirmButton.setEnabled(true);
        // The error type's name is lower-cased with Locale.US, so the result does not depend on
        // the device locale, and that name is looked up as a string resource; a type named FOO_BAR
        // looks up foo_bar.
        showAlert(getString(getResources().getIdentifier(event.type.name().toLowerCase(Locale.US), "string", getPackageName())));
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(ContextUtils.getThemedContext(this)).setTitle(R.string.AlertTitle_Sorry)
                .setMessage(message).setPositiveButton(R.string.AlertButton_OK, null).show();
    }
}
