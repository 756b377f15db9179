// Stand-in for the DI account formatting library (com.di.cmf.accounts, a native library with a
// Java bridge that no registry serves): an account as the app hands it to the converter. Every
// text is non-null (the app passes "" for a missing value); amounts and dates are the server's
// raw text. The account number is the app's own XML AccountNumber, which carries the same values.
package com.di.cmf.accounts;

import com.banking.model.datacontainer.account.AccountNumber;

public final class AccountDto {

    private final String id;
    private final DisplayFlag displayFlag;
    private final String description;
    private final String displayAccountNumber;
    private final String displayPrimaryMemberNumber;
    private final String primaryHolderName;
    private final String category;
    private final AccountType accountType;
    private final String ownershipType;
    private final String nickName;
    private final String accountStatus;
    private final String dueDate;
    private final String achId;
    private final String routingNumber;
    private final String masterAccountNumber;
    private final String creditLineNumber;
    private final String noteNumber;
    private final String annualPercentageYield;
    private final String interestRate;
    private final String interestYearToDate;
    private final String accruedInterest;
    private final String interestPriorYearToDate;
    private final String lastStatementStartDate;
    private final String lastStatementEndDate;
    private final String lastInterestPaymentAmount;
    private final String lastInterestPaymentDate;
    private final String lastDividendAmount;
    private final String paymentRule;
    private final String externalBroker;
    private final String issueDate;
    private final String issueAmount;
    private final String maturityDate;
    private final String nextPayment;
    private final String minimumPaymentAmount;
    private final String principalBalance;
    private final String pastDuePrincipalAmount;
    private final String pastDueInterestAmount;
    private final String pastDueDate;
    private final String lastPrincipalPaymentAmount;
    private final String loanOriginalAmount;
    private final String loanOriginationDate;
    private final String creditLimit;
    private final String term;
    private final String termType;
    private final String payoffByDate;
    private final String payOffAmount;
    private final AccountNumber accountNumber;
    private final String overdraftAccountNumber;
    private final String overdraftLimit;
    private final String overdraftBalance;
    private final String fiAccountType;
    private final String fiAccountTypeDescription;
    private final String currentBalance;
    private final String availableBalance;
    private final String lastStatementBalance;
    private final int maxTransferCount;
    private final int hostTransferCount;
    private final String hostValueHash;
    private final String overdraftAccountHash;
    private final String escrowBalanceAmount;
    private final String escrowInterestAmount;
    private final String escrowTaxDueDate;
    private final String escrowYearToDateInterestAmount;
    private final String escrowPriorYearToDateInterestAmount;
    private final String escrowYearToDateTax;
    private final String escrowPriorYearToDateTax;

