/*
 * Drives a bill-payment form where the user picks a payee, a funding account, an amount, a date
 * and an optional memo, then confirms and submits a scheduled payment request. Row clicks open
 * bottom-sheet pickers built by createPickerView or a DatePickerFragment, and picker selections
 * flow back through setPayee, setFromAccount and applyBusinessDate into the selection fields and
 * views. validateForm checks the fields in a fixed order and reopens the first missing one. The
 * confirmation dialog built in onCreateDialog stores the payee, account and date view models that
 * submitPayment later reads, so the dialog must be created before submitting. Selection ids,
 * flags, the business date and an open picker type are saved to the instance state and replayed by
 * restoreState once the payee and account lists are loaded.
 */
package com.banking.activities.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.components.BannerLayout;
import com.banking.components.BottomSheetDialog;
import com.banking.components.BottomSheetDialogBuilder;
import com.banking.components.DatePickerFragment;
import com.banking.components.MoneyControl;
import com.banking.components.errorhandler.ErrorDialog;
import com.banking.components.errorhandler.ErrorHandlerFactory;
import com.banking.components.errorhandler.ErrorResult;
import com.banking.components.errorhandler.ServiceErrorHandler;
import com.banking.config.ConfigProvider;
import com.banking.controller.BaseFragment;
import com.banking.model.JSON.userConfiguration.BillPayConfiguration;
import com.banking.model.datacontainer.BusinessDate.BusinessDate;
import com.banking.model.datacontainer.BusinessDateDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.FundingAccountDataContainer;
import com.banking.model.datacontainer.PayeeDataContainer;
import com.banking.model.datacontainer.eBill.EBill;
import com.banking.model.datacontainer.fundingaccount.FundingAccount;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.model.request.beans.BillPayBaseInfoObj;
import com.banking.model.request.beans.BusinessDateInfoObj;
import com.banking.model.request.beans.FundingAccountsInfoObj;
import com.banking.model.request.beans.SchedulePaymentInfoObj;
import com.banking.session.AppSession;
import com.banking.utils.AccessibilityUtil;
import com.banking.utils.AppUtils;
import com.banking.utils.BillPayPreferences;
import com.banking.utils.ContextUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.DateViewModel;
import com.banking.viewmodel.EBillViewModel2;
import com.banking.viewmodel.EBillViewModel;
import com.banking.viewmodel.EBillViewModel.AmountInfo;
import com.banking.viewmodel.FundingAccountViewModel;
import com.banking.viewmodel.PayeeViewModel;
import com.banking.viewmodel.picker.PickerItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Most methods dereference the view fields assigned in bindViews, so that method has to run before
 * them.
 */
public class BillPayFragment extends BaseFragment {

    /**
     * These constants serve both as picker types for createPickerView and bottomSheetType, and as
     * dialog ids for onCreateDialog; bottomSheetType 0 means no picker.
     */
    protected static final int PAYEE_PICKER_DIALOG = 1000;
    /**
     * As a dialog id this value builds the payment confirmation summary, not an account list.
     */
    protected static final int ACCOUNT_PICKER_DIALOG = 1001;
    /**
     * As a dialog id this value builds the below-minimum-amount message; as a picker type it
     * builds the e-bill amount options.
     */
    protected static final int AMOUNT_PICKER_DIALOG = 1002;

    /**
     * The three view models are filled only when the confirmation dialog is created and are read
     * by submitPayment.
     */
    protected PayeeViewModel payeeViewModel;
    protected FundingAccountViewModel fundingAccountViewModel;
    protected DateViewModel dateViewModel;

    protected View memoRow;
    protected EditText memoEntry;
    protected TextView payeeNameView;
    protected MoneyControl amountEntry;
    protected TextView payeeAccountNumberView;
    protected TextView fromAccountNameView;
    protected ImageView iconView;
    protected TextView dateValueView;
    protected TextView dateInformationView;
    protected TextView fromAccountNumberView;
    protected BottomSheetDialog bottomSheet;
    protected Payee selectedPayee;
    protected View amountRow;
    protected View toRow;
    protected List<Payee> payeeList;
    /**
     * Epoch milliseconds of the chosen day, turned back into a BusinessDate through
     * BillPayPreferences.getBusinessDate; it stays 0 until a date is picked or restored.
     */
    protected long businessDate;
    protected View fromRow;
    /**
     * Set once the amount field has been revealed or filled; validateForm refuses the form while
     * it is false.
     */
    protected boolean amountEntered;
    protected BannerLayout banner;
    protected boolean dateSelected;
    protected View dateRow;
    protected FundingAccount selectedAccount;
    protected List<FundingAccount> accountList;
    protected EBill eBill;
    /**
     * When true, the amount row opens the e-bill amount options instead of free entry.
     */
    protected boolean eBillPayment = false;
    /**
     * Records the last picker type built; it is saved only while the sheet is showing, so a
     * restore reopens exactly that picker.
     */
    protected int bottomSheetType;
    /**
     * Holds the memo watcher currently attached, so it can be removed before a new one is added
     * and at most one stays on the field.
     */
    private TextWatcher memoWatcher;

