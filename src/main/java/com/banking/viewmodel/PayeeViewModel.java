/*
 * Wraps one Payee so picker lists and payee screens can read display text without null checks.
 * Most getters turn a null payee or an empty field into an empty string. Account numbers are
 * masked for display, and the last payment date and amount are formatted into labels. eBill status
 * and payee type are read as enums. The bill pay on/off label combines this payee with the payment
 * rules container held in FeatureFlags, through isPayeeEnrolledInBillPay.
 */
package com.banking.viewmodel;

import android.text.TextUtils;

import com.banking.R;
import com.banking.model.datacontainer.billpay.PaymentRulesDataContainer;
import com.banking.model.datacontainer.common.Address;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.FeatureFlags;
import com.banking.utils.TextFormatter;
import com.banking.viewmodel.picker.PickerItem;

import java.text.DateFormat;
import java.util.Date;

/**
 * ModelViewController for the Payee Screen.
 */
public final class PayeeViewModel implements PickerItem {
    
    public Payee payee;


    public PayeeViewModel(Payee payee) {
        this.payee = payee;
    }

    @Override
    public final String getAccountText(){

        // The trimmed number is only used to reject a value made only of blanks; the untrimmed
        // number is what gets masked.
        return (payee != null && payee.getPayeeAccNumber() != null && !TextUtils.isEmpty(payee.getPayeeAccNumber().trim())) 
                        ? AppUtils.maskAccountNumber(payee.getPayeeAccNumber()) : "";
    }
    
    @Override
    public final String getName(){
        return payee != null ? payee.getPayeeName() : "";
    }
   

    @Override
    public final String getDateText(){
        String lastPaymentDateStr = "";
        if(payee != null && !TextUtils.isEmpty(payee.getLastPaymentDate())) {
            Date lastPaymentDate = DateUtils.parseDate(payee.getLastPaymentDate());
            // The stored date is parsed first, then shown in the default locale's medium date
            // style.
            lastPaymentDateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(lastPaymentDate);
        } 
        return lastPaymentDateStr;
    }
    
    @Override
    public final String getAmountText(){
        // With a stored amount, the amount is formatted and placed into the "last amount paid"
        // text; with no payee or an empty amount, the "no recent payment" text is used instead.
        final String lastPaymentLbl = payee != null && !TextUtils.isEmpty(payee.getLastPaymentAmount()) ?  
                AppUtils.getString2( R.string.bill_pay_last_amount_paid, new Object[]{ TextFormatter.formatAmount(payee.getLastPaymentAmount())} ) : AppUtils.resolveStringId(R.string.noRecentPayment); 
        return lastPaymentLbl;
        
    }
    
    
    
    public final Payee.PayeeType getPayeeType(){
        Payee.PayeeType payeeType = Payee.PayeeType.UNKNOWN; 
        
        // Matching ignores case against the enum's string form; a null payee, an empty type or any
        // text other than MANAGED or UNMANAGED stays UNKNOWN.
        if(payee != null && !TextUtils.isEmpty(payee.getPayeeType()) ){
            String payeeTypeStr = payee.getPayeeType();
            if( payeeTypeStr.equalsIgnoreCase( Payee.PayeeType.MANAGED.toString())){ 
                payeeType = Payee.PayeeType.MANAGED;
            }else if(payeeTypeStr.equalsIgnoreCase( Payee.PayeeType.UNMANAGED.toString())){
                payeeType = Payee.PayeeType.UNMANAGED;
            }
        }
        return payeeType;
    }
    
    
    /**
     * Returns account number of this payee, or an empty string if not available.
     */
    public final String getPayeeAccountNumber() {             
        return payee != null && !TextUtils.isEmpty(payee.getPayeeAccNumber())? payee.getPayeeAccNumber() : "";
    }
    
    /**
     * Returns payee name for editing of this payee, or an empty string if not available.
     */
    public final String getPayeeNameForEditing() {        
        return payee != null && !TextUtils.isEmpty(payee.getPayeeNameForEditing()) ? payee.getPayeeNameForEditing() : "";
    }
    
    /**
     * Returns nick name of this payee, or an empty string if not set.
     */
    public final String getPayeeNickName() {        
        return payee != null && !TextUtils.isEmpty(payee.getPayeeNickName()) ? payee.getPayeeNickName() : "";
    }
    
    
    /**
     * Each address getter below calls this up to three times, so a null payee or null address
     * gives an empty string without throwing.
     */
    private Address getAddress(){
        return payee != null ? payee.getAddress() : null;
    }
    