    public AccountDto(String id,
                      DisplayFlag displayFlag,
                      String description,
                      String displayAccountNumber,
                      String displayPrimaryMemberNumber,
                      String primaryHolderName,
                      String category,
                      AccountType accountType,
                      String ownershipType,
                      String nickName,
                      String accountStatus,
                      String dueDate,
                      String achId,
                      String routingNumber,
                      String masterAccountNumber,
                      String creditLineNumber,
                      String noteNumber,
                      String annualPercentageYield,
                      String interestRate,
                      String interestYearToDate,
                      String accruedInterest,
                      String interestPriorYearToDate,
                      String lastStatementStartDate,
                      String lastStatementEndDate,
                      String lastInterestPaymentAmount,
                      String lastInterestPaymentDate,
                      String lastDividendAmount,
                      String paymentRule,
                      String externalBroker,
                      String issueDate,
                      String issueAmount,
                      String maturityDate,
                      String nextPayment,
                      String minimumPaymentAmount,
                      String principalBalance,
                      String pastDuePrincipalAmount,
                      String pastDueInterestAmount,
                      String pastDueDate,
                      String lastPrincipalPaymentAmount,
                      String loanOriginalAmount,
                      String loanOriginationDate,
                      String creditLimit,
                      String term,
                      String termType,
                      String payoffByDate,
                      String payOffAmount,
                      AccountNumber accountNumber,
                      String overdraftAccountNumber,
                      String overdraftLimit,
                      String overdraftBalance,
                      String fiAccountType,
                      String fiAccountTypeDescription,
                      String currentBalance,
                      String availableBalance,
                      String lastStatementBalance,
                      int maxTransferCount,
                      int hostTransferCount,
                      String hostValueHash,
                      String overdraftAccountHash,
                      String escrowBalanceAmount,
                      String escrowInterestAmount,
                      String escrowTaxDueDate,
                      String escrowYearToDateInterestAmount,
                      String escrowPriorYearToDateInterestAmount,
                      String escrowYearToDateTax,
                      String escrowPriorYearToDateTax) {
        this.id = id;
        this.displayFlag = displayFlag;
        this.description = description;
        this.displayAccountNumber = displayAccountNumber;
        this.displayPrimaryMemberNumber = displayPrimaryMemberNumber;
        this.primaryHolderName = primaryHolderName;
        this.category = category;
        this.accountType = accountType;
        this.ownershipType = ownershipType;
        this.nickName = nickName;
        this.accountStatus = accountStatus;
        this.dueDate = dueDate;
        this.achId = achId;
        this.routingNumber = routingNumber;
        this.masterAccountNumber = masterAccountNumber;
        this.creditLineNumber = creditLineNumber;
        this.noteNumber = noteNumber;
        this.annualPercentageYield = annualPercentageYield;
        this.interestRate = interestRate;
        this.interestYearToDate = interestYearToDate;
        this.accruedInterest = accruedInterest;
        this.interestPriorYearToDate = interestPriorYearToDate;
        this.lastStatementStartDate = lastStatementStartDate;
        this.lastStatementEndDate = lastStatementEndDate;
        this.lastInterestPaymentAmount = lastInterestPaymentAmount;
        this.lastInterestPaymentDate = lastInterestPaymentDate;
        this.lastDividendAmount = lastDividendAmount;
        this.paymentRule = paymentRule;
        this.externalBroker = externalBroker;
        this.issueDate = issueDate;
        this.issueAmount = issueAmount;
        this.maturityDate = maturityDate;
        this.nextPayment = nextPayment;
        this.minimumPaymentAmount = minimumPaymentAmount;
        this.principalBalance = principalBalance;
        this.pastDuePrincipalAmount = pastDuePrincipalAmount;
        this.pastDueInterestAmount = pastDueInterestAmount;
        this.pastDueDate = pastDueDate;
        this.lastPrincipalPaymentAmount = lastPrincipalPaymentAmount;
        this.loanOriginalAmount = loanOriginalAmount;
        this.loanOriginationDate = loanOriginationDate;
        this.creditLimit = creditLimit;
        this.term = term;
        this.termType = termType;
        this.payoffByDate = payoffByDate;
        this.payOffAmount = payOffAmount;
        this.accountNumber = accountNumber;
        this.overdraftAccountNumber = overdraftAccountNumber;
        this.overdraftLimit = overdraftLimit;
        this.overdraftBalance = overdraftBalance;
        this.fiAccountType = fiAccountType;
        this.fiAccountTypeDescription = fiAccountTypeDescription;
        this.currentBalance = currentBalance;
        this.availableBalance = availableBalance;
        this.lastStatementBalance = lastStatementBalance;
        this.maxTransferCount = maxTransferCount;
        this.hostTransferCount = hostTransferCount;
        this.hostValueHash = hostValueHash;
        this.overdraftAccountHash = overdraftAccountHash;
        this.escrowBalanceAmount = escrowBalanceAmount;
        this.escrowInterestAmount = escrowInterestAmount;
        this.escrowTaxDueDate = escrowTaxDueDate;
        this.escrowYearToDateInterestAmount = escrowYearToDateInterestAmount;
        this.escrowPriorYearToDateInterestAmount = escrowPriorYearToDateInterestAmount;
        this.escrowYearToDateTax = escrowYearToDateTax;
        this.escrowPriorYearToDateTax = escrowPriorYearToDateTax;
    }

