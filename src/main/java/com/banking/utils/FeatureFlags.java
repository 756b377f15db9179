package com.banking.utils;

import com.banking.R;
import com.banking.config.ConfigProvider;
import com.banking.model.JSON.userConfiguration.BillPayConfiguration;
import com.banking.model.beans.ExpeditedCheckPaymentAddress;
import com.banking.model.datacontainer.BillPayEBillDataContainer;
import com.banking.model.datacontainer.BillPayPayeeDataContainer;
import com.banking.model.datacontainer.BillPayPayeeHistoryDataContainer;
import com.banking.model.datacontainer.BillPayUnpaidBillsDataContainer;
import com.banking.model.datacontainer.EBillsDataContainer;
import com.banking.model.datacontainer.FICustomerDataContainer;
import com.banking.model.datacontainer.PayeeDataContainer;
import com.banking.model.datacontainer.SchedulePaymentConfirmationDataContainer;
import com.banking.model.datacontainer.ScheduledBillDataContainer;
import com.banking.model.datacontainer.billpay.EBillEnrollmentDataContainer;
import com.banking.model.datacontainer.billpay.ExpeditedPaymentOptionsDataContainer;
import com.banking.model.datacontainer.billpay.PaymentRuleDataContainer;
import com.banking.model.datacontainer.billpay.PaymentRulesDataContainer;
import com.banking.model.datacontainer.billpay.paymentrules.AutomaticRule;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;
import com.banking.model.datacontainer.billpay.paymentrules.RecurringRule;
import com.banking.model.datacontainer.common.Money;
import com.banking.model.datacontainer.eBill.EBill;
import com.banking.model.datacontainer.eBill.StopEBillStatusContainer;
import com.banking.model.datacontainer.eBill.ViewEBillDataContainer;
import com.banking.model.datacontainer.payee.AutomaticPayment;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.model.datacontainer.payee.PaymentAction;
import com.banking.model.datacontainer.schedulepayment.Payment;
import com.banking.session.AppSession;
import com.banking.viewmodel.PayeeHistoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Switches of features that are exposed step by step.
 */
public final class FeatureFlags {

    /** The overnight check addresses the user gave in this session, by payee id. */
    private static final Map<String, ExpeditedCheckPaymentAddress> checkAddresses = new HashMap<>();

    private FeatureFlags() {
    }

    private static Object get(Class<?> type) {
        return AppSession.getInstance().getDataContainer(type.getName());
    }

    public static BillPayConfiguration getBillPayConfiguration() {
        return ConfigProvider.get(BillPayConfiguration.class);
    }

    /** A memo the FI's memo pattern allows. */
    public static boolean isValidMemo(String memo) {
        return memo.matches(getBillPayConfiguration().getMemoValidatorPattern());
    }

    /** Whether a payment of that delivery method carries a memo: all known methods do. */
    public static boolean isDeliveryMethodSupported(Payee.DeliveryMethod deliveryMethod) {
        return deliveryMethod != null && deliveryMethod != Payee.DeliveryMethod.UNKNOWN;
    }

    /** A payment needs a date. */
    public static boolean isDateRequired() {
        return true;
    }

    /** Whether the FI offers faster delivery of payments. */
    public static boolean isExpeditedAvailable() {
        return Boolean.TRUE.equals(getBillPayConfiguration().supportsExpeditedPaymentOptions());
    }

    /** Whether the selected payee offers a faster delivery: its loaded options hold one. */
    public static boolean isDirectPaymentAllowed() {
        return hasExpeditedOptionsLoaded() && !getExpeditedOptions().getOptions().isEmpty();
    }

    public static ExpeditedPaymentOptionsDataContainer getExpeditedOptions() {
        return (ExpeditedPaymentOptionsDataContainer) get(ExpeditedPaymentOptionsDataContainer.class);
    }

