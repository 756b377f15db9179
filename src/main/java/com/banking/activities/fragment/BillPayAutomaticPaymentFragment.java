/*
 * Runs the screen where a user sets up, views, changes or turns off an automatic bill payment for
 * one payee. The rule being edited lives in paymentRuleModel. onActivityCreated builds that model
 * from the launch intent or from saved state, and refreshView binds every row from it. Row
 * listeners then edit values inline through openEditor and commitEditor, open bottom-sheet pickers
 * or a date picker, or launch sub-screens whose returned rule replaces the model in
 * onActivityResult. submit and the delete confirmation send requests only while onGoingRequest is
 * clear, and handleMessage clears that flag before it reacts to the reply codes. Each action calls
 * commitEditor first, so a value still typed into an open editor reaches the rule before anything
 * else reads it.
 */
package com.banking.activities.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.activities.BillPayAutomaticPaymentAmountConfigurationActivity;
import com.banking.activities.BillPayAutomaticPaymentDateActivity;
import com.banking.activities.BillPayAutomaticPaymentEmailActivity;
import com.banking.activities.BillPayAutomaticPaymentEndConfigurationsActivity;
import com.banking.activities.ScheduledAutomaticPaymentActivity;
import com.banking.activities.fragment.dialog.ConfirmationDialogFragment;
import com.banking.callbacks.EditListener;
import com.banking.callbacks.KeyboardDismissListener;
import com.banking.callbacks.MessageHandler;
import com.banking.components.BottomSheetDialog;
import com.banking.components.BottomSheetDialogBuilder;
import com.banking.components.DatePickerFragment;
import com.banking.components.MoneyControl;
import com.banking.components.errorhandler.ErrorDialog;
import com.banking.components.errorhandler.ErrorHandlerFactory;
import com.banking.components.errorhandler.ErrorResult;
import com.banking.components.errorhandler.ServiceErrorHandler;
import com.banking.controller.BaseFragment;
import com.banking.events.DialogConfirmationEvent;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.BillPayPayeeDataContainer;
import com.banking.model.datacontainer.BusinessDate.BusinessDate;
import com.banking.model.datacontainer.BusinessDateDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.FundingAccountDataContainer;
import com.banking.model.datacontainer.billpay.PaymentRuleDataContainer;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;
import com.banking.model.datacontainer.common.Money;
import com.banking.model.datacontainer.fundingaccount.FundingAccount;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.model.request.beans.BillPayDeletePaymentRuleInfoObj;
import com.banking.model.request.beans.BillPayPayeeUpdateInfoObj;
import com.banking.model.request.beans.BillPaySubmitPaymentRuleInfoObj;
import com.banking.model.request.beans.BusinessDateInfoObj;
import com.banking.utils.AppUtils;
import com.banking.utils.BillPayPreferences;
import com.banking.utils.ContextUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.FeatureFlags;
import com.banking.utils.TextFormatter;
import com.banking.viewmodel.AutomaticPaymentViewModel;
import com.banking.viewmodel.DateViewModel;
import com.banking.viewmodel.FundingAccountViewModel;
import com.banking.viewmodel.PayeeViewModel;
import com.banking.viewmodel.PaymentRuleViewModel;
import com.banking.viewmodel.RecurringRuleViewModel;
import com.banking.viewmodel.picker.PickerItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * A fragment whose state lives in the fields below. onSaveInstanceState writes that state under
 * string keys, and onActivityCreated reads the same keys back after the fragment is recreated.
 */