    protected View.OnClickListener payeeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showBottomSheet(createPickerView(PAYEE_PICKER_DIALOG));
        }
    };

    protected View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showBottomSheet(createPickerView(ACCOUNT_PICKER_DIALOG));
        }
    };

    protected View.OnClickListener amountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In free-entry mode the first tap reveals the field, marks the amount as entered and
            // seeds "0.00"; later taps only refocus and raise the keyboard.
            if (!eBillPayment) {
                if (amountEntry.getVisibility() != View.VISIBLE) {
                    amountEntry.setVisibility(View.VISIBLE);
                    amountEntered = true;

                    amountEntry.setAmount("0.00");
                }

                amountEntry.requestFocus();
                AppUtils.showKeyboard(amountEntry);
            } else {
                // The keyboard is hidden before the e-bill options sheet opens so it does not
                // cover the sheet.
                AppUtils.hideKeyboard(amountEntry.getWindowToken());
                showBottomSheet(createPickerView(AMOUNT_PICKER_DIALOG));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getThemedInflater(inflater).inflate(R.layout.bill_pay_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setProgressVisible(0);

        // Starts with no picker recorded, so showBottomSheetIfNeeded stays idle unless
        // restoreState loads a saved type.
        this.bottomSheetType = 0;

        // Accounts are fetched only when the session holds no non-empty funding-account container;
        // otherwise the cached list becomes accountList directly.
        if (!hasFundingAccounts()) {
            sendRequest(new FundingAccountsInfoObj());
        } else {
            loadFundingAccounts();
        }

        PayeeDataContainer payeeContainer = (PayeeDataContainer) AppSession
                .getInstance().getDataContainer(PayeeDataContainer.class.getName());

        // Without a payee container payeeList stays null, payee lookups return null and the payee
        // picker is built empty.
        if (payeeContainer != null) {
            payeeList = payeeContainer.getPayeeList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("bill_pay_date_selected", dateSelected);
        outState.putBoolean("bill_pay_amount_entered", amountEntered);
        // The amount text is saved even when no amount was entered; restoreState applies it only
        // if the entered flag was saved as true.
        outState.putString("bill_pay_amount", amountEntry.getText().toString());
        outState.putLong("bill_pay_business_date", businessDate);

        outState.putBoolean("is_eBill_payment", eBillPayment);

        if (selectedPayee != null) {
            outState.putString("bill_pay_to_id", selectedPayee.getPayeeId());
        }

        if (selectedAccount != null) {
            outState.putString("bill_pay_from_id", selectedAccount.getFundingAccId());
        }

        // The picker type is written only while the sheet is visible, so after restore the missing
        // key reads as 0 and no sheet reopens.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            outState.putInt("bottom_sheet_type", bottomSheetType);
        }
    }

    /**
     * The saved ids resolve only if payeeList and accountList are already loaded; an id that
     * cannot be found yields null, which setPayee and setFromAccount ignore.
     */
    protected void restoreState(Bundle savedInstanceState) {

        // Restore form data and any visible dialogs.
        String amount = savedInstanceState.getString("bill_pay_amount", "");
        String payeeId = savedInstanceState.getString("bill_pay_to_id", "");
        String accountId = savedInstanceState.getString("bill_pay_from_id", "");

        // The payee goes first: setting it resets the amount state, which is restored after it.
        setPayee(findPayee(payeeId));
        // A missing account id is read as "", and findFundingAccount maps an empty id to the
        // default account rather than to null.
        setFromAccount(findFundingAccount(accountId));

        dateSelected = savedInstanceState.getBoolean("bill_pay_date_selected", false);
        amountEntered = savedInstanceState.getBoolean("bill_pay_amount_entered", false);

        eBillPayment = savedInstanceState.getBoolean("is_eBill_payment", false);

        businessDate = savedInstanceState.getLong("bill_pay_business_date", 0);

        // getInt without a default returns 0 when the key was never saved, which keeps the sheet
        // closed.
        bottomSheetType = savedInstanceState.getInt("bottom_sheet_type");

        if (amountEntered) {
            // setAmount ignores an empty string, so a saved empty amount leaves the field as it is
            // even when the flag is set.
            setAmount(amount);
        }

        showBottomSheetIfNeeded();

        // Re-attach the date picker listener.
        DatePickerFragment datePicker = (DatePickerFragment) getFragmentManager()
                .findFragmentByTag(DatePickerFragment.class.getSimpleName());

        // The fragment manager restores the picker fragment itself but not the listener field, so
        // a fresh listener is attached to keep date changes reaching this fragment.
        if (datePicker != null)
            datePicker.dateChangedListener = createDateChangedListener();
    }

    /**
     * Redisplays the stored date only if the user had picked one, looking it up again from
     * businessDate.
     */
    protected void applySelectedDate() {
        if (dateSelected)
            applyBusinessDate(BillPayPreferences.getBusinessDate(businessDate));
    }

    protected void showBottomSheetIfNeeded() {
        if (bottomSheetType > 0)
            showBottomSheet(createPickerView(bottomSheetType));
    }

    /**
     * Records the id in currentDialogId, then builds the confirmation summary or the
     * minimum-amount notice; any other id goes to the base class.
     */
    @Override
    protected final Dialog onCreateDialog(int id) {
        Dialog dialog;

        currentDialogId = id;

        switch (id) {
            case ACCOUNT_PICKER_DIALOG: {
                Context context = ContextUtils.getThemedContext(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.bill_pay_make_payment_confirmation_dialog, null);

                // These assignments overwrite the shared view models with the current selection;
                // submitPayment sends whatever they hold when Yes is tapped.
                payeeViewModel = new PayeeViewModel(selectedPayee);
                fundingAccountViewModel = new FundingAccountViewModel(selectedAccount);
                dateViewModel = new DateViewModel(BillPayPreferences.getBusinessDate(businessDate));

                setTextById(layout, R.id.bill_pay_dialog_to_payee_name, payeeViewModel.getName());
                setTextById(layout, R.id.bill_pay_dialog_payee_to_account_number, payeeViewModel.getAccountText());
                setTextById(layout, R.id.bill_pay_dialog_from_account_name, fundingAccountViewModel.getName());
                setTextById(layout, R.id.bill_pay_dialog_from_account_number, fundingAccountViewModel.getAccountText());
                setTextById(layout, R.id.bill_pay_dialog_date_value, dateViewModel.getDisplayText());
                setTextById(layout, R.id.bill_pay_dialog_date_label, getSendOnLabel());
                // The amount is shown as the entry's raw text, the same string submitPayment
                // sends.
                setTextById(layout, R.id.bill_pay_dialog_amount_value, amountEntry.getText().toString());

                // The expected delivery date is only shown for the send-on payment model.
                String deliverByDate = "";
                if (BillPayPreferences.getPaymentModel() == BillPayConfiguration.BillPayPaymentModel.SEND_ON) {
                    Date expectedDeliveryDate = dateViewModel.businessDate.getExpectedDeliveryDate();

                    if (expectedDeliveryDate != null) {
                        deliverByDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(expectedDeliveryDate);
                    }
                }

                showDeliverByDate(layout, deliverByDate);

                showMemo(layout, payeeViewModel.getDeliveryMethod(), memoEntry.getText().toString());

                builder.setView(layout);
                builder.setTitle(AppUtils.resolveStringId(R.string.bill_pay_confirmation_title));
                // The dialog cannot be cancelled, so it closes only through Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton(AppUtils.resolveStringId(R.string.AlertButton_Yes), createConfirmListener());
                builder.setNegativeButton(AppUtils.resolveStringId(R.string.AlertButton_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismissActiveDialog();
                    }
                });

                dialog = builder.create();
            }
            break;

            case AMOUNT_PICKER_DIALOG: {
                Context context = ContextUtils.getThemedContext(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(AppUtils.resolveStringId(R.string.Dialog_Information_Title));
                // The minimum goes through float and back, so a configured "25" shows as the
                // formatted form of "25.0", and missing rules show the formatted form of "0.0".
                builder.setMessage(AppUtils.getString2(R.string.Invalid_ammount_filled,
                        new Object[]{AppUtils.formatCurrency(Float.toString(AppUtils.parseFloatOrZero(getMinimumAmount())))}));
                builder.setPositiveButton(AppUtils.resolveStringId(R.string.AlertButton_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismissActiveDialog();
                            }
                        });

                dialog = builder.create();
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void handleErrorMessage(Message msg) {
        // Process the error data container.
        AppSession appSession = AppSession.getInstance();
        // arg2 picks the stored error record and arg1 carries the category code passed to the
        // service error handler.
        ErrorDataContainer errorObj = appSession.getError(msg.arg2);

        MessageHandler.ErrorCategory category = MessageHandler.ErrorCategory.fromCode(msg.arg1);
        ErrorResult result = ErrorHandlerFactory.getHandler(ServiceErrorHandler.class).handle(category, errorObj);

        // A session timeout goes to onSessionTimedOut; every other result is shown in an
        // ErrorDialog.
        if (ErrorResult.ErrorType.SESSION_TIMEOUT == result.type) {
            onSessionTimedOut();
        } else {
            // Display an error dialog fragment.
            ErrorDialog errorDialog = ErrorDialog.newInstance(result, null);
            errorDialog.show(getActivity().getSupportFragmentManager(), ErrorDialog.class.getSimpleName());
        }
    }

    protected void schedulePayment(String fundingAccountId, String payeeId, String amount,
                                          Date date, String memo, String billId) {
        String dateString = DateUtils.formatDate(date);
        // An empty memo or bill id is passed to the request as null rather than as an empty
        // string.
        String memoText = (!TextUtils.isEmpty(memo)) ? memo : null;
        String eBillId = (!TextUtils.isEmpty(billId)) ? billId : null;

        SchedulePaymentInfoObj infoObj = new SchedulePaymentInfoObj(fundingAccountId, payeeId,
                amount, dateString, memoText, eBillId);

        sendRequest(infoObj);
    }

    /**
     * Drops any cached business-date container, then asks for business dates for the payee from
     * today to the same day one year on; adding a year to February 29 gives February 28.
     */
    protected static BillPayBaseInfoObj createBusinessDateInfo(String payeeId, AppSession appSession) {
        Object container = appSession.getDataContainer(BusinessDateDataContainer.class.getName());

        if (container != null) {
            appSession.remove(BusinessDateDataContainer.class.getName());
        }

        GregorianCalendar calendar = new GregorianCalendar();
        String startDate = DateUtils.formatDate(calendar.getTime());

        calendar.add(Calendar.YEAR, 1);

        String endDate = DateUtils.formatDate(calendar.getTime());

        return new BusinessDateInfoObj(payeeId, startDate, endDate);
    }

    private static String getMinimumAmount() {
        BillPayConfiguration.BillPaymentRulesConfig config =
                ConfigProvider.get(BillPayConfiguration.class).getRules();

        // Falls back to "0" when no rules are configured, so every amount passes the minimum
        // check.
        return (config != null) ? config.getMinimum() : "0";
    }

    protected void bindViews(View rootView) {
        memoRow = rootView.findViewById(R.id.bill_pay_memo_row);
        memoEntry = (EditText) rootView.findViewById(R.id.bill_pay_memo_entry);
        payeeNameView = (TextView) rootView.findViewById(R.id.bill_pay_to_payee_name);
        amountEntry = (MoneyControl) rootView.findViewById(R.id.bill_pay_amount_entry);
        fromAccountNameView = (TextView) rootView.findViewById(R.id.bill_pay_from_account_name);
        payeeAccountNumberView = (TextView) rootView.findViewById(R.id.bill_pay_payee_to_account_number);
        fromAccountNumberView = (TextView) rootView.findViewById(R.id.bill_pay_from_account_number);
        TextView dateLabelView = (TextView) rootView.findViewById(R.id.bill_pay_date_label);
        dateValueView = (TextView) rootView.findViewById(R.id.bill_pay_date_value);
        dateInformationView = (TextView) rootView.findViewById(R.id.bill_pay_date_information);
        iconView = (ImageView) rootView.findViewById(R.id.image_icon);

        BillPayConfiguration.BillPaymentRulesConfig config =
                ConfigProvider.get(BillPayConfiguration.class).getRules();
        // Input is limited from 0 to the configured maximum, or to 100,000,000 passed as
        // Float.toString's "1.0E8" when no rules exist.
        amountEntry.setMinMaxFilter("0",
                (config != null) ? config.getMaximum() : Float.toString(1.0E8f));

        dateLabelView.setText(getSendOnLabel());

        toRow = rootView.findViewById(R.id.bill_pay_to_row);
        amountRow = rootView.findViewById(R.id.bill_pay_amount_row);
        fromRow = rootView.findViewById(R.id.bill_pay_from_row);
        dateRow = rootView.findViewById(R.id.bill_pay_date_row);

        banner = (BannerLayout) rootView.findViewById(R.id.banner);
        banner.setBannerActionLabel(AppUtils.resolveStringId(R.string.bill_pay_unpaid_bills_action));

        // Each row opens its own picker or entry; validateForm reuses these listeners through
        // performClick.
        amountRow.setOnClickListener(amountClickListener);
        toRow.setOnClickListener(payeeClickListener);
        fromRow.setOnClickListener(accountClickListener);
        dateRow.setOnClickListener(createDateClickListener());
    }

    /**
     * Returns the "deliver by" label for the DELIVER_BY model and the "send on" label for any
     * other model.
     */
    protected static String getSendOnLabel() {
        String sendonLabel = AppUtils.resolveStringId(R.string.billpay_sendon);

        if (BillPayConfiguration.BillPayPaymentModel.DELIVER_BY == BillPayPreferences.getPaymentModel()) {
            sendonLabel = AppUtils.resolveStringId(R.string.billpay_deliverby);
        }

        return sendonLabel;
    }

    /**
     * An empty amount is ignored and leaves amountEntered unchanged; otherwise the field is
     * revealed, marked as entered and filled.
     */
    protected final void setAmount(String amount) {
        if (!TextUtils.isEmpty(amount)) {
            if (amountEntry.getVisibility() != View.VISIBLE) {
                amountEntry.setVisibility(View.VISIBLE);
            }

            amountEntered = true;

            amountEntry.setAmount(amount);
        }
    }

    /**
     * Rebuilds the date display from scratch, marks a date as selected and picks the information
     * text below it.
     */
    protected void applyBusinessDate(BusinessDate businessDate1) {
        clearDateFields();

        dateSelected = true;

        DateViewModel dateViewModel1 = new DateViewModel(businessDate1);

        dateValueView.setText(dateViewModel1.getDisplayText());
        dateInformationView.setVisibility(View.GONE);

        // A null business date means the lookup found nothing, so the "unavailable" text is used.
        String infoText = (dateViewModel1.businessDate != null)
                ? ""
                : AppUtils.resolveStringId(R.string.billpay_dateUnavailable);

        // Only SEND_ON replaces the text with "deliver by" plus the expected delivery date, and
        // only when both the business date and its delivery date exist; other models keep "" or
        // the unavailable text.
        switch (BillPayPreferences.getPaymentModel()) {
            case SEND_ON: {
                if (dateViewModel1.businessDate != null) {
                    Date deliveryDate = dateViewModel1.businessDate.getExpectedDeliveryDate();

                    if (deliveryDate != null) {
                        String prefix = AppUtils.resolveStringId(R.string.billpay_deliverby);
                        infoText = prefix + DateFormat.getDateInstance(
                                DateFormat.MEDIUM).format(deliveryDate);
                    }
                }
            }
            break;

            default:
                break;
        }

        // The information view stays hidden when no text was chosen.
        if (!TextUtils.isEmpty(infoText)) {
            dateInformationView.setText(infoText);
            dateInformationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing a null id makes findFundingAccount fall back to getDefaultFundingAccount.
     */
    protected final void selectDefaultAccount() {
        setFromAccount(findFundingAccount((String) null));
    }

    /**
     * A null account is ignored and the previous selection stays.
     */
    protected final void setFromAccount(FundingAccount account) {
        if (account != null) {
            selectedAccount = account;

            FundingAccountViewModel fundingAccountModel = new FundingAccountViewModel(account);

            fromAccountNameView.setText(fundingAccountModel.getName());
            fromAccountNumberView.setText(fundingAccountModel.getAccountText());

            // Disable the from account row if there is at most one funding account.
            if (1 >= accountList.size()) {
                fromRow.setEnabled(false);
                dimTextView(fromAccountNameView);
                dimTextView(fromAccountNumberView);
                dimTextView((TextView) findView(R.id.bill_pay_from_label));
            }

            String description = AppUtils.resolveStringId(R.string.bill_pay_from) +
                    fundingAccountModel.getName();

            announceText(fromAccountNameView, description);
        }
    }

    /**
     * Keeps the RGB channels and sets alpha to 128; for example opaque black 0xFF000000 becomes
     * 0x80000000. Because alpha is set rather than scaled, repeated calls do not darken further.
     */
    protected static void dimTextView(TextView textView) {
        int color = textView.getCurrentTextColor();
        int a = 128;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        textView.setTextColor(Color.argb(a, r, g, b));
    }

    /**
     * A null payee is ignored; otherwise it updates the name, account text and e-bill icon,
     * reveals the date row and resets the memo for the payee's delivery method.
     */
    protected void setPayee(Payee payee) {
        if (payee != null) {
            selectedPayee = payee;

            PayeeViewModel payeeViewModel = new PayeeViewModel(payee);

            payeeNameView.setText(payeeViewModel.getName());
            payeeAccountNumberView.setText(payeeViewModel.getAccountText());

            if (payeeViewModel.isEBillActive()) {
                String contentDescription = AppUtils.resolveStringId(R.string.bill_pay_payee_options_e_bill);

                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ebill);
                iconView.setContentDescription(contentDescription);
            } else {
                iconView.setVisibility(View.GONE);
            }

            dateRow.setVisibility(View.VISIBLE);

            updateMemoVisibility(payeeViewModel.getDeliveryMethod());

            String description = AppUtils.resolveStringId(R.string.bill_pay_to) +
                    payeeViewModel.getName();

            announceText(fromAccountNameView, description);
        }
    }

    /**
     * Announces only when accessibility services are on and the text is non-empty.
     */
    private void announceText(View v, CharSequence text) {
        if (AccessibilityUtil.isAccessibilityEnabled(getHostContext()) && !TextUtils.isEmpty(text)) {
            v.announceForAccessibility(text);
        }
    }

    /**
     * Always clears and hides the memo; for a supported delivery method it shows the row and swaps
     * in a fresh watcher, removing the old one so two watchers never stack.
     */
    protected final void updateMemoVisibility(Payee.DeliveryMethod deliveryMethod) {
        memoEntry.setText("");
        memoRow.setVisibility(View.GONE);

        if (FeatureFlags.isDeliveryMethodSupported(deliveryMethod)) {
            memoRow.setVisibility(View.VISIBLE);

            TextWatcher textWatcher = createMemoWatcher();

            if (memoWatcher != null) {
                memoEntry.removeTextChangedListener(memoWatcher);
            }
            memoWatcher = textWatcher;
            memoEntry.addTextChangedListener(textWatcher);
        }
    }

    /**
     * True only when the container exists and its list is non-empty.
     */
    protected static boolean hasFundingAccounts() {
        Object fundingAccountData = AppSession.getInstance()
                .getDataContainer(FundingAccountDataContainer.class.getName());

        return (fundingAccountData != null) &&
                !((FundingAccountDataContainer) fundingAccountData).getList().isEmpty();
    }

    /**
     * If the container is missing, accountList keeps its current value.
     */
    protected final void loadFundingAccounts() {
        AppSession appSession = AppSession.getInstance();
        FundingAccountDataContainer fundingAccountsContainer = (FundingAccountDataContainer)
                appSession.getDataContainer(FundingAccountDataContainer.class.getName());

        if (fundingAccountsContainer != null) {
            accountList = fundingAccountsContainer.getList();
        }
    }

    /**
     * Returns null for a null list or an index outside 0..size-1; picker positions map straight to
     * list indexes because the picker lists are built in the same order.
     */
    protected final FundingAccount getFundingAccountAt(int index) {
        FundingAccount account = null;

        if (accountList != null) {
            if (index >= 0 && index < accountList.size())
                account = accountList.get(index);
        }

        return account;
    }

    /**
     * The options are rebuilt on every call, so an index matches the picker's order only while
     * eBill is unchanged; an index out of range gives null.
     */
    protected final AmountInfo getAmountOption(int index) {
        final AmountInfo amountInfo;
        final ArrayList<AmountInfo> amountOptions = buildAmountOptions();

        if (index >= 0 && index < amountOptions.size())
            amountInfo = amountOptions.get(index);
        else
            amountInfo = null;

        return amountInfo;
    }

    protected final Payee getPayeeAt(int index) {
        Payee payee = null;

        if (payeeList != null) {
            if (index >= 0 && index < payeeList.size())
                payee = payeeList.get(index);
        }

        return payee;
    }

    /**
     * A null list gives null, an empty id gives the default account, and an id with no match gives
     * null with no fallback to the default.
     */
    protected final FundingAccount findFundingAccount(String accountId) {
        FundingAccount fundingAccount = null;

        if (accountList != null) {
            if (!TextUtils.isEmpty(accountId)) {
                for (FundingAccount account : accountList) {
                    if (accountId.equals(account.getFundingAccId())) {
                        fundingAccount = account;
                        break;
                    }
                }
            } else {
                fundingAccount = getDefaultFundingAccount();
            }
        }

        return fundingAccount;
    }

    /**
     * A single account is the default whatever its flag; otherwise the first account flagged as
     * default wins, and an empty list or no flag gives null.
     */
    protected final FundingAccount getDefaultFundingAccount() {
        FundingAccount defaultAccount = null;

        if (accountList != null) {
            if (1 == accountList.size()) {
                defaultAccount = accountList.get(0);
            } else {
                for (FundingAccount account : accountList) {
                    if (account.isDefault()) {
                        defaultAccount = account;
                        break;
                    }
                }
            }
        }

        return defaultAccount;
    }

    /**
     * Returns null for a null list, an empty id or an id with no match; the first match wins if
     * ids repeat.
     */
    protected final Payee findPayee(String payeeId) {
        Payee foundPayee = null;

        if (payeeList != null) {
            if (!TextUtils.isEmpty(payeeId)) {
                for (Payee payee : payeeList) {
                    if (payeeId.equals(payee.getPayeeId())) {
                        foundPayee = payee;
                        break;
                    }
                }
            }
        }

        return foundPayee;
    }

    /**
     * With no eBill the list is empty. Otherwise the order is minimum due, total due and current
     * balance, each only if non-empty, then an "other" option with an empty amount, which is
     * always last. A bill with no minimum due gives [total, balance, other], so position 0 is the
     * total.
     */
    private ArrayList<AmountInfo> buildAmountOptions() {
        ArrayList<AmountInfo> options = new ArrayList<>();

        if (eBill != null) {
            EBillViewModel eBillViewModel = new EBillViewModel(eBill);
            options = new ArrayList<>();

            final String minDueAmountText = eBillViewModel.billInfo.getMinDueAmountFormatted();
            final String dueAmountText = eBillViewModel.billInfo.getDueAmountFormatted();
            final EBillViewModel2 billInfo = eBillViewModel.billInfo;
            final String balanceAmount = billInfo.eBill.getBalanceAmount();
            String currentBalanceText = "";

            if (!TextUtils.isEmpty(balanceAmount)) {
                currentBalanceText = AppUtils.formatCurrency(balanceAmount);
            }

            if (!TextUtils.isEmpty(minDueAmountText)) {
                options.add(new AmountInfo(
                        AppUtils.resolveStringId(R.string.bill_pay_ebill_payment_amount_option_due), minDueAmountText));
            }

            if (!TextUtils.isEmpty(dueAmountText)) {
                options.add(new AmountInfo(
                        AppUtils.resolveStringId(R.string.bill_pay_ebill_payment_amount_option_total), dueAmountText));
            }

            if (!TextUtils.isEmpty(currentBalanceText)) {
                options.add(new AmountInfo(
                        AppUtils.resolveStringId(R.string.bill_pay_ebill_payment_amount_option_balance), currentBalanceText));
            }

            options.add(new AmountInfo(
                    AppUtils.resolveStringId(R.string.bill_pay_ebill_payment_amount_option_other), ""));
        }

        return options;
    }

    /**
     * Checks payee, account, amount, minimum and date in that order; the first failure clicks its
     * row to open the matching picker or entry and the method returns false.
     */
    protected final boolean validateForm() {
        boolean isValid = false;

        if (selectedPayee == null) {
            toRow.performClick();
        } else if (selectedAccount == null) {
            fromRow.performClick();
        } else if (!amountEntered) {
            amountRow.performClick();
        } else  {
            float minimumAmount = AppUtils.parseFloatOrZero(getMinimumAmount());
            float amount = AppUtils.parseFloatOrZero(amountEntry.getText().toString());

            // Strictly below the minimum fails; for a minimum of "10", an amount of "5.00" shows
            // the notice and "10.00" passes.
            if (amount < minimumAmount) {
                showDialog(AMOUNT_PICKER_DIALOG);
            } else {
                // The date is required only when the feature flag asks for it, and then only a
                // non-empty date text counts.
                boolean dateAvailability = (!FeatureFlags.isDateRequired() ||
                        !TextUtils.isEmpty(dateValueView.getText()));

                if (!dateAvailability) {
                    dateRow.performClick();
                } else {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    /**
     * Snapshots the text before each edit and, if the result is non-empty and fails
     * FeatureFlags.isValidMemo, restores the snapshot; an empty memo is always accepted.
     */
    protected TextWatcher createMemoWatcher() {
        return new TextWatcher() {
            private CharSequence previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String filtered = s.toString();

                if (!TextUtils.isEmpty(filtered) && !FeatureFlags.isValidMemo(filtered)) {
                    // Rollback to the previous valid text.
                    memoEntry.removeTextChangedListener(this);
                    memoEntry.setText("");
                    memoEntry.append(previousText);
                    memoEntry.addTextChangedListener(this);
                }
            }
        };
    }

    protected View.OnClickListener createDateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        };
    }

    /**
     * One dialog is created lazily and reused, with its content swapped per picker; a null view,
     * which createPickerView returns for an unknown type, shows nothing.
     */
    protected final void showBottomSheet(View pickerView) {
        if (pickerView != null) {
            if (bottomSheet == null) {
                bottomSheet = new BottomSheetDialog(getActivity());
            }

            bottomSheet.setContentView(pickerView);
            bottomSheet.show();
        }
    }

    protected final void dismissBottomSheet() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        // Resets the window to resize for the keyboard once the sheet closes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    protected final View createPickerView(int pickerType) {
        View pickerView = null;

        // The type is recorded before building, so onSaveInstanceState can save whichever picker
        // is open.
        bottomSheetType = pickerType;

        BottomSheetDialogBuilder builder = new BottomSheetDialogBuilder(getActivity());

        builder.itemClickListener = createItemClickListener(pickerType);

        // Items are added in list order, which keeps picker positions equal to the indexes used by
        // getFundingAccountAt and getPayeeAt.
        switch (pickerType) {
            case ACCOUNT_PICKER_DIALOG: {
                ArrayList<PickerItem> itemList = new ArrayList<>();

                if (accountList != null) {
                    for (FundingAccount savedAccount : accountList) {
                        FundingAccountViewModel accountModel = new FundingAccountViewModel(savedAccount);

                        itemList.add(accountModel);
                    }
                }

                pickerView = builder.buildView(AppUtils.resolveStringId(R.string.bill_pay_from),
                        R.layout.bill_pay_account_picker_layout, itemList);
            }
            break;

            case AMOUNT_PICKER_DIALOG: {
                ArrayList<AmountInfo> amountOptions = buildAmountOptions();
                ArrayList<PickerItem> amountInfoList = new ArrayList<>();

                for (AmountInfo savedInfo : amountOptions) {
                    amountInfoList.add(savedInfo);
                }

                pickerView = builder.buildView(null, R.layout.bill_pay_amount_picker_layout, amountInfoList);
            }
            break;

            case PAYEE_PICKER_DIALOG: {
                ArrayList<PickerItem> itemList = new ArrayList<>();

                if (payeeList != null) {
                    for (Payee savedPayee : payeeList) {
                        PayeeViewModel payeeModel = new PayeeViewModel(savedPayee);

                        itemList.add(payeeModel);
                    }
                }

                pickerView = builder.buildView(AppUtils.resolveStringId(R.string.bill_pay_to),
                        R.layout.bill_pay_payee_picker_layout, itemList);
            }
            break;
        }

        return pickerView;
    }

    /**
     * Closes the sheet first; an account pick sets the from account, a payee pick sets the payee
     * and requests its business dates, and an amount pick only closes the sheet here.
     */
    protected AdapterView.OnItemClickListener createItemClickListener(final int pickerType) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissBottomSheet();

                if (pickerType == ACCOUNT_PICKER_DIALOG) {
                    setFromAccount(getFundingAccountAt(position));
                } else if (pickerType == PAYEE_PICKER_DIALOG) {
                    Payee payee = getPayeeAt(position);
                    setPayee(payee);

                    AppSession appSession = AppSession.getInstance();
                    BillPayBaseInfoObj infoObj = createBusinessDateInfo(payee.getPayeeId(), appSession);
                    sendRequest(infoObj);
                }
            }
        };
    }

    protected DatePicker.OnDateChangedListener createDateChangedListener() {
        return new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Builds local midnight of the picked day; monthOfYear is zero-based, as
                // GregorianCalendar expects.
                GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                Date newDate = calendar.getTime();

                businessDate = newDate.getTime();

                applyBusinessDate(BillPayPreferences.getBusinessDate(businessDate));
            }
        };
    }

    /**
     * The minimum and maximum come from BillPayPreferences.getBusinessDate called with -2 and -1,
     * turned into epoch millis through DateViewModel.
     */
    protected final void showDatePicker() {
        BusinessDate selectedDate_ = BillPayPreferences.getBusinessDate(businessDate);
        Date selectedDate = new DateViewModel(selectedDate_).getDate();
        long mindate = new DateViewModel(BillPayPreferences.getBusinessDate(-2)).getDate().getTime();
        long maxdate = new DateViewModel(BillPayPreferences.getBusinessDate(-1)).getDate().getTime();

        DatePickerFragment fragment =
                DatePickerFragment.newInstance(mindate, maxdate, selectedDate, createDateChangedListener());

        // The tag matches the one restoreState uses to find this picker and reattach its listener.
        fragment.show(getActivity().getSupportFragmentManager(), DatePickerFragment.class.getSimpleName());
    }

    /**
     * Assumes the id exists in the view and is a TextView.
     */
    protected static void setTextById(View view, int viewId, String value) {
        ((TextView) view.findViewById(viewId)).setText(value);
    }

    /**
     * An empty date leaves the row at the visibility the layout gives it.
     */
    protected static void showDeliverByDate(View layout, String deliverByDate) {
        if (!TextUtils.isEmpty(deliverByDate)) {
            ((LinearLayout) layout.findViewById(R.id.bill_pay_dialog_deliver_by_date_row)).setVisibility(View.VISIBLE);

            setTextById(layout, R.id.bill_pay_dialog_deliver_by_date_value, deliverByDate);
        }
    }

    /**
     * The memo row is hidden unless the delivery method is supported and the memo is non-empty.
     */
    protected static void showMemo(View layout, Payee.DeliveryMethod deliveryMethod, String memo) {
        LinearLayout memoRow = ((LinearLayout) layout.findViewById(R.id.bill_pay_dialog_memo_row));

        memoRow.setVisibility(View.GONE);

        if (FeatureFlags.isDeliveryMethodSupported(deliveryMethod)) {
            if (!TextUtils.isEmpty(memo)) {
                memoRow.setVisibility(View.VISIBLE);

                setTextById(layout, R.id.bill_pay_dialog_memo_text, memo);
            }
        }
    }

    protected DialogInterface.OnClickListener createConfirmListener() {
        return new DialogInterface.OnClickListener() {
            // Closes the dialog before submitting so the request is not sent with the confirmation
            // still showing.
            public void onClick(DialogInterface dialog, int id) {
                dismissActiveDialog();

                submitPayment();
            }
        };
    }

    /**
     * Reads the account, payee and date from the view models stored by the confirmation dialog
     * rather than from the current selection fields.
     */
    protected final void submitPayment() {
        String amount = amountEntry.getText().toString();
        // A bill id is sent only for an e-bill payment with a loaded eBill; the empty string
        // becomes null in schedulePayment.
        String billId = (eBillPayment && eBill != null) ? eBill.getBillId() : "";

        schedulePayment(fundingAccountViewModel.getAccountId(),
                payeeViewModel.getPayeeId(),
                amount,
                dateViewModel.getDate(),
                memoEntry.getText().toString(),
                billId);
    }

    /**
     * Clears the payee and its views, reselects the default account and hides the amount, date and
     * memo; eBillPayment goes back to false so the amount row returns to free entry.
     */
    protected final void resetForm() {
        selectedPayee = null;

        selectDefaultAccount();

        payeeNameView.setText("");
        payeeAccountNumberView.setText("");
        iconView.setVisibility(View.GONE);
        amountEntry.setVisibility(View.GONE);
        dateRow.setVisibility(View.GONE);
        dateValueView.setText("");
        memoRow.setVisibility(View.GONE);
        memoEntry.setText("");

        eBillPayment = false;
    }

    /**
     * Clears only the date views; dateSelected and businessDate keep their values.
     */
    protected void clearDateFields() {
        dateValueView.setText("");
        dateInformationView.setText("");
        dateInformationView.setVisibility(View.GONE);
    }
}
