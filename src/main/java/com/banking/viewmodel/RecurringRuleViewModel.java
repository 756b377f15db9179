package com.banking.viewmodel;

import android.text.TextUtils;

import com.banking.R;
import com.banking.components.ConfigurationItem;
import com.banking.model.datacontainer.billpay.paymentrules.RecurringRule;
import com.banking.model.datacontainer.common.Money;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.FeatureFlags;
import com.banking.utils.TextFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class RecurringRuleViewModel 
{
    
    /**
     * These are lazily filled caches. The setters below write through to the rule, but assigning
     * these fields directly does not.
     */
    public Frequency frequency;
    public String paymentAmountText, finalPaymentAmountText;
    public Date startDate , endDate;
    public final RecurringRule recurringRule;
    
    //Consumers of this class are expected to apply field validations and set appropriate values in the recurring object
    //using the getters/setters defined in this class.
    RecurringRuleViewModel(RecurringRule recurringRule){
        this.recurringRule = recurringRule;
    }
    
    /**
     * Gets the text of the <code>Frequency</code> associated with the rule.
     * @return rule's payment frequency text, or null if unknown
     */
    public final void setFrequency(Frequency frequency) {
        this.frequency = frequency;
        recurringRule.setFrequency(frequency.name());
    }

    public final String getFrequencyText(){
        // A null parse result is not cached, so an unknown frequency is parsed again on every
        // call.
        if(frequency == null){
            frequency = parseFrequency(recurringRule);
        }
        return frequency != null ? AppUtils.resolveStringId(frequency.labelResId) : null;
    }
    
    
    /**
     * Gets the formatted payment amount
     * @return payment amount
     */
    public final String getPaymentAmount(){
        // Cached once non-empty, so a later change to the rule's amount is not seen while the text
        // stays set.
        if(TextUtils.isEmpty(paymentAmountText)){
            Money amount = recurringRule.getPaymentAmount();
            paymentAmountText = amount != null ? AppUtils.formatCurrency(amount.getAmount()) : null;
            
        }
        return paymentAmountText;
    }
    
    /**
     * Gets the formatted final payment amount
     * @return final payment amount as string
     */
    public final String getFinalPaymentAmountText(){
        if(TextUtils.isEmpty(finalPaymentAmountText)){
            Money finalAmount = recurringRule.getFinalPaymentAmount();
            finalPaymentAmountText = finalAmount != null ? AppUtils.formatCurrency(finalAmount.getAmount()) : null;
        }
        return finalPaymentAmountText;
    }
    
    /**
     * Set the final payment amount
     * @param finalPayment the final payment to set for the rule. 
     *
     */
    public final void setFinalPaymentAmount(String finalPayment){
        // The negated comparison clears the amount for negative values and also for NaN, because
        // 0.0 <= NaN is false. For example "-5" clears it, while "0" stores a zero amount.
        if(TextUtils.isEmpty(finalPayment) || !(0.0 <= TextFormatter.parseAmount(finalPayment)) ){
            recurringRule.setFinalPaymentAmount(null);
            finalPaymentAmountText = null;
        } else {
            Money finalAmount = recurringRule.getFinalPaymentAmount();
            if(finalAmount == null){
                finalAmount = new Money();
                recurringRule.setFinalPaymentAmount(finalAmount);
            }
            // The input is stored as given, not normalized, and the display text is formatted from
            // that same input.
            finalAmount.setAmount(finalPayment);
            finalAmount.setCurrenyCode("USD");
            finalPaymentAmountText = AppUtils.formatCurrency( finalPayment);
        }
    }
    
    /**
     * Gets the start date
     * @return start date
     */
    public final  Date getStartDate(){
        if(startDate == null){
            // A null result is not cached, so a missing service date is parsed again on each call.
            startDate = DateUtils.parseDate(recurringRule.getStartDate());
        }
        return startDate;
    }
    
    /**
     * Sets the start date; a null date is ignored.
     * @param startDate start date data for the rule
     */
    public final void setStartDate(Date startDate)
    {
        // Null is ignored. Otherwise the cached date and the rule's service string are updated
        // together.
        if( startDate != null) {
            this.startDate = startDate;
            recurringRule.setStartDate(DateUtils.formatDate(this.startDate));
        }
    }
    
    /**
     * Gets the end date
     * @return end date
     */
    public final Date getEndDate(){
        // With end dates disabled, the rule's end date is never parsed, and endDate stays null
        // unless it was assigned directly.
        if(FeatureFlags.isEndDateEnabled() && endDate == null){
            endDate = DateUtils.parseDate(recurringRule.getEndDate());
        }
        return endDate;
    }
    
    /**
     * Gets the text for end date 
     * @return end date text
     */
    public final String getEndDateText(){
        // Called for its side effect of filling endDate.
        getEndDate();
        
        String result = null;
        if(endDate != null ) {
            final String inputDateFormat = DateUtils.getDatePattern( AppUtils.getContext(), "EEE, MMM d");
            result= AppUtils.getString2( R.string.bill_pay_payment_rule_until_end_date, 
                            new Object[]{DateUtils.format(endDate, inputDateFormat)});
        }
        return result;
    }
    
    /**
     * options must be non-null; null entries and null labels are skipped. Matching ignores case,
     * and the first match wins.
     */
    public static ConfigurationItem findOptionByLabel(String optionLbl, ArrayList<ConfigurationItem> options) {
        ConfigurationItem selectedOption = null;
        if(!TextUtils.isEmpty(optionLbl) && !options.isEmpty()){
            for(int index=0; index < options.size(); index++){
                ConfigurationItem option = options.get(index);
                if(option != null && option.label != null && option.label.equalsIgnoreCase(optionLbl)){
                    selectedOption = option;
                    break;
                }
            }
        }
        return selectedOption;
    }    
    
    /**
     * Gets the text for number of payments.
     * @param numOfPayments the number of payments to be made by this recurring rule.
     * @return the text label for number of payments.
     */
    public final String getNumberOfPaymentsLabel(String numOfPayments){
        // Non-numeric text throws NumberFormatException. For "12" with no end date, the plural
        // form for 12 is shown; otherwise the generic label is used.
        int paymentCnt = TextUtils.isEmpty(numOfPayments) ? 0 : Integer.parseInt(numOfPayments);
        String noOfPaymentValue = AppUtils.resolveStringId(EndConfiguration.AUTO_PAY_NUMBER_OF_PAYMENT.labelResId);
        if( paymentCnt > 0 && getEndDate() == null ) {
            noOfPaymentValue  = AppUtils.getQuantityString2( 
                    R.plurals.bill_pay_automatic_payment_end_configuration_no_of_payments_value_highlighted, paymentCnt, 
                    new Object[]{paymentCnt});
        } 
        return noOfPaymentValue;
    }
    /**
     * Gets the text for end configuration
     * @return end configuration
     */
    public final String getEndConfigurationLabel(){
        String endDateLabel = getEndDateText();
        // Falls back to the generic end date label when there is no end date text.
        return TextUtils.isEmpty(endDateLabel) ?  AppUtils.resolveStringId(EndConfiguration.AUTO_PAY_END_DATE.labelResId) : endDateLabel; 
    }
    
    /**
     * Gets the number of payments
     * @return number of payments
     */
    public final String getNumberOfPaymentsValue(){
        int paymentCnt = recurringRule.getNumberOfPayments();
        // A count of zero or less is shown as an empty string.
        return ( paymentCnt > 0)? String.valueOf( paymentCnt) : "";
    }
    
    private static Frequency parseFrequency( RecurringRule recurringRule){
        Frequency frequency;
        try {
            // Needs the exact constant name. A null frequency makes valueOf throw
            // NullPointerException, which is caught as null.
            frequency = Frequency.valueOf( recurringRule.getFrequency()); 
        }catch(IllegalArgumentException e){
            frequency= null;
        }catch(NullPointerException e){
            frequency= null;
        }
        
        return frequency;
    }


    
    /**
     * {@link Frequency} options available values.
     */
    public static enum  Frequency {
        /**
         * Constant names must equal the rule's frequency strings, since parseFrequency uses
         * valueOf. Renaming one, QUATERLY included, stops that value from parsing.
         */
        ANNUALLY(R.string.bill_pay_recurring_payment_freq_annually), SEMI_ANNUALLY(R.string.bill_pay_recurring_payment_freq_semi_annually), 
        QUATERLY(R.string.bill_pay_recurring_payment_freq_quarterly), EVERY_4_MONTHS(R.string.bill_pay_recurring_payment_freq_four_months), 
        BI_MONTHLY(R.string.bill_pay_recurring_payment_freq_bi_monthly), MONTHLY(R.string.bill_pay_recurring_payment_freq_monthly), 
        EVERY_4_WEEKS(R.string.bill_pay_recurring_payment_freq_every_four_weeks), SEMI_MONTHLY(R.string.bill_pay_recurring_payment_freq_semi_monthly),
        BI_WEEKLY(R.string.bill_pay_recurring_payment_freq_bi_weekly), WEEKLY(R.string.bill_pay_recurring_payment_freq_weekly), ONE_TIME(R.string.bill_pay_recurring_payment_freq_once);
        
        public final int labelResId;
        private Frequency(int descId){
            this.labelResId = descId;
        }
        
        /**
         * Gets the payment frequency options supported by the application, in reverse declaration order.
         * @return supported {@link Frequency} values.
         */
        public static List<Frequency> getFrequencyOptions() {
            LinkedList<Frequency> supportedFrequencyValues = new LinkedList<Frequency>();
            for(Frequency frequency : Frequency.values()){
                // Inserting at the head reverses the order, so WEEKLY comes first and ANNUALLY
                // last, with ONE_TIME and EVERY_4_MONTHS left out.
                if( !( ONE_TIME == frequency || EVERY_4_MONTHS ==frequency )){
                    supportedFrequencyValues.add(0, frequency);
                }
            }
            
            return supportedFrequencyValues;
        }
    }
    
    /**
     * {@link EndConfiguration} option available in the recurring rule.
     */
    public static enum  EndConfiguration {
        AUTO_PAY_I_CANCEL(R.string.bill_pay_automatic_payment_end_configuration_i_cancel), 
        AUTO_PAY_NUMBER_OF_PAYMENT(R.string.bill_pay_automatic_payment_end_configuration_no_of_payments), 
        AUTO_PAY_END_DATE(R.string.bill_pay_automatic_payment_end_configuration_end_date);
        
        public final int labelResId;
        private EndConfiguration(int labelResId){
            this.labelResId = labelResId;
        }
    }
}