public class BillPayAutomaticPaymentFragment
    extends BaseFragment
{

    /**
     * Read from the launch intent extra "selected_payee". On the payee-update path it is replaced
     * by the payee that FeatureFlags returns, either with the rule applied or with the automatic
     * payment removed.
     */
    private Payee payee;
    /**
     * Supplies the header name. refreshView finishes the screen when this or paymentRuleModel is
     * null.
     */
    private PayeeViewModel payeeModel;
    /**
     * Taken from the session FundingAccountDataContainer and may stay null; each use checks for
     * that. The account picker lists the accounts in this order, so AccountItemClickListener
     * indexes this list by the tapped position.
     */
    List<FundingAccount> fundingAccounts;
    /**
     * Becomes true when reply 1031 arrives. It decides whether the start-date picker takes its
     * bounds from BillPayPreferences business dates or from calendar days, and it stops
     * loadBusinessDates from asking again.
     */
    private boolean hasBusinessDates;
    /**
     * Replaced as a whole by the e-bill selector and by sub-screen results. Code therefore reads
     * the field again each time and never keeps a reference to an older model.
     */
    PaymentRuleViewModel paymentRuleModel;
    /**
     * Created lazily and then reused for both the account list and the frequency list; only its
     * content view changes between uses.
     */
    private BottomSheetDialog popupDialog;
    /**
     * True when the payee is an e-bill payee and the e-bill option flag is on. Only then does the
     * fragment create ruleCache and show the rule-type selector.
     */
    private boolean hasUseEbillOption;
    /**
     * Set just before each sendRequest and cleared at the start of handleMessage. While it is set,
     * submit, the delete confirmation and loadBusinessDates send nothing.
     */
    private boolean onGoingRequest;
    /**
     * Created only when hasUseEbillOption is true. That is also the only case in which refreshView
     * attaches ebillChangeListener, which reads this cache without a null check.
     */
    private RuleCache ruleCache;
    /**
     * Layout id of the inline editor that is open now, or -1 after a commit. The field starts at
     * 0, which matches no case in commitEditor or showKeyboardForActiveEditor.
     */
    private int activeEditorId;
    /**
     * onPause copies activeEditorId here so that onResume can reopen an amount editor. The value
     * is kept in the bundle across recreation, and -1 means there is nothing to reopen.
     */
    private int activeEditorIdOnPause;
    // 0 while setting up a new rule, 1 while viewing an existing one
    private int editorMode;
    /**
     * Used only for new rules. When reply 1086 arrives, true returns RESULT_OK to the caller,
     * while false opens ScheduledAutomaticPaymentActivity instead.
     */
    private boolean addRuleToList;
    /**
     * Set by a rule-type switch, and set once by markChanged while an existing rule is shown. It
     * is saved and restored with the other flags.
     */
    private boolean enableUpdate;
    /**
     * Background color for read-only rows. When an existing rule is shown, the root view gets this
     * color as well.
     */
    private int notEditableColor;
    /**
     * Kept so that updateMemoRow can remove the previous watcher before it adds a new one.
     */
    private MemoTextWatcher memoTextWatcher;

    // Switches between an e-bill (automatic) rule and a recurring rule, reusing the cached rule of that type
    private RadioGroup.OnCheckedChangeListener ebillChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public final void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Picks the rule for the checked button. The cached rule is reused only when its type
            // matches that button; otherwise FeatureFlags supplies a new rule of the matching
            // type.
            PaymentRule rule;
            if (R.id.radio_use_ebill == checkedId)
            {
                if (ruleCache.isRuleType(PaymentRule.RuleType.AUTOMATIC))
                    rule = ruleCache.rule;
                else
                    rule = FeatureFlags.newAutomaticPaymentRule();
            } else
            if (ruleCache.isRuleType(PaymentRule.RuleType.RECURRING))
            {
                rule = ruleCache.rule;
            } else
            {
                rule = FeatureFlags.newRecurringPaymentRule();
            }
            RuleCache cache = ruleCache;
            // Copies the cached rule's id onto the chosen rule, or null when nothing is cached,
            // and stamps the payee id. A submit after a type switch therefore carries the same
            // identifiers whichever type is chosen.
            rule.setPaymentRuleId(cache.rule != null ? cache.rule.getPaymentRuleId() : null);
            rule.setPayeeId(payee.getPayeeId());
            paymentRuleModel = new PaymentRuleViewModel(rule);
            // A newly built rule has no account yet. findFundingAccount(null) skips the id search
            // and falls back to the only account or to the default one.
            if (TextUtils.isEmpty(paymentRuleModel.paymentRule.getAccountId()))
                paymentRuleModel.applyFundingAccount(findFundingAccount(null));
            enableUpdate = true;
            // Switching to a recurring rule may need business dates. For automatic rules, or once
            // the dates are loaded, this call does nothing.
            loadBusinessDates();
            refreshView();
        }
    };

    private View.OnClickListener payFromClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            // Commits any open inline editor before the popup opens, so an amount still being
            // typed is stored in the rule rather than left in the hidden control.
            commitEditor();
            showPopup(buildAccountPicker());
        }
    };

    private View.OnClickListener amountClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            commitEditor();
            // The sub-screen receives the payee and the current rule. onActivityResult takes back
            // an edited rule under the same "KEY_PAYMENT_RULE" key and does not check the request
            // code.
            Intent intent = new Intent(getActivity(), BillPayAutomaticPaymentAmountConfigurationActivity.class);
            intent.putExtra("selected_payee", payee);
            intent.putExtra("KEY_PAYMENT_RULE", paymentRuleModel.paymentRule);
            startActivityForResult(intent, 201);
        }
    };

    private View.OnClickListener paymentDateClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            commitEditor();
            // The payment-date sub-screen gets only the rule; its result comes back through
            // onActivityResult like the other sub-screens.
            Intent intent = new Intent(getActivity(), BillPayAutomaticPaymentDateActivity.class);
            intent.putExtra("KEY_PAYMENT_RULE", paymentRuleModel.paymentRule);
            startActivityForResult(intent, 202);
        }
    };

    private View.OnClickListener startOnClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            commitEditor();
            Date startDate = paymentRuleModel.recurringViewModel.getStartDate();
            // A stored start date that is not a business date is shown in the picker as the
            // business date for -2, the same value used below as the minimum.
            if (hasBusinessDates && !BillPayPreferences.isBusinessDate(startDate))
            {
                BusinessDate businessDate = BillPayPreferences.getBusinessDate(-2L);
                startDate = new DateViewModel(businessDate).getDate();
            }
            long minDate;
            // With business dates the picker range runs from the business date for -2 to the
            // business date for -1. Without them it runs from now until DateUtils.add(now, 1).
            if (hasBusinessDates)
            {
                BusinessDate businessDate = BillPayPreferences.getBusinessDate(-2L);
                minDate = new DateViewModel(businessDate).getDate().getTime();
            } else
            {
                minDate = new Date().getTime();
            }
            long maxDate;
            if (hasBusinessDates)
            {
                BusinessDate businessDate = BillPayPreferences.getBusinessDate(-1L);
                maxDate = new DateViewModel(businessDate).getDate().getTime();
            } else
            {
                maxDate = DateUtils.add(new java.util.Date(), 1).getTime();
            }
            Date endDate = paymentRuleModel.recurringViewModel.getEndDate();
            // This check can only tighten the range. An end date after maxDate leaves maxDate as
            // it is. Example: an end date on day D at 14:30 gives day D-1 at 00:00 as the last
            // start that can be picked.
            if (endDate != null && endDate.getTime() < maxDate)
            {
                // the start date has to stay before the end date: midnight of the day before it
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(endDate);
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                calendar.set(14, 0);
                calendar.add(6, -1);
                maxDate = calendar.getTime().getTime();
            }
            // A new listener is created here. refreshView attaches another one to a picker that
            // the FragmentManager restored, because onStop removes it.
            showDatePicker(startDate, minDate, maxDate, createDateChangedListener());
        }
    };

    private View.OnClickListener untilClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            commitEditor();
            // The end-configuration sub-screen edits the end date or the number of payments. Both
            // decide whether updateLastPaymentRow shows the last-payment row.
            Intent intent = new Intent(getActivity(), BillPayAutomaticPaymentEndConfigurationsActivity.class);
            intent.putExtra("selected_payee", payee);
            intent.putExtra("KEY_PAYMENT_RULE", paymentRuleModel.paymentRule);
            startActivityForResult(intent, 203);
        }
    };

    private View.OnClickListener emailClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            commitEditor();
            // The e-mail sub-screen edits the alert settings that refreshView reads through
            // isAlertEnabled for the three alert lines.
            Intent intent = new Intent(getActivity(), BillPayAutomaticPaymentEmailActivity.class);
            intent.putExtra("selected_payee", payee);
            intent.putExtra("KEY_PAYMENT_RULE", paymentRuleModel.paymentRule);
            startActivityForResult(intent, 204);
        }
    };

    private View.OnClickListener memoClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            commitEditor();
            // The memo is edited inline in its own field. Unlike the amount rows, no sub-screen is
            // used.
            openMemoEditor();
        }
    };

    private View.OnClickListener frequencyClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            commitEditor();
            // The frequency list is built in Frequency.getFrequencyOptions() order. FrequencyItemClickListener
            // maps the tapped position back through the same list, so both must keep using
            // getAll().
            Context context = hostContext;
            // FrequencyItemClickListener reads getFrequencyOptions() again when an item is tapped,
            // so the adapter labels below must follow that same list order.
            AdapterView.OnItemClickListener listener = new FrequencyItemClickListener();
            String title = AppUtils.resolveStringId(R.string.bill_pay_automatic_payment_frequency_label);
            View content = LayoutInflater.from(context)
                    .inflate(R.layout.bill_pay_recurring_payment_frequency_layout, null);
            ListView listView = (ListView) content.findViewById(R.id.list);
            TextView titleView = (TextView) content.findViewById(R.id.title);
            // The header drawable is given alpha 80 out of the 255 range that Drawable.setAlpha
            // accepts.
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                    R.drawable.dialog_header_gradient_background, null);
            if (drawable != null)
                drawable.setAlpha(80);
            titleView.setText(title);
            titleView.setBackground(drawable);
            List<RecurringRuleViewModel.Frequency> frequencies = RecurringRuleViewModel.Frequency.getFrequencyOptions();
            List<String> labels = new ArrayList<>(frequencies.size());
            // Labels are resolved in list order, so position i in the list view names
            // frequencies.get(i).
            for (RecurringRuleViewModel.Frequency frequency : frequencies)
                labels.add(AppUtils.resolveStringId(frequency.labelResId));
            listView.setAdapter(new ArrayAdapter<>(context, R.layout.bill_pay_frequency_list_cell, R.id.frequency_label,
                    labels));
            listView.setOnItemClickListener(listener);
            showPopup(content);
        }
    };

    private CompoundButton.OnCheckedChangeListener lastAmountSwitchListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public final void onCheckedChanged(CompoundButton button, boolean isChecked)
        {
            // Checking the switch seeds the final amount with "0", and unchecking clears it to
            // null. updateLastPaymentRow then reads getFinalPaymentAmountText to set the switch,
            // the value text and the click handling.
            commitEditor();
            if (isChecked)
                paymentRuleModel.recurringViewModel.setFinalPaymentAmount("0");
            else
                paymentRuleModel.recurringViewModel.setFinalPaymentAmount(null);
            updateLastPaymentRow();
            // A change made while an existing rule is shown enables the update state. markChanged
            // ignores new rules.
            markChanged();
        }
    };

    private View.OnClickListener setupClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            commitEditor();
            // submit either sends the rule or opens the first thing still missing, such as the
            // account picker, the minimum-amount dialog or an amount editor.
            submit();
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            commitEditor();
            // The confirm label is paired with a DialogConfirmationEvent, the type
            // onConfirmationEvent subscribes to; the cancel label gets null. The dialog is tagged
            // with this fragment's class name.
            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            ConfirmationDialogFragment.newInstance(AppUtils.resolveStringId(R.string.automatic_payment_turn_off_dialog_title),
                    AppUtils.resolveStringId(R.string.automatic_payment_turn_off_dialog_message),
                    AppUtils.resolveStringId(R.string.automatic_payment_turn_off_confirm_label), new DialogConfirmationEvent(),
                    AppUtils.resolveStringId(R.string.automatic_payment_turn_off_cancel_label), null)
                    .show(supportFragmentManager, getClass().getName());
        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so all state is set in
     * onActivityCreated instead.
     */
    public BillPayAutomaticPaymentFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Stored in BaseFragment's rootView field, which onActivityCreated later colors when an
        // existing rule is shown.
        rootView = layoutinflater.inflate(R.layout.bill_pay_automatic_payment_fragment, viewgroup, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        Intent intent = getLaunchIntent();
        if (intent.hasExtra("selected_payee"))
            payee = (Payee) intent.getParcelableExtra("selected_payee");
        // Null when the session holds no funding accounts. fundingAccounts then stays null, and
        // the pay-from row shows no value.
        FundingAccountDataContainer container = (FundingAccountDataContainer) AppSession.getInstance()
                .getDataContainer(FundingAccountDataContainer.class.getName());
        if (container != null)
            fundingAccounts = container.getList();
        // Defaults for a fresh start. The saved bundle overwrites them below when one exists.
        hasUseEbillOption = false;
        hasBusinessDates = false;
        ruleCache = null;
        editorMode = 0;
        addRuleToList = false;
        enableUpdate = false;
        activeEditorIdOnPause = -1;
        notEditableColor = ContextCompat.getColor(hostContext, R.color.bill_pay_automatic_payment_rule_not_editable_color);
        // Without a payee nothing is built. paymentRuleModel stays null, and the refreshView call
        // from onResume then finishes the screen.
        if (payee != null)
        {
            Analytics.track(AnalyticsEvent2.TRACK_AUTOMATIC_PAYMENT_ENROLLMENT_LAUNCH);
            payeeModel = new PayeeViewModel(payee);
            // Recreation path. It restores the flags and the rule that onSaveInstanceState wrote.
            if (bundle != null)
            {
                hasUseEbillOption = bundle.getBoolean("HAS_USE_EBILL_OPTION");
                // onGoingRequest stays cleared: a reply pending before recreation answers the
                // old instance.
                hasBusinessDates = bundle.getBoolean("HAS_BUSINESS_DATES");
                editorMode = bundle.getInt("EDITOR_MODE");
                addRuleToList = bundle.getBoolean("ADD_RULE_TO_LIST");
                enableUpdate = bundle.getBoolean("ENABLE_UPDATE");
                activeEditorIdOnPause = bundle.getInt("ACTIVE_EDITOR_ID_ON_PAUSE", -1);
                PaymentRule paymentrule = (PaymentRule) bundle.getParcelable("KEY_PAYMENT_RULE");
                // If the bundle holds no rule, paymentRuleModel stays null and the first-start
                // branch below builds one.
                if (paymentrule != null)
                    paymentRuleModel = new PaymentRuleViewModel(paymentrule);
                if (hasUseEbillOption)
                {
                    PaymentRule cachedRule = (PaymentRule) bundle.getParcelable("RULE_CACHE");
                    ruleCache = new RuleCache(cachedRule);
                }
            }
            if (paymentRuleModel == null)
            {
                // Recomputed here only when no rule was restored. The e-bill option needs both an
                // e-bill payee and the feature flag.
                boolean isEbillPayee = FeatureFlags.isEbillPayee(payee);
                hasUseEbillOption = isEbillPayee && FeatureFlags.isEbillOptionEnabled();
                PaymentRule extraRule = (PaymentRule) getLaunchIntent().getParcelableExtra("KEY_PAYMENT_RULE");
                // A rule in the launch intent means an existing rule is being shown. The screen
                // switches to mode 1, where rows are read-only and a delete button appears.
                if (extraRule != null)
                {
                    editorMode = 1;
                    paymentRuleModel = new PaymentRuleViewModel(extraRule);
                    if (hasUseEbillOption)
                        ruleCache = new RuleCache(extraRule);
                    rootView.setBackgroundColor(notEditableColor);
                } else
                {
                    // New rule. addRuleToList decides how a successful save leaves this screen in
                    // handleMessage.
                    addRuleToList = FeatureFlags.shouldAddRuleToList(payee);
                    PaymentRule rule;
                    // E-bill payees start on an automatic rule and all other payees on a recurring
                    // one, whether or not the selector is shown.
                    if (isEbillPayee)
                        rule = FeatureFlags.newAutomaticPaymentRule();
                    else
                        rule = FeatureFlags.newRecurringPaymentRule();
                    rule.setPayeeId(payee.getPayeeId());
                    paymentRuleModel = new PaymentRuleViewModel(rule);
                    paymentRuleModel.applyFundingAccount(findFundingAccount(null));
                    if (hasUseEbillOption)
                        ruleCache = new RuleCache(null);
                }
            }
            // Only a new recurring rule needs business dates, and loadBusinessDates checks this
            // itself.
            loadBusinessDates();
        } else
        {
            AppUtils.vibrateOnError();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the call in onStop. The @com.squareup.otto.Subscribe event method only receives events between
        // the two.
        AppUtils.getCacheInstance().register(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebinds every row from paymentRuleModel. This also picks up a rule replaced in
        // onActivityResult, which Android delivers before onResume.
        refreshView();
        if (-1 != activeEditorIdOnPause)
        {
            activeEditorId = activeEditorIdOnPause;
            activeEditorIdOnPause = -1;
            // Only the two amount editors are reopened after a pause. A memo editor that was open
            // closes through commitEditor in onPause and stays closed.
            switch (activeEditorId)
            {
            case R.id.auto_pay_amount_layout:
            case R.id.auto_pay_fiserv_diff_last_payment_layout:
                openEditor(activeEditorId);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("HAS_USE_EBILL_OPTION", hasUseEbillOption);
        // The whole rule is parcelled under the same key that onActivityCreated and the
        // sub-screens use.
        bundle.putParcelable("KEY_PAYMENT_RULE", paymentRuleModel.paymentRule);
        bundle.putBoolean("ON_GOING_REQUEST", onGoingRequest);
        bundle.putBoolean("HAS_BUSINESS_DATES", hasBusinessDates);
        // Written only under the same condition that onActivityCreated uses to rebuild the cache
        // from "RULE_CACHE".
        if (hasUseEbillOption)
            bundle.putParcelable("RULE_CACHE", ruleCache.rule);
        bundle.putInt("EDITOR_MODE", editorMode);
        bundle.putBoolean("ADD_RULE_TO_LIST", addRuleToList);
        bundle.putBoolean("ENABLE_UPDATE", enableUpdate);
        bundle.putInt("ACTIVE_EDITOR_ID_ON_PAUSE", activeEditorIdOnPause);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The id is copied before commitEditor runs, because commitEditor resets activeEditorId to
        // -1.
        activeEditorIdOnPause = activeEditorId;
        commitEditor();
    }

    @Override
    public void onStop()
    {
        // Stops event delivery to onConfirmationEvent, closes the popup and detaches the listener
        // from a date picker that may outlive this view. refreshView attaches a new listener
        // later.
        AppUtils.getCacheInstance().unregister(this);
        hidePopup();
        DatePickerFragment datePicker = (DatePickerFragment) getFragmentManager()
                .findFragmentByTag(DatePickerFragment.class.getSimpleName());
        if (datePicker != null)
            datePicker.dateChangedListener = null;
        super.onStop();
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyevent)
    {
        boolean handled;
        // Key code 4 is KeyEvent.KEYCODE_BACK. Back closes the screen through finishScreen and
        // reports false, while every other key goes to BaseFragment.
        if (keyevent.getKeyCode() == 4)
        {
            finishScreen();
            handled = false;
        } else
        {
            handled = super.onKeyDown(i, keyevent);
        }
        return handled;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // Every reply clears the busy flag and the progress indicator before it is dispatched,
        // including replies passed on to super.
        onGoingRequest = false;
        hideProgress();
        switch (message.arg1)
        {
        // Replies with arg1 2002 are split by arg2 according to which request they answer; every
        // other arg1 goes to BaseFragment.
        case 2002:
            switch (message.arg2)
            {
            case 1031:
                hasBusinessDates = true;
                // The business dates have arrived. For a new recurring rule the start date moves
                // to the business date for -2, and the start row is redrawn.
                if (PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType() && editorMode == 0)
                {
                    DateViewModel dateModel = new DateViewModel(BillPayPreferences.getBusinessDate(-2L));
                    paymentRuleModel.recurringViewModel.setStartDate(dateModel.getDate());
                    updateStartOnRow();
                }
                break;
            case 1086:
            {
                PaymentRuleDataContainer paymentruledatacontainer = FeatureFlags.getPaymentRuleDataContainer();
                // The reply changes the screen only when the returned rule belongs to this rule's
                // payee. Otherwise nothing happens and the screen stays open with onGoingRequest
                // already cleared.
                if (paymentruledatacontainer != null
                        && TextUtils.equals(paymentruledatacontainer.getPaymentRule().getPayeeId(), paymentRuleModel.paymentRule.getPayeeId()))
                {
                    // A new rule that is not added to a list opens
                    // ScheduledAutomaticPaymentActivity for the payee. Otherwise the caller gets
                    // result -1, Activity.RESULT_OK.
                    if (editorMode == 0 && !addRuleToList)
                    {
                        Intent intent = new Intent(getActivity(), ScheduledAutomaticPaymentActivity.class);
                        intent.putExtra("selected_payee", payee);
                        startActivity(intent);
                    } else
                    {
                        getActivity().setResult(-1);
                    }
                    Analytics.track(AnalyticsEvent.TRACK_AUTOMATIC_PAYMENT_ENROLL);
                    // The payee's rules changed: the cached ones load again.
                    FeatureFlags.resetPayeeState();
                    finishScreen();
                }
                break;
            }
            case 1087:
                // Delete reply on the payment-rule path. The payee's cached state is reset and
                // RESULT_OK is returned before the screen closes.
                Analytics.track(AnalyticsEvent.TRACK_AUTOMATIC_PAYMENT_DELETE);
                FeatureFlags.resetPayeeState();
                getActivity().setResult(-1);
                finishScreen();
                break;
            case 1088:
            {
                // Payee-update reply, used for both submit and delete when payment rules are not
                // in use. The updated payee returns to the caller under "KEY_UPDATED_PAYEE" only
                // when its id matches this payee.
                BillPayPayeeDataContainer billpaypayeedatacontainer = FeatureFlags.getPayeeDataContainer();
                if (billpaypayeedatacontainer != null)
                {
                    Payee updatedPayee = billpaypayeedatacontainer.getPayee();
                    if (updatedPayee != null && updatedPayee.getPayeeId().equals(payee.getPayeeId()))
                    {
                        Intent intent = new Intent();
                        intent.putExtra("KEY_UPDATED_PAYEE", updatedPayee);
                        getActivity().setResult(-1, intent);
                        // Mode 0 can only have submitted and mode 1 can only have deleted, because
                        // the setup button is hidden in mode 1. The event tracked follows
                        // editorMode.
                        if (editorMode == 0)
                            Analytics.track(AnalyticsEvent.TRACK_AUTOMATIC_PAYMENT_ENROLL);
                        else
                            Analytics.track(AnalyticsEvent.TRACK_AUTOMATIC_PAYMENT_DELETE);
                        finishScreen();
                    }
                }
                break;
            }
            default:
                break;
            }
            break;
        default:
            super.handleMessage(message);
            break;
        }
    }

    @Override
    public final void onErrorMessage(Message message)
    {
        // The error details are looked up by arg2, the request code; the container can be null.
        ErrorDataContainer errordatacontainer = AppSession.getInstance().getError(message.arg2);
        if (errordatacontainer != null)
        {
            (new StringBuilder()).append(errordatacontainer.getErrorType()).append(":").append(errordatacontainer.getErrorCode()).append(": ").append(errordatacontainer.getErrorMessage());
            AppUtils.vibrateOnError();
        }
        // The handler sorts the error by the category in arg1 together with the details. Its
        // result decides between a session timeout, the business-date case and a plain error
        // dialog.
        ErrorResult errorresult = ErrorHandlerFactory.getHandler(ServiceErrorHandler.class)
                .handle(MessageHandler.ErrorCategory.fromCode(message.arg1), errordatacontainer);
        if (ErrorResult.ErrorType.SESSION_TIMEOUT == errorresult.type)
        {
            onSessionTimedOut();
        } else
        if (1031 == message.arg2 && errordatacontainer != null && !"SYSTEM_ERROR".equals(errordatacontainer.getErrorType()))
        {
            // without business dates the start date picker falls back to calendar days
            hasBusinessDates = false;
        } else
        {
            ErrorDialog.newInstance(errorresult, null).show(getActivity().getSupportFragmentManager(), ErrorDialog.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        // Result -1 is Activity.RESULT_OK. Any request code is accepted, and a returned rule
        // replaces the model as a whole. Cancelled results, or results without a rule, change
        // nothing.
        if (-1 == j && intent != null)
        {
            PaymentRule paymentrule = (PaymentRule) intent.getParcelableExtra("KEY_PAYMENT_RULE");
            if (paymentrule != null)
            {
                paymentRuleModel = new PaymentRuleViewModel(paymentrule);
                markChanged();
            }
        }
    }

    /**
     * Receives the DialogConfirmationEvent from the turn-off dialog, but only between the register
     * call in onStart and the unregister call in onStop.
     */
    @com.squareup.otto.Subscribe
    public void onConfirmationEvent(DialogConfirmationEvent dialogconfirmationevent)
    {
        // A second confirmation while a request is pending is ignored.
        if (!onGoingRequest)
        {
            onGoingRequest = true;
            // With payment rules, the rule is deleted by payee id and rule id, and reply 1087
            // follows. Otherwise the automatic payment is removed from the payee, the payee is
            // updated, and reply 1088 follows.
            if (FeatureFlags.usesPaymentRules())
            {
                sendRequest(new BillPayDeletePaymentRuleInfoObj(payee.getPayeeId(), paymentRuleModel.paymentRule.getPaymentRuleId()));
            } else
            {
                payee = FeatureFlags.removeAutomaticPayment(payee);
                sendRequest(new BillPayPayeeUpdateInfoObj(payee));
            }
        }
    }

    private void loadBusinessDates()
    {
        // Requested once for a new recurring rule, and only while no other request is pending. If
        // another request is pending, nothing is sent.
        if (!hasBusinessDates && PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType() && editorMode == 0 && !onGoingRequest)
        {
            onGoingRequest = true;
            String s = payee.getPayeeId();
            AppSession appsession = AppSession.getInstance();
            // Stale business dates are removed from the session first, so that the
            // BillPayPreferences lookups read only the reply to this request.
            if (appsession.getDataContainer(BusinessDateDataContainer.class.getName()) != null)
                appsession.remove(BusinessDateDataContainer.class.getName());
            // The range runs from today to the same day one year later, since Calendar field 1 is
            // YEAR. Both ends are formatted by DateUtils.formatDate.
            GregorianCalendar gregoriancalendar = new GregorianCalendar();
            String s1 = DateUtils.formatDate(gregoriancalendar.getTime());
            gregoriancalendar.add(1, 1);
            String s2 = DateUtils.formatDate(gregoriancalendar.getTime());
            sendRequest(new BusinessDateInfoObj(s, s1, s2));
        }
    }

    private void refreshView()
    {
        if (payeeModel != null && paymentRuleModel != null)
        {
            ((TextView) findView(R.id.bill_pay_payee_header_text)).setText(payeeModel.getName());
            // The rule-type selector appears only while a new rule is being set up and the e-bill
            // option applies; otherwise it is hidden.
            if (hasUseEbillOption && editorMode == 0)
            {
                View view = findView(R.id.auto_pay_use_ebill_selector_layout);
                if (view != null)
                {
                    RadioGroup radiogroup = (RadioGroup) view.findViewById(R.id.use_ebill_selector);
                    if (radiogroup != null)
                    {
                        // The listener is attached before check(). When the checked button
                        // changes, the listener runs and rebuilds the rule; when the button
                        // already matches, RadioGroup does not call it again.
                        radiogroup.setOnCheckedChangeListener(ebillChangeListener);
                        if (PaymentRule.RuleType.AUTOMATIC == paymentRuleModel.paymentRule.getRuleType())
                            radiogroup.check(R.id.radio_use_ebill);
                        else
                            radiogroup.check(R.id.radio_specify);
                        view.setVisibility(0);
                    }
                }
            } else
            {
                hideRow(R.id.auto_pay_use_ebill_selector_layout);
            }
            updatePayFromRow();
            if (PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType())
            {
                // Recurring amounts are edited inline. EditorOpenClickListener commits any other
                // editor and then opens the MoneyControl in this row.
                String s = paymentRuleModel.recurringViewModel.getPaymentAmount();
                if (editorMode == 0)
                    bindEditableRow(R.id.auto_pay_amount_layout, R.string.bill_pay_automatic_payment_amount_label, s,
                            new EditorOpenClickListener(this, R.id.auto_pay_amount_layout));
                else
                    bindReadOnlyRow(R.id.auto_pay_amount_layout, R.string.bill_pay_automatic_payment_amount_label, s);
            } else
            {
                AutomaticPaymentViewModel automaticModel = paymentRuleModel.automaticViewModel;
                String s = null;
                // Label rules: a fixed action with an amount shows the formatted amount, and any
                // other action shows its own label. With no action, a customized payment shows the
                // custom label, otherwise s stays null.
                AutomaticPaymentViewModel.PaymentActionType actionType = automaticModel.getPaymentActionType();
                if (actionType != null)
                {
                    if (AutomaticPaymentViewModel.PaymentActionType.PAY_FIXED == actionType)
                    {
                        // Called before the paymentOptions field is read directly on the next
                        // line.
                        automaticModel.getPaymentOptions();
                        String fixedAmount = automaticModel.paymentOptions.getFixedAmount();
                        if (!TextUtils.isEmpty(fixedAmount))
                            s = TextFormatter.formatAmount(fixedAmount);
                    }
                    if (TextUtils.isEmpty(s))
                        s = AppUtils.resolveStringId(actionType.labelResId);
                } else
                {
                    // Called first, because paymentOptions is then read directly and checked for
                    // null.
                    automaticModel.getPaymentOptions();
                    if (automaticModel.paymentOptions != null && automaticModel.paymentOptions.paymentAction.getCustomizedAutomaticPayment() != null)
                        s = AppUtils.resolveStringId(R.string.automatic_payment_custom_payment_action);
                }
                if (editorMode == 0)
                    bindEditableRow(R.id.auto_pay_amount_layout, R.string.bill_pay_automatic_payment_amount_label, s, amountClickListener);
                else
                    bindReadOnlyRow(R.id.auto_pay_amount_layout, R.string.bill_pay_automatic_payment_amount_label, s);
            }
            updateLastPaymentRow();
            if (PaymentRule.RuleType.AUTOMATIC == paymentRuleModel.paymentRule.getRuleType())
            {
                AutomaticPaymentViewModel automaticModel = paymentRuleModel.automaticViewModel;
                String s;
                // Payment-date label: paying on arrival wins. Otherwise 0 days shows the due-date
                // label, and for example 3 days shows getDaysBeforeDueLabel("3").
                if (automaticModel.rule.isPayWhenBillArrives())
                    s = AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_bill_arrival);
                else
                if (automaticModel.rule.getDaysBeforeDueDate() == 0)
                    s = AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_due);
                else
                    s = AutomaticPaymentViewModel.getDaysBeforeDueLabel(Integer.toString(automaticModel.rule.getDaysBeforeDueDate()));
                if (editorMode == 0)
                    bindEditableRow(R.id.auto_pay_payment_date_layout, R.string.bill_pay_automatic_payment_payment_date_label, s,
                            paymentDateClickListener);
                else
                    bindReadOnlyRow(R.id.auto_pay_payment_date_layout, R.string.bill_pay_automatic_payment_payment_date_label, s);
            } else
            {
                hideRow(R.id.auto_pay_payment_date_layout);
            }
            View dividerLine = findView(R.id.recurring_payment_divider_line);
            if (dividerLine != null)
            {
                // The divider is shown only for recurring rules, whose frequency, start and end
                // rows follow it.
                if (PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType())
                    dividerLine.setVisibility(0);
                else
                    dividerLine.setVisibility(8);
            }
            updateFrequencyRow();
            updateStartOnRow();
            if (PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType())
            {
                RecurringRuleViewModel recurringModel = paymentRuleModel.recurringViewModel;
                String s = null;
                // Called before the endDate field is read directly below.
                recurringModel.getEndDate();
                // End label order: a formatted end date such as "EEE, MMM d" in the locale's
                // pattern comes first. Next comes the plural string for a positive number of
                // payments, for example 12 gives the quantity-12 form, and last the
                // AUTO_PAY_I_CANCEL label.
                if (recurringModel.endDate != null)
                {
                    String pattern = DateUtils.getDatePattern(AppUtils.getContext(), "EEE, MMM d");
                    s = DateUtils.format(recurringModel.endDate, pattern);
                }
                if (TextUtils.isEmpty(s))
                {
                    int numberOfPayments = recurringModel.recurringRule.getNumberOfPayments();
                    if (numberOfPayments > 0)
                        s = AppUtils.getQuantityString2(R.plurals.bill_pay_automatic_payment_end_configuration_no_of_payments_value,
                                numberOfPayments, new Object[] {
                            Integer.valueOf(numberOfPayments)
                        });
                    else
                        s = AppUtils.resolveStringId(RecurringRuleViewModel.EndConfiguration.AUTO_PAY_I_CANCEL.labelResId);
                }
                if (editorMode == 0)
                    bindEditableRow(R.id.auto_pay_until_layout, R.string.bill_pay_automatic_payment_until_label, s, untilClickListener);
                else
                    bindReadOnlyRow(R.id.auto_pay_until_layout, R.string.bill_pay_automatic_payment_until_label, s);
            } else
            {
                hideRow(R.id.auto_pay_until_layout);
            }
            View emailRow = findView(R.id.auto_pay_fiserv_email_layout);
            if (emailRow != null)
            {
                boolean shown;
                // The alert summary appears only when e-mail alerts are enabled and an address is
                // present; otherwise the whole row is hidden.
                if (FeatureFlags.isEmailAlertEnabled() && !TextUtils.isEmpty(FeatureFlags.getEmailAddress()))
                {
                    // Uses | rather than ||, so that every setRowVisible call runs and each alert
                    // line gets its visibility even after an earlier one returned true.
                    boolean anyPaymentAlert = setRowVisible(paymentRuleModel.isAlertEnabled(PaymentRuleViewModel.AlertType.WHEN_PAYMENT_SCHEDULED), emailRow,
                            R.id.auto_pay_when_payment_schedule)
                            | setRowVisible(paymentRuleModel.isAlertEnabled(PaymentRuleViewModel.AlertType.WHEN_PAYMENT_SENT), emailRow,
                            R.id.auto_pay_when_payment_sent);
                    boolean anyAlert = setRowVisible(paymentRuleModel.isAlertEnabled(PaymentRuleViewModel.AlertType.BEFORE_LAST_PAYMENT), emailRow,
                            R.id.auto_pay_before_last_payment) | anyPaymentAlert;
                    // the "no e-mail" line shows only when no alert is enabled
                    shown = setRowVisible(!anyAlert, emailRow, R.id.auto_pay_no_email) | anyAlert;
                    emailRow.setVisibility(0);
                    // New rules open the e-mail sub-screen when the row is tapped. Existing rules
                    // leave the row inert and greyed.
                    if (editorMode == 0)
                    {
                        emailRow.setOnClickListener(emailClickListener);
                        emailRow.setClickable(true);
                    } else
                    {
                        emailRow.setOnClickListener(null);
                        emailRow.setClickable(false);
                        emailRow.setBackgroundColor(notEditableColor);
                    }
                } else
                {
                    shown = false;
                }
                if (!shown)
                    emailRow.setVisibility(8);
            }
            updateMemoRow();
            updateSetupButton();
            Button deleteButton = (Button) findView(R.id.auto_pay_delete_button);
            if (deleteButton != null)
            {
                // Turning a rule off is offered only for an existing rule.
                if (1 == editorMode)
                {
                    deleteButton.setVisibility(0);
                    deleteButton.setOnClickListener(deleteClickListener);
                } else
                {
                    deleteButton.setVisibility(8);
                }
            }
            // A date picker restored by the FragmentManager after recreation lost its listener in
            // onStop, so a new one is attached here.
            DatePickerFragment datePicker = (DatePickerFragment) getFragmentManager()
                    .findFragmentByTag(DatePickerFragment.class.getSimpleName());
            if (datePicker != null)
                datePicker.dateChangedListener = createDateChangedListener();
        } else
        {
            // With no payee or no rule the screen has nothing to show and closes.
            finishScreen();
        }
    }

    private void updateSetupButton()
    {
        // Submitting is offered only for new rules. In mode 1 the button stays hidden, even when
        // markChanged calls this method.
        Button button = (Button) findView(R.id.auto_pay_setup_button);
        if (button != null)
            if (1 == editorMode)
            {
                button.setVisibility(8);
            } else
            {
                button.setVisibility(0);
                button.setOnClickListener(setupClickListener);
            }
    }

    final void updatePayFromRow()
    {
        String s = null;
        // The stored account id is looked up. If it is missing or unknown, the only account or the
        // default account is shown instead.
        FundingAccount fundingaccount = findFundingAccount(paymentRuleModel.paymentRule.getAccountId());
        if (fundingaccount != null)
        {
            FundingAccountViewModel accountModel = new FundingAccountViewModel(fundingaccount);
            // The label joins the name and the account text with a space, so name N and text T
            // give "N T". With one of the two empty, the other is shown alone.
            if (!TextUtils.isEmpty(accountModel.getAccountText()))
            {
                if (!TextUtils.isEmpty(accountModel.getName()))
                    s = String.format("%s %s", accountModel.getName(), accountModel.getAccountText());
                else
                    s = accountModel.getAccountText();
            } else
            {
                s = accountModel.getName();
            }
        }
        if (editorMode == 0)
        {
            // Only a choice between two or more accounts makes the row tappable. With zero or one
            // account the value is shown dimmed and inert, and the row is hidden if the value is
            // empty.
            if (fundingAccounts != null && 1 < fundingAccounts.size())
                bindEditableRow(R.id.auto_pay_pay_from_layout, R.string.bill_pay_automatic_payment_pay_from_label, s, payFromClickListener);
            else
                bindRow(R.id.auto_pay_pay_from_layout, R.string.bill_pay_automatic_payment_pay_from_label, s, true);
        } else
        {
            bindReadOnlyRow(R.id.auto_pay_pay_from_layout, R.string.bill_pay_automatic_payment_pay_from_label, s);
        }
    }

    private void updateLastPaymentRow()
    {
        boolean shown;
        // Shown only for recurring rules with the feature enabled.
        if (PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType() && FeatureFlags.isDifferentLastPaymentEnabled())
        {
            RecurringRuleViewModel recurringModel = paymentRuleModel.recurringViewModel;
            // a different last payment only applies to rules that end
            if (!TextUtils.isEmpty(recurringModel.recurringRule.getEndDate()) || recurringModel.recurringRule.getNumberOfPayments() > 0)
            {
                View view = findView(R.id.auto_pay_fiserv_diff_last_payment_layout);
                if (view != null)
                {
                    view.setVisibility(0);
                    String s = recurringModel.getFinalPaymentAmountText();
                    Switch switch1 = (Switch) view.findViewById(R.id.auto_pay_last_amount_switch);
                    setLabelText((TextView) view.findViewById(R.id.auto_pay_label),
                            AppUtils.resolveStringId(R.string.bill_pay_automatic_payment_different_last_payment_label));
                    TextView textview = (TextView) view.findViewById(R.id.auto_pay_value);
                    // A non-empty final amount turns the switch on and shows the value. In mode 0
                    // the row also opens the last-payment editor when tapped.
                    if (!TextUtils.isEmpty(s))
                    {
                        switch1.setChecked(true);
                        textview.setVisibility(0);
                        setLabelText(textview, s);
                        if (editorMode == 0)
                        {
                            view.setOnClickListener(new EditorOpenClickListener(this, R.id.auto_pay_fiserv_diff_last_payment_layout));
                            view.setClickable(true);
                            switch1.setOnCheckedChangeListener(lastAmountSwitchListener);
                            switch1.setEnabled(true);
                        } else
                        {
                            switch1.setOnCheckedChangeListener(null);
                            switch1.setEnabled(false);
                            view.setOnClickListener(null);
                            view.setClickable(false);
                            view.setBackgroundColor(notEditableColor);
                        }
                    } else
                    {
                        // With no final amount the row is not tappable and only the switch stays
                        // active, and only in mode 0.
                        view.setOnClickListener(null);
                        view.setClickable(false);
                        switch1.setChecked(false);
                        textview.setVisibility(8);
                        if (editorMode == 0)
                        {
                            switch1.setOnCheckedChangeListener(lastAmountSwitchListener);
                            switch1.setEnabled(true);
                        } else
                        {
                            switch1.setOnCheckedChangeListener(null);
                            switch1.setEnabled(false);
                            view.setBackgroundColor(notEditableColor);
                        }
                    }
                }
                shown = true;
            } else
            {
                shown = false;
            }
        } else
        {
            shown = false;
        }
        if (!shown)
            hideRow(R.id.auto_pay_fiserv_diff_last_payment_layout);
    }

    final void updateFrequencyRow()
    {
        // Frequency exists only on recurring rules. In mode 0 the row opens the frequency list.
        if (PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType())
        {
            String s = paymentRuleModel.recurringViewModel.getFrequencyText();
            if (editorMode == 0)
                bindEditableRow(R.id.auto_pay_frequency_layout, R.string.bill_pay_automatic_payment_frequency_label, s, frequencyClickListener);
            else
                bindReadOnlyRow(R.id.auto_pay_frequency_layout, R.string.bill_pay_automatic_payment_frequency_label, s);
        } else
        {
            hideRow(R.id.auto_pay_frequency_layout);
        }
    }

    private void updateStartOnRow()
    {
        if (PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType())
        {
            RecurringRuleViewModel recurringruleviewmodel = paymentRuleModel.recurringViewModel;
            // Called before the startDate field is read directly below.
            recurringruleviewmodel.getStartDate();
            String pattern = DateUtils.getDatePattern(AppUtils.getContext(), "EEE, MMM d");
            String startOn = DateUtils.format(recurringruleviewmodel.startDate, pattern);
            if (editorMode == 0)
                bindEditableRow(R.id.auto_pay_start_on_layout, R.string.bill_pay_automatic_payment_start_on_label, startOn, startOnClickListener);
            else
                bindReadOnlyRow(R.id.auto_pay_start_on_layout, R.string.bill_pay_automatic_payment_start_on_label, startOn);
        } else
        {
            hideRow(R.id.auto_pay_start_on_layout);
        }
    }

    /**
     * Sets one alert line's visibility and returns the flag, so that callers can combine the
     * results into "any line shown".
     */
    private static boolean setRowVisible(boolean flag, View view, int i)
    {
        TextView textview = (TextView) view.findViewById(i);
        if (flag)
            textview.setVisibility(0);
        else
            textview.setVisibility(8);
        return flag;
    }

    private void updateMemoRow()
    {
        // Shown only when FeatureFlags.supportsMemo allows it for this payee.
        if (FeatureFlags.supportsMemo(payee))
        {
            View view = findView(R.id.auto_pay_fiserv_memo_layout);
            if (view != null)
            {
                view.setVisibility(0);
                TextInputEditText text = (TextInputEditText) view.findViewById(R.id.text_input);
                PaymentRuleViewModel ruleModel = paymentRuleModel;
                String memo;
                // The memo is stored on whichever rule type is active, and commitEditor writes it
                // back the same way.
                if (PaymentRule.RuleType.AUTOMATIC == ruleModel.paymentRule.getRuleType())
                    memo = ruleModel.automaticViewModel.rule.getMemo();
                else
                    memo = ruleModel.recurringViewModel.recurringRule.getMemo();
                text.setText(memo);
                if (editorMode == 0)
                {
                    text.setEnabled(true);
                    // Input type 1 is a plain text class and IME option 6 is the Done action. The
                    // field is not focusable, so a tap goes to memoClickListener, and
                    // openMemoEditor then makes it focusable.
                    text.setInputType(1);
                    text.setImeOptions(6);
                    text.setFocusable(false);
                    text.setFocusableInTouchMode(false);
                    text.setOnClickListener(memoClickListener);
                    view.setOnClickListener(memoClickListener);
                    // Each refresh in edit mode replaces the previous MemoTextWatcher, so the
                    // field keeps a single one.
                    if (memoTextWatcher != null)
                        text.removeTextChangedListener(memoTextWatcher);
                    memoTextWatcher = new MemoTextWatcher(text);
                    text.addTextChangedListener(memoTextWatcher);
                } else
                if (!TextUtils.isEmpty(memo))
                {
                    text.setBackground(null);
                    text.setEnabled(false);
                    text.setFocusable(false);
                    text.setFocusableInTouchMode(false);
                    text.setOnClickListener(null);
                    view.setOnClickListener(null);
                } else
                {
                    hideRow(R.id.auto_pay_fiserv_memo_layout);
                }
            }
        } else
        {
            hideRow(R.id.auto_pay_fiserv_memo_layout);
        }
    }

    /**
     * Hidden only when there is neither a value nor a listener. An empty value with a listener
     * still shows the row, so the user can tap it to fill the value in.
     */
    private void bindEditableRow(int i, int j, String s, View.OnClickListener onclicklistener)
    {
        View view = findView(i);
        if (view != null)
        {
            if (TextUtils.isEmpty(s) && onclicklistener == null)
            {
                view.setVisibility(8);
                return;
            }
            view.setVisibility(0);
            TextView textview = (TextView) view.findViewById(R.id.auto_pay_label);
            TextView textview1 = (TextView) view.findViewById(R.id.auto_pay_value);
            setLabelText(textview, AppUtils.resolveStringId(j));
            setLabelText(textview1, s);
            view.setOnClickListener(onclicklistener);
            view.setClickable(true);
        }
    }

    private void bindReadOnlyRow(int i, int j, String s)
    {
        bindRow(i, j, s, false);
    }

    /**
     * Hides the row when the value is empty. The flag chooses the read-only look: true dims the
     * text, as in the single-account pay-from row, and false greys the background.
     */
    private void bindRow(int i, int j, String s, boolean flag)
    {
        View view = findView(i);
        if (view != null)
        {
            if (!TextUtils.isEmpty(s))
            {
                view.setVisibility(0);
                TextView textview = (TextView) view.findViewById(R.id.auto_pay_label);
                TextView textview1 = (TextView) view.findViewById(R.id.auto_pay_value);
                setLabelText(textview, AppUtils.resolveStringId(j));
                setLabelText(textview1, s);
                view.setOnClickListener(null);
                view.setClickable(false);
                if (flag)
                {
                    dimText(textview);
                    dimText(textview1);
                } else
                {
                    view.setBackgroundColor(notEditableColor);
                }
            } else
            {
                view.setVisibility(8);
            }
        }
    }

    /**
     * Keeps the red, green and blue channels and sets alpha to 128, about half opacity. Repeated
     * calls give the same color, so 0xFF336699 becomes 0x80336699 each time.
     */
    private static void dimText(TextView textview)
    {
        int i = textview.getCurrentTextColor();
        textview.setTextColor(Color.argb(128, Color.red(i), Color.green(i), Color.blue(i)));
    }

    /**
     * The content description mirrors the visible text, so accessibility services read the same
     * value that is shown.
     */
    private static void setLabelText(TextView textview, String s)
    {
        textview.setText(s);
        textview.setContentDescription(s);
    }

    private void hideRow(int i)
    {
        View view = findView(i);
        if (view != null)
            view.setVisibility(8);
    }

    // Account with the given id, else the only account, else the default one
    private FundingAccount findFundingAccount(String s)
    {
        if (fundingAccounts == null)
            return null;
        // A null or empty id skips the search. Example: an unknown id among three accounts returns
        // the one marked default, or null if none is marked.
        FundingAccount found = null;
        if (!TextUtils.isEmpty(s))
        {
            Iterator<FundingAccount> iterator = fundingAccounts.iterator();
            while (iterator.hasNext())
            {
                FundingAccount account = iterator.next();
                if (s.equals(account.getFundingAccId()))
                {
                    found = account;
                    break;
                }
            }
        }
        if (found == null)
        {
            // A single account is returned even when the requested id does not match it.
            if (1 == fundingAccounts.size())
                return fundingAccounts.get(0);
            Iterator<FundingAccount> iterator1 = fundingAccounts.iterator();
            while (iterator1.hasNext())
            {
                FundingAccount account = iterator1.next();
                if (account.isDefault())
                    return account;
            }
        }
        return found;
    }

    private void showPopup(View view)
    {
        // One dialog instance serves every popup; setContentView swaps the account or frequency
        // list in.
        if (popupDialog == null)
            popupDialog = new BottomSheetDialog(getActivity());
        popupDialog.setContentView(view);
        popupDialog.show();
    }

    final void hidePopup()
    {
        if (popupDialog != null)
            popupDialog.dismiss();
        // Mode 16 is SOFT_INPUT_ADJUST_RESIZE. It is set even when no popup existed.
        getActivity().getWindow().setSoftInputMode(16);
    }

    private void showDatePicker(Date date, long minDate, long maxDate, DatePicker.OnDateChangedListener listener)
    {
        // The picker is tagged with the simple class name, and onStop and refreshView look it up
        // by that same tag.
        DatePickerFragment.newInstance(minDate, maxDate, date, listener)
                .show(getActivity().getSupportFragmentManager(), DatePickerFragment.class.getSimpleName());
    }

    private void openMemoEditor()
    {
        View view = findView(R.id.auto_pay_fiserv_memo_layout);
        if (view != null)
        {
            // Marks the memo editor as open, so that commitEditor and onPause treat it as the
            // active editor.
            activeEditorId = R.id.auto_pay_fiserv_memo_layout;
            view.setOnClickListener(null);
            TextInputEditText text = (TextInputEditText) view.findViewById(R.id.text_input);
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            text.setOnClickListener(null);
            // Done or loss of focus commits the memo through EditorListener. The row click is
            // removed so that tapping the field no longer reopens it.
            EditorListener editorlistener = new EditorListener(this);
            text.setOnEditorActionListener(editorlistener);
            text.setOnFocusChangeListener(editorlistener);
            text.requestFocus();
            ((InputMethodManager) getSystemService("input_method")).showSoftInput(text, 0);
        }
    }

    private void showKeyboardForActiveEditor()
    {
        // Shows the keyboard again only for the two amount editors; the memo editor is ignored.
        switch (activeEditorId)
        {
        case R.id.auto_pay_amount_layout:
        case R.id.auto_pay_fiserv_diff_last_payment_layout:
        {
            View view = findView(activeEditorId);
            if (view != null)
            {
                MoneyControl moneycontrol = (MoneyControl) view.findViewById(R.id.auto_pay_amount);
                ((InputMethodManager) getActivity().getSystemService("input_method")).showSoftInput(moneycontrol, 0);
            }
            break;
        }
        default:
            break;
        }
    }

    private void openEditor(int i)
    {
        View view = findView(i);
        if (view != null)
        {
            // For recurring rules the amount row starts from the payment amount and the
            // last-payment row from the final amount text. For automatic rules the control starts
            // with null.
            String amount = PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType()
                    ? R.id.auto_pay_amount_layout == i ? paymentRuleModel.recurringViewModel.getPaymentAmount()
                    : paymentRuleModel.recurringViewModel.getFinalPaymentAmountText() : null;
            activeEditorId = i;
            view.setVisibility(0);
            ((TextView) view.findViewById(R.id.auto_pay_value)).setVisibility(8);
            MoneyControl moneycontrol = (MoneyControl) view.findViewById(R.id.auto_pay_amount);
            moneycontrol.setVisibility(0);
            // Entry is limited to the range from "0" to FeatureFlags.getMaxPaymentAmount(). The
            // minimum payment is checked only later, in submit.
            moneycontrol.setMinMaxFilter("0", FeatureFlags.getMaxPaymentAmount());
            moneycontrol.setAmount(amount);
            moneycontrol.requestFocus();
            EditorListener editorlistener = new EditorListener(this);
            moneycontrol.setOnEditorActionListener(editorlistener);
            moneycontrol.setKeyBoardDismissListener(editorlistener);
            // The listener commits on Done, on loss of focus and when the keyboard is dismissed.
            // Touches and taps on the open row only bring the keyboard back.
            moneycontrol.setOnFocusChangeListener(editorlistener);
            ((InputMethodManager) getActivity().getSystemService("input_method")).showSoftInput(moneycontrol, 0);
            moneycontrol.setViewTouchListener(editorlistener);
            view.setOnClickListener(editorlistener);
        }
    }

    final void markChanged()
    {
        // Acts only for an existing rule and only on the first change; new rules and later changes
        // do nothing here.
        if (1 == editorMode && !enableUpdate)
        {
            enableUpdate = true;
            updateSetupButton();
        }
    }

    // Closes the open amount or memo editor and stores its value in the rule
    private void commitEditor()
    {
        String s = null;
        switch (activeEditorId)
        {
        case R.id.auto_pay_amount_layout:
        case R.id.auto_pay_fiserv_diff_last_payment_layout:
        {
            // The id is kept in a local, because activeEditorId is reset to -1 before the views
            // are touched. A call that re-enters this method then lands in the default branch.
            int editorId = activeEditorId;
            View view = findView(editorId);
            if (view != null)
            {
                activeEditorId = -1;
                view.setVisibility(0);
                MoneyControl moneycontrol = (MoneyControl) view.findViewById(R.id.auto_pay_amount);
                String entered = moneycontrol.getText().toString();
                // The listeners are detached before the control is hidden, so losing focus while
                // it hides cannot call commitEditor again.
                moneycontrol.setOnEditorActionListener(null);
                moneycontrol.setKeyBoardDismissListener(null);
                moneycontrol.setOnFocusChangeListener(null);
                moneycontrol.setViewTouchListener(null);
                moneycontrol.setVisibility(8);
                // Without a recurring model the typed value is dropped, and the value text is set
                // to null.
                RecurringRuleViewModel recurringModel = paymentRuleModel.recurringViewModel;
                if (recurringModel != null)
                {
                    switch (editorId)
                    {
                    case R.id.auto_pay_amount_layout:
                    {
                        Money paymentAmount = recurringModel.recurringRule.getPaymentAmount();
                        if (paymentAmount == null)
                        {
                            paymentAmount = new Money();
                            recurringModel.recurringRule.setPaymentAmount(paymentAmount);
                        }
                        // The typed text is stored as the amount with currency "USD", and the
                        // display text is formatted from the same text.
                        paymentAmount.setAmount(entered);
                        paymentAmount.setCurrenyCode("USD");
                        recurringModel.paymentAmountText = AppUtils.formatCurrency(entered);
                        s = recurringModel.getPaymentAmount();
                        markChanged();
                        break;
                    }
                    case R.id.auto_pay_fiserv_diff_last_payment_layout:
                        recurringModel.setFinalPaymentAmount(entered);
                        s = recurringModel.getFinalPaymentAmountText();
                        markChanged();
                        break;
                    default:
                        break;
                    }
                }
                TextView textview = (TextView) view.findViewById(R.id.auto_pay_value);
                textview.setText(s);
                textview.setVisibility(0);
                // After a commit, tapping the row opens the editor again.
                view.setOnClickListener(new EditorOpenClickListener(this, editorId));
            }
            break;
        }
        case R.id.auto_pay_fiserv_memo_layout:
        {
            View view = findView(R.id.auto_pay_fiserv_memo_layout);
            if (view != null)
            {
                activeEditorId = -1;
                TextInputEditText text = (TextInputEditText) view.findViewById(R.id.text_input);
                text.setOnEditorActionListener(null);
                text.setOnFocusChangeListener(null);
                // The memo is saved on the active rule type, the keyboard is hidden, and
                // updateMemoRow restores the non-focusable field and its tap-to-edit listener.
                String memo = text.getText().toString();
                PaymentRuleViewModel ruleModel = paymentRuleModel;
                if (PaymentRule.RuleType.AUTOMATIC == ruleModel.paymentRule.getRuleType())
                    ruleModel.automaticViewModel.rule.setMemo(memo);
                else
                    ruleModel.recurringViewModel.recurringRule.setMemo(memo);
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(text.getWindowToken(), 0);
                updateMemoRow();
                markChanged();
            }
            break;
        }
        default:
            break;
        }
    }

    private View buildAccountPicker()
    {
        BottomSheetDialogBuilder bottomsheetdialogbuilder = new BottomSheetDialogBuilder(hostContext);
        bottomsheetdialogbuilder.itemClickListener = new AccountItemClickListener();
        ArrayList<PickerItem> arraylist = new ArrayList<>();
        if (fundingAccounts != null)
        {
            // Items are added in fundingAccounts order, which AccountItemClickListener relies on
            // when it maps a tapped position back.
            for (Iterator<FundingAccount> iterator = fundingAccounts.iterator(); iterator.hasNext(); arraylist.add(new FundingAccountViewModel(iterator.next())));
        }
        return bottomsheetdialogbuilder.buildView(AppUtils.resolveStringId(R.string.bill_pay_from), R.layout.bill_pay_account_picker_layout, arraylist);
    }

    private DatePicker.OnDateChangedListener createDateChangedListener()
    {
        return new StartDateChangedListener();
    }

    @Override
    protected final Dialog onCreateDialog(int i)
    {
        // The dialog id is recorded in BaseFragment.currentDialogId before the dialog is built.
        BaseFragment.currentDialogId = i;
        Dialog dialog;
        switch (i)
        {
        case 1001:
        {
            // amount below the minimum payment
            Context context = ContextUtils.getThemedContext(getActivity());
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(AppUtils.resolveStringId(R.string.Dialog_Information_Title));
            // The minimum is parsed as a float, 0 when it cannot be parsed, and formatted as
            // currency for the message. For example "5" is passed as "5.0".
            builder.setMessage(AppUtils.getString2(R.string.Invalid_ammount_filled, new Object[] {
                AppUtils.formatCurrency(Float.toString(AppUtils.parseFloatOrZero(FeatureFlags.getMinPaymentAmount())))
            }));
            builder.setPositiveButton(AppUtils.resolveStringId(R.string.AlertButton_OK), new DialogOkClickListener());
            dialog = builder.create();
            break;
        }
        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    // Validates the rule and sends it, or opens what still has to be filled in
    private void submit()
    {
        boolean incomplete;
        // Without an account the picker opens and nothing is sent.
        if (TextUtils.isEmpty(paymentRuleModel.paymentRule.getAccountId()))
        {
            showPopup(buildAccountPicker());
            incomplete = true;
        } else
        if (PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType())
        {
            RecurringRuleViewModel recurringModel = paymentRuleModel.recurringViewModel;
            boolean meetsMinimum;
            if (recurringModel.recurringRule.getPaymentAmount() != null)
            {
                String amount = recurringModel.recurringRule.getPaymentAmount().getAmount();
                // Compares the parsed minimum with the parsed entered amount. Example: a minimum
                // of 1.00 and an amount of 0.50 fail, and the dialog opens. A null amount fails
                // too.
                meetsMinimum = TextFormatter.parseAmount(FeatureFlags.getMinPaymentAmount()) <= TextFormatter.parseAmount(amount);
            } else
            {
                meetsMinimum = false;
            }
            if (!meetsMinimum)
            {
                showDialog(1001);
                incomplete = true;
            } else
            {
                Money paymentAmount = paymentRuleModel.recurringViewModel.recurringRule.getPaymentAmount();
                // Amounts that pass the minimum must still pass FeatureFlags.isValidAmount;
                // otherwise the matching inline editor opens.
                if (paymentAmount == null || !FeatureFlags.isValidAmount(paymentAmount))
                {
                    openEditor(R.id.auto_pay_amount_layout);
                    incomplete = true;
                } else
                {
                    Money finalPaymentAmount = paymentRuleModel.recurringViewModel.recurringRule.getFinalPaymentAmount();
                    // A final amount is checked only when one is set; a null final amount passes.
                    if (finalPaymentAmount != null && !FeatureFlags.isValidAmount(finalPaymentAmount))
                    {
                        openEditor(R.id.auto_pay_fiserv_diff_last_payment_layout);
                        incomplete = true;
                    } else
                    {
                        incomplete = false;
                    }
                }
            }
        } else
        {
            // Automatic rules skip every amount check once an account is chosen.
            incomplete = false;
        }
        // Complete rules are sent only when no request is pending, so repeated taps send one
        // request.
        if (!incomplete && !onGoingRequest)
        {
            onGoingRequest = true;
            if (FeatureFlags.usesPaymentRules())
            {
                // The last argument is true for a new rule and false for an existing one. Reply
                // 1086 follows.
                sendRequest(new BillPaySubmitPaymentRuleInfoObj(payee.getPayeeId(), paymentRuleModel.paymentRule,
                        editorMode == 0));
            } else
            {
                // Without payment rules, the rule is applied onto the payee and the whole payee is
                // updated. Reply 1088 follows.
                payee = FeatureFlags.applyPaymentRule(payee, paymentRuleModel.paymentRule);
                sendRequest(new BillPayPayeeUpdateInfoObj(payee));
            }
        }
    }

    /**
     * Holds one rule so that switching between e-bill and recurring can go back to it. The rule
     * can be null.
     */
    private final class RuleCache
    {
        PaymentRule rule;

        RuleCache(PaymentRule paymentrule)
        {
            rule = paymentrule;
        }

        /**
         * An empty cache matches no type, so the caller builds a new rule.
         */
        final boolean isRuleType(PaymentRule.RuleType type)
        {
            return rule != null && rule.getRuleType() == type;
        }
    }

    /**
     * Keeps the memo valid: an edit that makes non-empty text invalid is undone back to the text
     * from before that edit.
     */
    private static final class MemoTextWatcher
        implements TextWatcher
    {

        private CharSequence previousText;
        private final EditText editText;

        MemoTextWatcher(EditText edittext)
        {
            editText = edittext;
        }

        @Override
        public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
        {
        }

        @Override
        public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
        {
            // Taken before every change, so afterTextChanged has the last accepted text to
            // restore.
            previousText = charsequence.toString();
        }

        // Rejects the edit when the memo becomes invalid
        @Override
        public final void afterTextChanged(Editable editable)
        {
            String text = editable.toString();
            // Empty text is always accepted; other text must pass FeatureFlags.isValidMemo.
            if (!TextUtils.isEmpty(text) && !FeatureFlags.isValidMemo(text))
            {
                // Detached while the old text is put back, so that the restoring setText and
                // append do not run this check again.
                editText.removeTextChangedListener(this);
                editText.setText("");
                editText.append(previousText);
                editText.addTextChangedListener(this);
            }
        }
    }

    private final class EditorListener
        implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, KeyboardDismissListener, EditListener
    {

        /**
         * A weak reference, so that a listener held by views does not by itself keep the fragment
         * reachable. Every callback checks for null.
         */
        private WeakReference<BillPayAutomaticPaymentFragment> fragmentRef;

        EditorListener(BillPayAutomaticPaymentFragment billpayautomaticpaymentfragment)
        {
            fragmentRef = new WeakReference<>(billpayautomaticpaymentfragment);
        }

        @Override
        public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
        {
            BillPayAutomaticPaymentFragment fragment = fragmentRef.get();
            // Action 6 is EditorInfo.IME_ACTION_DONE. Returning false leaves the default
            // editor-action handling in place.
            if (fragment != null && 6 == i)
                fragment.commitEditor();
            return false;
        }

        @Override
        public final boolean onKeyboardDismissed()
        {
            BillPayAutomaticPaymentFragment fragment = fragmentRef.get();
            if (fragment != null)
                fragment.commitEditor();
            return false;
        }

        @Override
        public final void onFocusChange(View view, boolean flag)
        {
            BillPayAutomaticPaymentFragment fragment = fragmentRef.get();
            // Losing focus commits; gaining focus does nothing.
            if (fragment != null && !flag)
                fragment.commitEditor();
        }

        @Override
        public final void onClick(View view)
        {
            // Tapping the open row shows the keyboard again instead of reopening the editor.
            BillPayAutomaticPaymentFragment fragment = fragmentRef.get();
            if (fragment != null)
                fragment.showKeyboardForActiveEditor();
        }

        @Override
        public final void onKeyboardDismiss()
        {
            BillPayAutomaticPaymentFragment fragment = fragmentRef.get();
            if (fragment != null)
                fragment.showKeyboardForActiveEditor();
        }
    }

    private final class EditorOpenClickListener
        implements View.OnClickListener
    {

        private final WeakReference<BillPayAutomaticPaymentFragment> fragmentRef;
        private final int editorId;

        EditorOpenClickListener(BillPayAutomaticPaymentFragment billpayautomaticpaymentfragment, int i)
        {
            fragmentRef = new WeakReference<>(billpayautomaticpaymentfragment);
            editorId = i;
        }

        @Override
        public final void onClick(View view)
        {
            // Commits whichever editor is open, so switching between the amount and last-payment
            // rows keeps the first value, and then opens this one.
            BillPayAutomaticPaymentFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                fragment.commitEditor();
                fragment.openEditor(editorId);
            }
        }
    }

    private final class DialogOkClickListener
        implements DialogInterface.OnClickListener
    {

        @Override
        public final void onClick(DialogInterface dialoginterface, int i)
        {
            dialoginterface.dismiss();
        }
    }

    /**
     * Picks the pay-from account by list position.
     */
    private final class AccountItemClickListener
        implements AdapterView.OnItemClickListener
    {

        @Override
        public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
        {
            hidePopup();
            // An out-of-range position passes null to applyFundingAccount, and the row is redrawn
            // from the rule afterwards.
            paymentRuleModel.applyFundingAccount(fundingAccounts != null && i >= 0 && i < fundingAccounts.size() ? fundingAccounts.get(i) : null);
            updatePayFromRow();
            markChanged();
        }
    }

    private final class FrequencyItemClickListener
        implements AdapterView.OnItemClickListener
    {

        @Override
        public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
        {
            hidePopup();
            // Maps the position back through the same list that built the labels. An out-of-range
            // position only closes the popup.
            List<RecurringRuleViewModel.Frequency> frequencies = RecurringRuleViewModel.Frequency.getFrequencyOptions();
            if (i >= 0 && i < frequencies.size())
            {
                paymentRuleModel.recurringViewModel.setFrequency(frequencies.get(i));
                updateFrequencyRow();
                markChanged();
            }
        }
    }

    private final class StartDateChangedListener
        implements DatePicker.OnDateChangedListener
    {

        @Override
        public final void onDateChanged(DatePicker datepicker, int i, int j, int k)
        {
            // The picker reports a zero-based month, which GregorianCalendar also expects. The
            // date starts at local midnight of the picked day.
            Date date = (new GregorianCalendar(i, j, k)).getTime();
            // Only recurring rules store a start date, but the start row is redrawn either way.
            if (PaymentRule.RuleType.RECURRING == paymentRuleModel.paymentRule.getRuleType())
            {
                paymentRuleModel.recurringViewModel.setStartDate(date);
                markChanged();
            }
            updateStartOnRow();
        }
    }

}