    public DisplayFlag getDisplayFlag() {
        return displayFlag;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayAccountNumber() {
        return displayAccountNumber;
    }

    public String getCategory() {
        return category;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getAchId() {
        return achId;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public String getMasterAccountNumber() {
        return masterAccountNumber;
    }

    public String getCreditLineNumber() {
        return creditLineNumber;
    }

    public String getNoteNumber() {
        return noteNumber;
    }

    public String getAnnualPercentageYield() {
        return annualPercentageYield;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public String getInterestYearToDate() {
        return interestYearToDate;
    }

    public String getAccruedInterest() {
        return accruedInterest;
    }

    public String getInterestPriorYearToDate() {
        return interestPriorYearToDate;
    }

    public String getLastStatementStartDate() {
        return lastStatementStartDate;
    }

    public String getLastStatementEndDate() {
        return lastStatementEndDate;
    }

    public String getLastInterestPaymentAmount() {
        return lastInterestPaymentAmount;
    }

    public String getLastInterestPaymentDate() {
        return lastInterestPaymentDate;
    }

    public String getLastDividendAmount() {
        return lastDividendAmount;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getIssueAmount() {
        return issueAmount;
    }

    public String getMaturityDate() {
        return maturityDate;
    }

    public String getNextPayment() {
        return nextPayment;
    }

    public String getMinimumPaymentAmount() {
        return minimumPaymentAmount;
    }

    public String getPrincipalBalance() {
        return principalBalance;
    }

    public String getPastDuePrincipalAmount() {
        return pastDuePrincipalAmount;
    }

    public String getPastDueInterestAmount() {
        return pastDueInterestAmount;
    }

    public String getPastDueDate() {
        return pastDueDate;
    }

    public String getLastPrincipalPaymentAmount() {
        return lastPrincipalPaymentAmount;
    }

    public String getLoanOriginalAmount() {
        return loanOriginalAmount;
    }

    public String getLoanOriginationDate() {
        return loanOriginationDate;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public String getTerm() {
        return term;
    }

    public String getTermType() {
        return termType;
    }

    public String getPayoffByDate() {
        return payoffByDate;
    }

    public String getPayOffAmount() {
        return payOffAmount;
    }

    public AccountNumber getAccountNumber() {
        return accountNumber;
    }

    public String getOverdraftAccountNumber() {
        return overdraftAccountNumber;
    }

    public String getOverdraftLimit() {
        return overdraftLimit;
    }

    public String getOverdraftBalance() {
        return overdraftBalance;
    }

    public String getFiAccountType() {
        return fiAccountType;
    }

    public String getFiAccountTypeDescription() {
        return fiAccountTypeDescription;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getLastStatementBalance() {
        return lastStatementBalance;
    }

    public int getMaxTransferCount() {
        return maxTransferCount;
    }

    public int getHostTransferCount() {
        return hostTransferCount;
    }

    public String getEscrowBalanceAmount() {
        return escrowBalanceAmount;
    }

    public String getEscrowInterestAmount() {
        return escrowInterestAmount;
    }

    public String getEscrowTaxDueDate() {
        return escrowTaxDueDate;
    }

    public String getEscrowYearToDateInterestAmount() {
        return escrowYearToDateInterestAmount;
    }

    public String getEscrowPriorYearToDateInterestAmount() {
        return escrowPriorYearToDateInterestAmount;
    }

    public String getEscrowYearToDateTax() {
        return escrowYearToDateTax;
    }

    public String getEscrowPriorYearToDateTax() {
        return escrowPriorYearToDateTax;
    }
}