    public static boolean hasExpeditedOptionsLoaded() {
        return getExpeditedOptions() != null;
    }

    public static void clearExpeditedOptions() {
        AppSession.getInstance().remove(ExpeditedPaymentOptionsDataContainer.class.getName());
    }

    public static ExpeditedCheckPaymentAddress getExpeditedCheckAddress(String payeeId) {
        return checkAddresses.get(payeeId);
    }

    public static void saveExpeditedCheckAddress(String payeeId, ExpeditedCheckPaymentAddress address) {
        checkAddresses.put(payeeId, address);
    }

    /** The name of the state of that code, e.g. "Ohio" for "OH"; the code when it is no state's. */
    public static String getStateName(String code) {
        String[] codes = AppUtils.getContext().getResources().getStringArray(R.array.bill_pay_state_codes);
        String[] names = AppUtils.getContext().getResources().getStringArray(R.array.bill_pay_state_names);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(code)) {
                return names[i];
            }
        }
        return code;
    }

    /** The user's unpaid e-bills, or null before they are loaded. */
    public static BillPayUnpaidBillsDataContainer getBillPayContainer() {
        return (BillPayUnpaidBillsDataContainer) get(BillPayUnpaidBillsDataContainer.class);
    }

    /** The latest e-bill loaded for the payee, or null. */
    public static EBill getEBillForPayee(String payeeId) {
        EBillsDataContainer container = (EBillsDataContainer) get(EBillsDataContainer.class);
        EBill latest = null;
        if (container != null) {
            for (EBill bill : container.geteBills()) {
                if (payeeId != null && payeeId.equals(bill.getPayeeId())) {
                    latest = bill;
                }
            }
        }
        return latest;
    }

    /** The payee's unpaid e-bill, else its latest loaded e-bill; null when none. */
    public static EBill findEBill(String payeeId) {
        BillPayUnpaidBillsDataContainer unpaid = getBillPayContainer();
        if (unpaid != null) {
            for (EBill bill : unpaid.geteBills()) {
                if (payeeId != null && payeeId.equals(bill.getPayeeId())) {
                    return bill;
                }
            }
        }
        return getEBillForPayee(payeeId);
    }

    /** The payee's e-bills are paid: the unpaid bills are reloaded next time. */
    public static void clearEBillCache(String payeeId) {
        BillPayUnpaidBillsDataContainer unpaid = getBillPayContainer();
        if (unpaid != null) {
            unpaid.setInvalid(true);
        }
    }

    /** A payment was made: the scheduled payments are loaded again. */
    public static void clearBillPayCache() {
        AppSession.getInstance().remove(ScheduledBillDataContainer.class.getName());
    }

    /** The payee last read from the server (1083), or null. */
    public static BillPayPayeeDataContainer getPayeeDataContainer() {
        return (BillPayPayeeDataContainer) get(BillPayPayeeDataContainer.class);
    }

    /** Puts the payee's fresh copy in place of the old one in the user's payees. */
    public static void cachePayee(Payee payee) {
        PayeeDataContainer payees = (PayeeDataContainer) get(PayeeDataContainer.class);
        if (payees != null) {
            List<Payee> list = payees.getPayeeList();
            int index = list.indexOf(payee);
            if (index >= 0) {
                list.set(index, payee);
            } else {
                list.add(payee);
            }
        }
    }

    /** The payment rules loaded for a payee, or null. */
    public static PaymentRulesDataContainer getPaymentRulesContainer() {
        return (PaymentRulesDataContainer) get(PaymentRulesDataContainer.class);
    }

    public static boolean isPaymentRulesLoaded() {
        return getPaymentRulesContainer() != null;
    }

    /** Whether the payee record itself carries an automatic or recurring payment. */
    public static boolean hasPaymentRule(Payee payee) {
        return payee != null && (payee.getAutomaticPayment() != null || payee.getRecurringPayment() != null);
    }

    public static boolean isBillPayEnabled() {
        return AppUtils.getBoolean2(R.bool.bill_pay_enabled);
    }

    /** Bill pay is switched on and the user's bill pay is not shut off. */
    public static boolean isBillPayAvailable() {
        return isBillPayEnabled() && !AppUtils.isBillPayShutOff();
    }

    /** The server's last answer of an e-bill enrollment step (1077). */
    public static EBillEnrollmentDataContainer getEBillEnrollmentContainer() {
        return (EBillEnrollmentDataContainer) get(EBillEnrollmentDataContainer.class);
    }

    /** The e-bills last loaded for a payee (1079), or null. */
    public static EBillsDataContainer getEBillsDataContainer() {
        return (EBillsDataContainer) get(EBillsDataContainer.class);
    }

    public static void clearEBills() {
        AppSession.getInstance().remove(EBillsDataContainer.class.getName());
    }

    /** Drops the payee's bills from the loaded e-bills and unpaid bills, once its e-bills are stopped. */
    public static void removeEBillsForPayee(String payeeId) {
        if (getEBillsDataContainer() != null) {
            removeBills(getEBillsDataContainer().geteBills(), payeeId);
        }
        if (getBillPayContainer() != null) {
            removeBills(getBillPayContainer().geteBills(), payeeId);
        }
    }

    private static void removeBills(List<EBill> bills, String payeeId) {
        for (java.util.Iterator<EBill> i = bills.iterator(); i.hasNext(); ) {
            if (payeeId.equals(i.next().getPayeeId())) {
                i.remove();
            }
        }
    }

    /** Where the e-bill asked for last (1080) can be viewed. */
    public static ViewEBillDataContainer getViewEBillDataContainer() {
        return (ViewEBillDataContainer) get(ViewEBillDataContainer.class);
    }

    public static StopEBillStatusContainer getStopEBillStatusContainer() {
        return (StopEBillStatusContainer) get(StopEBillStatusContainer.class);
    }

    /** The user's payee of that id, or null. */
    public static Payee getPayee(String payeeId) {
        PayeeDataContainer payees = (PayeeDataContainer) get(PayeeDataContainer.class);
        if (payees != null) {
            for (Payee payee : payees.getPayeeList()) {
                if (payee.getPayeeId().equals(payeeId)) {
                    return payee;
                }
            }
        }
        return null;
    }

    /** The payee changed at the server: its copy read last and the unpaid bills are loaded again. */
    public static void invalidatePayee(String payeeId) {
        BillPayPayeeDataContainer payee = getPayeeDataContainer();
        if (payee != null && payee.getPayee() != null && payee.getPayee().getPayeeId().equals(payeeId)) {
            AppSession.getInstance().remove(BillPayPayeeDataContainer.class.getName());
        }
        clearEBillCache(payeeId);
    }

    /** Whether the FI keeps automatic and recurring payments as payment rules of their own. */
    public static boolean usesPaymentRules() {
        return Boolean.TRUE.equals(getBillPayConfiguration().supportsMultiplePaymentRules());
    }
    /** The payee's loaded payment rule, or null. */
    public static PaymentRule getPaymentRule(Payee payee) {
        PaymentRulesDataContainer rules = getPaymentRulesContainer();
        return rules != null && payee.getPayeeId().equals(rules.getPayeeId()) && !rules.getPaymentRules().isEmpty()
                ? rules.getPaymentRules().get(0) : null;
    }
    /** The payments of the payee last loaded (1075), or null. */
    public static BillPayPayeeHistoryDataContainer getPayeeHistoryDataContainer() {
        return (BillPayPayeeHistoryDataContainer) get(BillPayPayeeHistoryDataContainer.class);
    }
    public static List<PayeeHistoryItem> toHistoryItems(BillPayPayeeHistoryDataContainer history) {
        List<PayeeHistoryItem> items = new ArrayList<>();
        for (Payment payment : history.getPaymentList()) {
            items.add(new PayeeHistoryItem(payment));
        }
        return items;
    }
    public static void clearPaymentHistoryCache() {
        AppSession.getInstance().remove(BillPayPayeeHistoryDataContainer.class.getName());
    }
    /** The payments changed: the scheduled payments and the payee's history load again. */
    public static void clearPaymentState() {
        clearBillPayCache();
        clearPaymentHistoryCache();
    }
    /** The payee changed: its payment rules load again. */
    public static void resetPayeeState() {
        AppSession.getInstance().remove(PaymentRulesDataContainer.class.getName());
    }
    /** Takes the payee out of the user's payees. */
    public static void clearPayee(String payeeId) {
        Payee payee = getPayee(payeeId);
        if (payee != null) {
            ((PayeeDataContainer) get(PayeeDataContainer.class)).getPayeeList().remove(payee);
        }
    }
    /** The user's payee of that id, or null: getPayee under the name the payment editor calls. */
    public static Payee lookupPayee(String payeeId) {
        return getPayee(payeeId);
    }
    /** The saved payee takes the place of the old one. */
    public static void updatePayee(Payee payee) {
        cachePayee(payee);
    }
    /** The payment last read or updated (1091, 1093), or null. */
    public static SchedulePaymentConfirmationDataContainer getScheduledPaymentData() {
        return (SchedulePaymentConfirmationDataContainer) get(SchedulePaymentConfirmationDataContainer.class);
    }
    public static void clearConfirmationData() {
        AppSession.getInstance().remove(SchedulePaymentConfirmationDataContainer.class.getName());
    }
    /** The e-bill last read by its id (1076), or null. */
    public static BillPayEBillDataContainer getEBillDataContainer() {
        return (BillPayEBillDataContainer) get(BillPayEBillDataContainer.class);
    }
    public static PayeeHistoryItem.PaymentStatus getPaymentStatus(Payment payment) {
        return PayeeHistoryItem.PaymentStatus.from(payment.getStatus());
    }
    /** Whether the payment goes out as a check that the bank mails. */
    public static boolean isPaperCheck(Payment payment) {
        String method = payment.getDeliveryMethod();
        return method != null && method.endsWith("CHECK");
    }
    /** The names of the states a payee's address can be in. */
    public static List<String> getStates() {
        return Arrays.asList(AppUtils.getContext().getResources().getStringArray(R.array.bill_pay_state_names));
    }
    /** The code of the state of that name, e.g. "OH" for "Ohio"; the name when it is no state's. */
    public static String getStateCode(String name) {
        List<String> names = getStates();
        int index = names.indexOf(name);
        return index >= 0 ? AppUtils.getContext().getResources().getStringArray(R.array.bill_pay_state_codes)[index] : name;
    }
    public static boolean isDueDateOptionEnabled() {
        return Boolean.TRUE.equals(getBillPayConfiguration().supportsOnDueDate());
    }
    public static boolean isDaysBeforeDueOptionEnabled() {
        return Boolean.TRUE.equals(getBillPayConfiguration().supportsDaysBeforeDueDate());
    }
    public static boolean isNumberOfPaymentsEnabled() {
        return Boolean.TRUE.equals(getBillPayConfiguration().supportsFixedNumberOfPayments());
    }
    public static boolean isEndDateEnabled() {
        return Boolean.TRUE.equals(getBillPayConfiguration().supportsPaymentEndDate());
    }
    public static boolean isEmailAlertEnabled() {
        return Boolean.TRUE.equals(getBillPayConfiguration().supportsEditablePaymentRuleEmail());
    }
    public static boolean isDifferentLastPaymentEnabled() {
        return Boolean.TRUE.equals(getBillPayConfiguration().supportsDifferentLastPaymentAmount());
    }
    /** Whether automatic payments can pay a payee's e-bills: the FI offers e-bill amounts for them. */
    public static boolean isEbillOptionEnabled() {
        return !getBillPayConfiguration().getAutomaticPaymentAmountTypes().isEmpty();
    }
    /** A payee whose e-bills are active. */
    public static boolean isEbillPayee(Payee payee) {
        return payee != null && payee.getEBillStatus() == Payee.EBillStatus.ACTIVE;
    }
    public static boolean supportsMemo(Payee payee) {
        return isDeliveryMethodSupported(payee.getDeliveryMethod());
    }
    /** A new rule joins the payee's list of rules where the FI keeps several. */
    public static boolean shouldAddRuleToList(Payee payee) {
        return usesPaymentRules();
    }
    /** The user's e-mail address, or "" before the customer's profile is read. */
    public static String getEmailAddress() {
        FICustomerDataContainer customer = (FICustomerDataContainer) get(FICustomerDataContainer.class);
        return customer != null ? customer.getEmailAddress() : "";
    }
    public static String getMinPaymentAmount() {
        return getBillPayConfiguration().getRules().getMinimum();
    }
    public static String getMaxPaymentAmount() {
        return getBillPayConfiguration().getRules().getMaximum();
    }
    /** An amount above zero and not above the FI's maximum. */
    public static boolean isValidAmount(String amount) {
        try {
            float value = Float.parseFloat(amount.replace(AppUtils.getCurrencySymbol(), "").replace(",", ""));
            return value > 0 && value <= Float.parseFloat(getMaxPaymentAmount());
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
    public static boolean isValidAmount(Money amount) {
        return amount != null && isValidAmount(amount.getAmount());
    }
    /** A new automatic payment rule, paying the bill's amount due when it arrives. */
    public static PaymentRule newAutomaticPaymentRule() {
        PaymentRule rule = new PaymentRule();
        AutomaticRule automatic = new AutomaticRule();
        PaymentAction action = new PaymentAction();
        action.setAction(BillPayConfiguration.PAYMENT_AMOUNT_TYPE_DUE_AMOUNT);
        automatic.setPaymentAction(action);
        automatic.setPayWhenBillArrives(true);
        rule.setAutomaticRule(automatic);
        return rule;
    }
    /** A new recurring payment rule, monthly from the next day on. */
    public static PaymentRule newRecurringPaymentRule() {
        PaymentRule rule = new PaymentRule();
        RecurringRule recurring = new RecurringRule();
        recurring.setFrequency("MONTHLY");
        recurring.setStartDate(DateUtils.formatDate(DateUtils.add(new java.util.Date(), 1)));
        rule.setRecurringRule(recurring);
        return rule;
    }
    /** The payment rule the server last saved, or null. */
    public static PaymentRuleDataContainer getPaymentRuleDataContainer() {
        return (PaymentRuleDataContainer) get(PaymentRuleDataContainer.class);
    }
    /** The payee with the automatic rule as its automatic payment. */
    public static Payee applyPaymentRule(Payee payee, PaymentRule rule) {
        if (rule.getAutomaticRule() != null) {
            AutomaticPayment payment = new AutomaticPayment();
            payment.setAccountId(rule.getAccountId());
            payment.setAccountName(rule.getAccountName());
            payment.setAccountNickname(rule.getAccountNickname());
            payment.setPaymentAction(rule.getAutomaticRule().getPaymentAction());
            payment.setDaysBeforeDueDate(rule.getAutomaticRule().isPayWhenBillArrives() ? -1
                    : rule.getAutomaticRule().getDaysBeforeDueDate());
            payment.setMemo(rule.getAutomaticRule().getMemo());
            payee.setAutomaticPayment(payment);
        }
        return payee;
    }
    /** The payee without its automatic or recurring payment. */
    public static Payee removeAutomaticPayment(Payee payee) {
        payee.setAutomaticPayment(null);
        payee.setRecurringPayment(null);
        return payee;
    }
}
