package com.banking.viewmodel;

import com.banking.model.datacontainer.fundingaccount.FundingAccount;
import com.banking.viewmodel.picker.PickerItem;

/**
 * Transforms funding account information into a displayable format.
 */
public final class FundingAccountViewModel implements PickerItem {

    /**
     * May be null. Each account getter then returns an empty string.
     */
    private FundingAccount fundingAccount;
    
    public FundingAccountViewModel(FundingAccount account){
        this.fundingAccount = account;
    }
    
    /**
     * Returns provider account number for display in picker.
     */
    @Override
    public final String getAccountText() {        
        // Returned exactly as the account holds it; no masking is applied here.
        return this.fundingAccount != null  ?  this.fundingAccount.getProviderAccountNumber() : "";
    }
    
    /**
     * Returns account nick name  for display in picker.
     */
    @Override
    public final String getName() {        
        return this.fundingAccount != null  ?  this.fundingAccount.getNickName() : "";
    }
    
    /**
     * Funding accounts have no date, amount, last payment or divider, so the picker gets empty
     * strings and false.
     */
    @Override
    public final String getDateText() {
        return "";
    }
    
    @Override
    public final String getAmountText() {
        return "";
    }
    
    @Override
    public final boolean hasLastPayment() {
        return false;
    }
    
    @Override
    public final boolean isHighlighted() {
        return false;
    }
    
    @Override
    public final String getDividerText() {
        return "";
    }
    
    /**
     * Returns account id of this view model.
     * @return account Id.
     */
    public final String getAccountId() {
        // Empty string when there is no account.
        return fundingAccount != null ? fundingAccount.getFundingAccId() : "";
    }


}
