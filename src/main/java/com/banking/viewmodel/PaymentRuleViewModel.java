package com.banking.viewmodel;

import com.banking.R;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;
import com.banking.model.datacontainer.fundingaccount.FundingAccount;

/**
 * Payment rule view model for an <code>Automatic</code> and a <code>Recurring</code> payment rule.
 */
public final class PaymentRuleViewModel 
{
  //Store model elements for views to access.
  public final AutomaticPaymentViewModel automaticViewModel;  
  public final RecurringRuleViewModel recurringViewModel;
  public final PaymentRule paymentRule;
  
  //Only the recurring and automatic attributes are used by this view model.
  public PaymentRuleViewModel(PaymentRule paymentRule){
      this.paymentRule = paymentRule;
      // Exactly one of the two view models is set. Any rule type other than AUTOMATIC, including
      // null, builds the recurring one.
      if(PaymentRule.RuleType.AUTOMATIC == this.paymentRule.getRuleType() ){
          this.automaticViewModel = new AutomaticPaymentViewModel(this.paymentRule.getAutomaticRule()); 
          this.recurringViewModel = null;
      } else {
          this.recurringViewModel = new RecurringRuleViewModel(this.paymentRule.getRecurringRule()); 
          this.automaticViewModel = null;
      }

      
  }    
  
  /**
   * Apply selected funding account information to payment rule.
   * @param fundingAccount the card account selected.
   */
  public final void applyFundingAccount(FundingAccount fundingAccount){
      // A null account leaves the rule unchanged. Otherwise id, nickname and name are copied
      // together.
      if(fundingAccount !=null){
          paymentRule.setAccountId( fundingAccount.getFundingAccId());
          paymentRule.setAccountNickname(fundingAccount.getNickName() );
          paymentRule.setAccountName(fundingAccount.getName());
      }
  }
  
  public enum AlertType {
      WHEN_PAYMENT_SCHEDULED(R.string.bill_pay_automatic_payment_email_when_scheduled), WHEN_PAYMENT_SENT(R.string.bill_pay_automatic_payment_email_when_sent), 
      BEFORE_LAST_PAYMENT(R.string.bill_pay_automatic_payment_email_before_last_payment);
      
      public final int labelResId;
      private AlertType(int labelResId){
          this.labelResId = labelResId;
      }
      
  }
  
  /**
   * Return true if the specified alert option is enabled for this payment rule.
   * @param inputAlertType the alert setting to check.
   * @return true if the setting is enabled, false otherwise.
   */
  public final boolean isAlertEnabled(AlertType inputAlertType){
      boolean isEnabled = false;
      // inputAlertType must be non-null, because switching on null throws NullPointerException.
      switch(inputAlertType){
          case WHEN_PAYMENT_SCHEDULED: isEnabled = paymentRule.isPaymentScheduledAlert(); break;
          case WHEN_PAYMENT_SENT: isEnabled = paymentRule.isPaymentSentAlert(); break;
          // This is only ever true for recurring rules; automatic rules always report false.
          case BEFORE_LAST_PAYMENT: 
              if(PaymentRule.RuleType.RECURRING == paymentRule.getRuleType()){
                  //For recurring rules the model expiration alert serves as the last payment alert.
                  isEnabled = recurringViewModel.recurringRule.isModelExpirationAlert();
              }
              break;
      }
      return isEnabled;
  }
    
}
