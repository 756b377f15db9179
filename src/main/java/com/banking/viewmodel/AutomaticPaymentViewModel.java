package com.banking.viewmodel;

import android.text.TextUtils;

import com.banking.R;
import com.banking.components.ConfigurationItem;
import com.banking.model.JSON.userConfiguration.BillPayConfiguration;
import com.banking.model.datacontainer.billpay.paymentrules.AutomaticRule;
import com.banking.model.datacontainer.common.Money;
import com.banking.model.datacontainer.payee.PaymentAction;
import com.banking.model.datacontainer.payee.PaymentAction.CustomizedAutomaticPayment;
import com.banking.model.datacontainer.payee.PaymentAction.CustomizedPaymentAction;
import com.banking.utils.AppUtils;
import com.banking.utils.FeatureFlags;
import com.banking.utils.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Data manager for Automatic Payment Rule
 */
public final class AutomaticPaymentViewModel
{
    public final AutomaticRule rule;
    private PaymentActionType paymentActionType;
    public AutomaticPaymentOptions paymentOptions;
    
    AutomaticPaymentViewModel(AutomaticRule rule){
        this.rule = rule;
    }
    
    /**
     * Create the text description for the days before due date of an Automatic Payment.
     * If the value passed in is null, empty or not positive then the plain "prior to due" title is returned.
     * Otherwise the number of days followed by the "prior to due" suffix is returned.
     * @param daysBeforeDueDate the value of the days before due date.
     * @return the text description of the days before due date.
     */
    public static String getDaysBeforeDueLabel(String daysBeforeDueDate) {
        // Null or empty input counts as zero days; non-numeric text makes parseInt throw
        // NumberFormatException. Zero or negative values keep the plain "prior to due" title.
        int days = TextUtils.isEmpty(daysBeforeDueDate) ? 0 : Integer.parseInt(daysBeforeDueDate);
        String label = AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_prior_to_due_title);
        if (days > 0) {
            // For "3", the value 3 picks the plural form and also fills its placeholder, and the
            // suffix string is appended after it.
            label = AppUtils.getQuantityString2(R.plurals.bill_pay_payment_date_option_n_days_prior_to_due, days, new Object[]{days}) +
                        AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_prior_to_due_suffix);
        } 
        return label;
    }    
    
    public final void setDaysBeforeDueDate(int days){
        rule.setDaysBeforeDueDate(days);
    }
    
    /**
     * Gets the payment options of the rule.
     * @return the payment options and it's relevant configuration of the rule.
     */
    public final AutomaticPaymentOptions getPaymentOptions(){
        PaymentAction paymentAction;
        // Built once and cached. While the rule has no payment action it stays null, so later
        // calls keep retrying until an action exists.
        if(paymentOptions == null && (paymentAction = rule.getPaymentAction()) != null){
            // The bill pay configuration is read only at first build; this cached instance does
            // not see later changes to it.
            paymentOptions = new AutomaticPaymentOptions(paymentAction, FeatureFlags.getBillPayConfiguration());
        }
        return paymentOptions;
    }
    
    /**
     * Gets the {@link PaymentActionType} of the rule.
     * @return the payment action type.
     */
    public final PaymentActionType getPaymentActionType(){
        // Cached once parsed. A null result (no action, or an unknown name) is not cached and is
        // parsed again on the next call.
        if(paymentActionType == null){
            PaymentAction paymentAction = rule.getPaymentAction(); 
            paymentActionType = parseActionType(paymentAction != null ? paymentAction.getAction() : null);
        }
        return paymentActionType;
    }
    
    /**
     * Matches the enum constant name (for example "PAY_FIXED"), not its code ("FIXED"), and case
     * matters. Null, empty or unknown text returns null, not a default constant.
     */
    public static PaymentActionType parseActionType(String action){
        PaymentActionType actionType = null;
        if(!TextUtils.isEmpty(action)){
            try {
                actionType = PaymentActionType.valueOf(action); 
            }catch(IllegalArgumentException e){
                //Treat this as default value
            }catch(NullPointerException e1){
                //Treat this as default value
            }
        }
        return actionType;
    }
 
    /**
     * The payment option composition of {@link PaymentAction} and it's related configuration. 
     */
    public static final class AutomaticPaymentOptions {
        public PaymentAction paymentAction;
        /**
         * Holds only the amount types the configuration lists, in configuration order.
         */
        public List<ConfigurationItem> options = new ArrayList<ConfigurationItem>();
        
        AutomaticPaymentOptions(PaymentAction action, BillPayConfiguration configuration){
            this.paymentAction = action;
            // The configuration must be non-null. Its amount types are codes, which addOptions
            // maps to enum names.
            addOptions(configuration.getAutomaticPaymentAmountTypes());
        }
        
        /**
         * Get the rule amount of the customized automatic payment.
         * @return amount value else null if not set.
         */
        public final String getRuleAmount(){
            String amount = null;
            // Reads the rule amount directly from the customized payment, not from its less action
            // as getFixedAmount does.
            CustomizedAutomaticPayment autoOption = paymentAction.getCustomizedAutomaticPayment();
            if(autoOption != null){
                Money paLessAutoAmount = autoOption.getRuleAmount();
                amount = paLessAutoAmount != null ? paLessAutoAmount.getAmount() : null;
            } 
            return amount;
        }        
        
        /**
         * Get the fixed amount value.
         * @return amount value else null if not set.
         */
        public final String getFixedAmount(){
            String amount = null;
            CustomizedAutomaticPayment autoPayInfo = paymentAction.getCustomizedAutomaticPayment();
            // Any missing level along customized payment, less action and fixed amount yields
            // null.
            CustomizedPaymentAction customAction = (autoPayInfo != null) ? autoPayInfo.getLessAction() : null; 
            
            Money fixedMoney = (customAction != null) ? customAction.getFixedAmount() : null;
            amount = (fixedMoney != null) ? fixedMoney.getAmount() : null;            
            return amount;
        }
        
        /**
         * Set the fixed amount, or clear the customized payment if the amount is empty.
         * @param amount the fixed amount to be paid.
         */
        public final void setFixedAmount(String amount){
            // A null or empty amount drops the whole customized payment, not just the fixed
            // amount.
            if(!TextUtils.isEmpty(amount) ){
                // Stored in normalized form, so getFixedAmount returns the normalized text, not
                // the raw input.
                String formattedAmountStr = TextFormatter.unformatAmount(amount);
                
                // Missing intermediate objects are created and attached, so the amount always ends
                // up under customized payment, less action, fixed amount.
                CustomizedAutomaticPayment autoPayInfo = paymentAction.getCustomizedAutomaticPayment();
                if(autoPayInfo == null){
                    autoPayInfo = new CustomizedAutomaticPayment();
                    paymentAction.setCustomizedAutomaticPayment(autoPayInfo);
                }
                
                CustomizedPaymentAction customAction = autoPayInfo.getLessAction();
                if(customAction == null){
                    customAction = new CustomizedPaymentAction();
                    autoPayInfo.setLessAction(customAction);
                }
                
                Money fixedMoney  = customAction.getFixedAmount();
                if(fixedMoney == null ){
                    fixedMoney = new Money();
                    customAction.setFixedAmount(fixedMoney);
                }
                fixedMoney.setAmount(formattedAmountStr);
                // The currency is set to USD on every call, replacing any code already there.
                fixedMoney.setCurrenyCode("USD");
            } else {
                paymentAction.setCustomizedAutomaticPayment(null);
            }
        }
        
        /**
         * Check if the fixed amount is valid.
         * @return <code>true</code> if the amount is valid, <code>false</code> otherwise.
         */
        public final boolean hasValidFixedAmount(){
            String amount = getFixedAmount();
            // An unset fixed amount counts as valid; only an amount that is present is checked.
            return amount == null || FeatureFlags.isValidAmount(amount);
        }
        
        /**
         * Set the payment action type.
         * @param actionType the payment action type.
         */
        public final void setPaymentActionType(PaymentActionType actionType){
            // Null when the stored action is unset or is not an enum name.
            PaymentActionType currentType = parseActionType(paymentAction.getAction());
            // A null or unchanged type leaves everything as is. Any real change also drops the
            // customized payment.
            if(actionType != null && actionType != currentType ){
                paymentAction.setAction(actionType.name());
                
                //Customized payment settings don't carry over to the new action type.
                paymentAction.setCustomizedAutomaticPayment(null);
            }
        }

        private void addOptions(List<String> amountTypes) {
            for(String type : amountTypes){
                // Configuration codes such as "FULL_BALANCE" are matched here, but items are keyed
                // by enum name ("PAY_FULL"), the form parseActionType expects. PAY_NOTHING is
                // never matched, so it is never offered.
                if(PaymentActionType.PAY_FULL.code.equals(type)){
                    options.add( new ConfigurationItem( PaymentActionType.PAY_FULL.name(), AppUtils.resolveStringId( PaymentActionType.PAY_FULL.labelResId)  ));
                    
                } else if(PaymentActionType.PAY_MINIMUM.code.equals(type)){
                    options.add( new ConfigurationItem( PaymentActionType.PAY_MINIMUM.name(), AppUtils.resolveStringId( PaymentActionType.PAY_MINIMUM.labelResId)  ));
                    
                } else if(PaymentActionType.PAY_AMOUNT_DUE.code.equals(type)){
                    options.add( new ConfigurationItem( PaymentActionType.PAY_AMOUNT_DUE.name(), AppUtils.resolveStringId( PaymentActionType.PAY_AMOUNT_DUE.labelResId)  ));
                    
                } else if(PaymentActionType.PAY_FIXED.code.equals(type)){
                    options.add( new ConfigurationItem( PaymentActionType.PAY_FIXED.name(), AppUtils.resolveStringId( PaymentActionType.PAY_FIXED.labelResId)  ));
                }
            }
        }
    }
    
    /**
     * name() is the value stored in the payment action and used as the item key; code is the value
     * the configuration lists.
     */
    public static enum PaymentActionType {
        PAY_NOTHING(R.string.bill_pay_payment_action_pay_nothing, "NOT_SET"), PAY_MINIMUM(R.string.bill_pay_payment_action_pay_minimum, "MINIMUM_DUE"), 
        PAY_FULL(R.string.bill_pay_payment_action_pay_full, "FULL_BALANCE"), PAY_AMOUNT_DUE( R.string.bill_pay_payment_action_amount_due, "DUE"),
        PAY_FIXED(R.string.bill_pay_payment_action_pay_fixed, "FIXED");
        
        public final int labelResId;
        public final String code;
        private PaymentActionType(int labelResId, String code){
            this.labelResId = labelResId;
            this.code = code;
        }
    }
    
}