    public final String getAddress1(){
        return getAddress() != null && !TextUtils.isEmpty( getAddress().getAddress1() ) ? getAddress().getAddress1() : "";
    }

    public final String getAddress2(){
        return getAddress() != null && !TextUtils.isEmpty( getAddress().getAddress2() ) ? getAddress().getAddress2() : "";
    }

    public final String getCity(){
        return getAddress() != null && !TextUtils.isEmpty( getAddress().getCity() ) ? getAddress().getCity() : "";
    }
    
    public final String getState(){
        return getAddress() != null && !TextUtils.isEmpty( getAddress().getState() ) ? getAddress().getState() : "";
    }
    
    public final String getPostalCode(){
        return getAddress() != null && !TextUtils.isEmpty( getAddress().getPostalCode() ) ? getAddress().getPostalCode() : "";
    }

    public final String getPhoneNumber(){
        return payee != null && !TextUtils.isEmpty( payee.getPhoneNumber() ) ? payee.getPhoneNumber() : "";
    }
    
    /**
     * Returns the payee id for this payee
     */
    public final String getPayeeId(){
        return payee != null ? payee.getPayeeId() : "";
    }
    
    /**
     * Indicates if the payee has a last payment.
     */
    @Override
    public final boolean hasLastPayment(){
        // Unlike the other getters, this one requires a non-null payee, and both the amount and
        // the date must be present for it to return true.
        return !TextUtils.isEmpty(payee.getLastPaymentAmount()) && 
            !TextUtils.isEmpty(payee.getLastPaymentDate()); 
    }
    
    /**
     * Returns the divider text for grouped payees
     */
    @Override
    public final String getDividerText() {
        // The same resource text is returned for every payee.
        return AppUtils.resolveStringId(R.string.bill_pay_payee_divider_text);
    }
    
    @Override
    public final boolean isHighlighted() {
        // Highlighting in the picker depends only on the eBill status being ACTIVE.
        return isEBillActive();
    }
    
    
    /**
     * Enrollment by payee status methods
     */
    public final boolean isEBillActive(){
        // The enums are compared by identity, so a null eBill status gives false for this check
        // and the two below.
        return payee != null && Payee.EBillStatus.ACTIVE == payee.getEBillStatus();
    }
    
    public final boolean isEBillEnrollmentPending(){
        return payee != null && Payee.EBillStatus.ENROLLMENT_PENDING == payee.getEBillStatus();
    }
    
    public final boolean hasEBillsAvailable(){
        return payee != null && Payee.EBillStatus.BILLS_AVAILABLE == payee.getEBillStatus();
    }

    public final Payee.DeliveryMethod getDeliveryMethod() {
        return payee != null ? payee.getDeliveryMethod():Payee.DeliveryMethod.UNKNOWN;
    }   

    
    public final String getBillPayStatusText(){
        // The text starts as "off" and is only changed to "on" by one of the branches below.
        String billPayStatus = AppUtils.resolveStringId(R.string.bill_pay_payee_status_off_text); 
        boolean isPayeeEnrolledInBillPay = isPayeeEnrolledInBillPay();

        if(isPayeeEnrolledInBillPay){
            // In the enrolled branch the status is "on" only when the loaded container holds at
            // least one rule. The container is known to be non-null here because the enrollment
            // check just read it.
            if(!FeatureFlags.getPaymentRulesContainer().getPaymentRules().isEmpty()){
                billPayStatus = AppUtils.resolveStringId(R.string.bill_pay_payee_status_on_text); 
            }
            
        } else{
            // A payee that is not the container's payee is "on" when FeatureFlags reports a
            // payment rule for it.
            if(FeatureFlags.hasPaymentRule(payee)){
                billPayStatus = AppUtils.resolveStringId(R.string.bill_pay_payee_status_on_text); 
            }
        }
        return billPayStatus;
    }
    
    public final boolean isPayeeEnrolledInBillPay(){
        boolean isPayeeEnrolledInBillPay = false;
        // Enrollment is only judged once payment rules have loaded. It then means that the loaded
        // container belongs to this payee's id; both the payee and the container's payee id must
        // be non-null here.
        if(FeatureFlags.isPaymentRulesLoaded()){
            PaymentRulesDataContainer paymentRules = FeatureFlags.getPaymentRulesContainer(); 
            if(paymentRules !=null && paymentRules.getPayeeId().equals( payee.getPayeeId() )){
                isPayeeEnrolledInBillPay = true;
            }
        }
        return isPayeeEnrolledInBillPay;
    }
}
