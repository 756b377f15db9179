/*
 * Turns a model Account into display data for an account screen. The constructor converts the
 * account to an AccountDto, asks a shared AccountManager to build a NativeAccount with configured
 * attributes suppressed, and keeps the result in nativeAccount. The name, past-due and detail-row
 * getters read nativeAccount and fall back to empty text, false or an empty list when it is null;
 * getHolderName reads the model account directly. getDetailRows keeps only displayable summary
 * attributes and wraps each one in an AccountDetailRow, which resolves labels, formatted values,
 * spoken descriptions and a value color through the static getLabel and getValue helpers.
 * Exceptions during conversion are caught, AppUtils.vibrateOnError is called, and the result
 * becomes null instead of propagating.
 */
package com.banking.viewmodel;

import android.text.TextUtils;

import com.banking.R;
import com.banking.config.ConfigProvider;
import com.banking.model.JSON.userConfiguration.AccountsConfiguration;
import com.banking.model.datacontainer.common.Account;
import com.banking.utils.AccessibilityUtil;
import com.banking.utils.AccountHelper;
import com.banking.utils.AppUtils;
import com.di.cmf.accounts.AccountDto;
import com.di.cmf.accounts.AccountManager;
import com.di.cmf.accounts.AccountManagerProvider;
import com.banking.model.datacontainer.account.AccountNumber;
import com.di.cmf.accounts.AccountType;
import com.di.cmf.accounts.DisplayFlag;
import com.di.cmf.accounts.NativeAccount;
import com.di.cmf.accounts.NativeAccountAttribute;
import com.di.cmf.accounts.NativeAccountAttributeKey;
import com.di.cmf.accounts.NativeAccountAttributes;
import com.di.cmf.accounts.NativeSuppressedAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel for UI tied operations on an Account.
 */

public final class AccountViewModel {
    /**
     * Internal instance to hold the account to be translated
     */
    public Account account;

    /**
     * Native representation of the account, or null if the conversion failed.
     */
    public NativeAccount nativeAccount;

    /**
     * The conversion runs once, here; nothing rebuilds nativeAccount if the public account field
     * is reassigned later, so a different account needs a new view model.
     */
    public AccountViewModel(final Account accountDto) {
        account = accountDto;
        // Runs after account is assigned because loadNativeAccount converts this.account; swapping
        // these two lines would convert a null account.
        nativeAccount = loadNativeAccount();
    }

    /**
     * Builds the list of suppressed attribute keys from AccountsConfiguration and passes it, with
     * the converted dto, to AccountManager.toNativeAccount. Returns null if any step throws.
     */
    private NativeAccount loadNativeAccount() {
        NativeAccount nativeAccountDto;

        try {

            // The manager is cached in a static field on AccountHelper, so AccountManagerProvider
            // is asked only while that field is null; after that every AccountViewModel shares the
            // same instance.
            if (AccountHelper.accountManager == null) {
                AccountHelper.accountManager = AccountManagerProvider.getInstance();
            }

            final AccountManager accountManager = AccountHelper.accountManager;

            // Convert the preloaded account to account dto
            final AccountDto dto = toAccountDto(this.account);


            // Starts empty, so a missing configuration suppresses nothing. The past-due checks
            // below sit inside the same null guard, so a configuration whose suppressed-field list
            // is null also skips them and leaves both past-due keys unsuppressed.
            List<NativeAccountAttributeKey> suppressedAttributes = new ArrayList<>();
            AccountsConfiguration accountsConfiguration = ConfigProvider.get(AccountsConfiguration.class);

            if (accountsConfiguration != null && accountsConfiguration.getSuppressedFields() != null) {
                for (String field : accountsConfiguration.getSuppressedFields()) {
                    // Config names are matched exactly and case-sensitively: an unlisted spelling
                    // such as "PayOffAmount" is ignored, and a name listed twice adds the same key
                    // twice. A null entry makes the String switch throw NullPointerException,
                    // which the outer catch turns into a null nativeAccount.
                    switch (field) {
                        case "payOffAmount":
                            suppressedAttributes.add(NativeAccountAttributeKey.PAYOFF_AMOUNT);
                            break;
                        case "overdraftLimit":
                            suppressedAttributes.add(NativeAccountAttributeKey.OVERDRAFT_LIMIT);
                            break;
                        case "overdraftAvailableAmount":
                            suppressedAttributes.add(NativeAccountAttributeKey.OVERDRAFT_AVAILABLE_AMOUNT);
                            break;
                        case "overdraftAccountNum":
                            suppressedAttributes.add(NativeAccountAttributeKey.OVERDRAFT_ACCOUNT_NUMBER);
                            break;
                    }


                }

                // Past-due display stays on unless the configuration turns it off. For example,
                // shouldShowPastDue false with shouldShowPastDueWarningIcon true adds only
                // SHOW_PAST_DUE.
                if (!accountsConfiguration.shouldShowPastDue()) {
                    suppressedAttributes.add(NativeAccountAttributeKey.SHOW_PAST_DUE);
                }

                if (!accountsConfiguration.shouldShowPastDueWarningIcon()) {
                    suppressedAttributes.add(NativeAccountAttributeKey.SHOW_PAST_DUE_WARNING_ICON);
                }

            }

            // toAccountDto reports its own failures by returning null rather than throwing, so dto
            // can be null at this call.
            nativeAccountDto = accountManager.toNativeAccount(dto, new NativeSuppressedAttributes(suppressedAttributes));

        } catch (Exception ex) {
            // Null is the failure signal that the getters reading nativeAccount check for; the
            // exception itself is discarded after vibrateOnError.
            nativeAccountDto = null;
            AppUtils.vibrateOnError();
        }

        return nativeAccountDto;
    }

    /**
     * Return a String that represent the accounts display name
     *
     * @return Account display name
     */
    public final String getAccountName() {
        // Joins name and account number with one space, turning a null part into empty text.
        // Example: name "Checking" and number "1234" give "Checking 1234", a null name gives "
        // 1234", and a null nativeAccount gives "".
        return nativeAccount != null ? String.format("%s %s",
                nativeAccount.getName() != null ?
                        nativeAccount.getName() : "",
                nativeAccount.getAccountNumber() != null ?
                        nativeAccount.getAccountNumber() : ""
        ) : "";
    }

    /**
     * Return a String that represent the accounts owner text
     *
     * @return Account Owner Text
     */
    public final String getHolderName() {
        // Stays empty for a null account, a null or unmatched ownership string, any type other
        // than JOINT or PRIMARY, and when the needed holder values are empty.
        String ownerText = "";

        if (account != null) {
            // Compares the enum constant's toString with the stored string, so the match is exact
            // and case-sensitive.
            if (Account.AccountOwnershipEnum.JOINT.toString().equals(account.getOwnershipType())) {
                final String memberName = !TextUtils.isEmpty(account.getPrimaryHolderName()) ? account.getPrimaryHolderName() : "";
                final String primaryMemberNumber = !TextUtils.isEmpty(account.getDisplayPrimaryMemberNumber()) ? account.getDisplayPrimaryMemberNumber() : "";

                // JOINT prefers name followed by member number. Example: "Holder" with "5001"
                // gives "Holder 5001", "Holder" with an empty number gives "Holder " with a
                // trailing space, and an empty name with "5001" gives "5001".
                if (!TextUtils.isEmpty(memberName)) {
                    ownerText = String.format("%s %s", memberName, primaryMemberNumber);
                } else if (!TextUtils.isEmpty(primaryMemberNumber)) {
                    ownerText = String.format("%s", primaryMemberNumber);
                }

            } else if (Account.AccountOwnershipEnum.PRIMARY.toString().equals(account.getOwnershipType())) {
                // PRIMARY shows only the member number; the holder name is not used in this
                // branch.
                final String primaryMemberNumber = !TextUtils.isEmpty(account.getDisplayPrimaryMemberNumber()) ? account.getDisplayPrimaryMemberNumber() : "";
                if (!TextUtils.isEmpty(primaryMemberNumber)) {
                    ownerText = String.format("%s", primaryMemberNumber);
                }
            }
        }

        return ownerText;
    }


    /**
     * Return a indication if the account is past due or not
     *
     * @return If the account is past due
     */
    public final boolean isPastDue() {
        // A failed conversion reads as not past due, so no past-due state is shown for it.
        return nativeAccount != null && nativeAccount.getIsAccountPastDue();
    }

    /**
     * Returns a new list on each call, in the order of the summary attributes, with
     * non-displayable ones dropped; empty when conversion failed or the summary attributes or
     * their items are null.
     */
    public final List<AccountDetailRow> getDetailRows() {
        final List<AccountDetailRow> rows = new ArrayList<>();
        if (nativeAccount == null) {
            return rows;
        }
        final NativeAccountAttributes summaryAttributes = nativeAccount.getSummaryAttributes();
        if (summaryAttributes != null && summaryAttributes.getItems() != null) {
            for (final NativeAccountAttribute attribute : nativeAccount.getSummaryAttributes().getItems()) {
                // Separators pass even without a label or value; every other attribute needs both,
                // so an attribute with an empty value produces no row.
                if (isDisplayable(attribute)) {
                    rows.add(new AccountDetailRow(attribute));
                }

            }
        }
        return rows;
    }

    /**
     * Convert a model account to the account dto used by the account manager.
     *
     * @param modelAccount The account to convert.
     * @return The converted dto, or null if the conversion failed.
     */
    private static AccountDto toAccountDto(final Account modelAccount) {

        AccountDto accountDto;

        try {
            // Each string goes through nullToEmpty, so a missing model value becomes "" in the
            // dto. The calls not wrapped can still throw: getDisplayFlag() or getAccountNumber()
            // returning null, or AccountType.valueOf receiving null (NullPointerException) or a
            // string naming no AccountType constant (IllegalArgumentException). Each of these
            // lands in the catch below. Transfer counts go through parseCount instead, so a bad
            // count becomes 0 without failing the whole dto.
            accountDto = new AccountDto(
                    nullToEmpty(modelAccount.getAcctIdentifier()),
                    new DisplayFlag(
                            modelAccount.getDisplayFlag().isSummary(),
                            modelAccount.getDisplayFlag().isHistoryEnabled(),
                            modelAccount.getDisplayFlag().isSummary(),
                            modelAccount.getDisplayFlag().isTransferTo(),
                            modelAccount.getDisplayFlag().isTransferFrom()),
                    nullToEmpty(modelAccount.getDescription()),
                    nullToEmpty(modelAccount.getDisplayAccNumber()),
                    nullToEmpty(modelAccount.getDisplayPrimaryMemberNumber()),
                    nullToEmpty(modelAccount.getPrimaryHolderName()),
                    nullToEmpty(modelAccount.getCategory()),
                    AccountType.valueOf(modelAccount.getAccountType()),
                    nullToEmpty(modelAccount.getOwnershipType()),
                    nullToEmpty(modelAccount.getNickName()),
                    nullToEmpty(modelAccount.getAccountStatus()),
                    nullToEmpty(modelAccount.getDueDate()),
                    nullToEmpty(modelAccount.getAchId()),
                    nullToEmpty(modelAccount.getRoutingNumber()),
                    nullToEmpty(modelAccount.getMasterAccountNumber()),
                    nullToEmpty(modelAccount.getCreditLineNumber()),
                    nullToEmpty(modelAccount.getNoteNumber()),
                    nullToEmpty(modelAccount.getAnnualPercentageYield()),
                    nullToEmpty(modelAccount.getInterestRate()),
                    nullToEmpty(modelAccount.getInterestYearToDate()),
                    nullToEmpty(modelAccount.getAccruedInterest()),
                    nullToEmpty(modelAccount.getInterestPriorYearToDate()),
                    nullToEmpty(modelAccount.getLastStatementStartDate()),
                    nullToEmpty(modelAccount.getLastStatementEndDate()),
                    nullToEmpty(modelAccount.getLastInterestPaymentAmount()),
                    nullToEmpty(modelAccount.getLastInterestPaymentDate()),
                    nullToEmpty(modelAccount.getLastDividendAmount()),
                    nullToEmpty(modelAccount.getPaymentRuleString()),
                    nullToEmpty(modelAccount.getExternalBroker()),
                    nullToEmpty(modelAccount.getIssueDate()),
                    nullToEmpty(modelAccount.getIssueAmount()),
                    nullToEmpty(modelAccount.getMaturityDate()),
                    nullToEmpty(modelAccount.getNextPayment()),
                    nullToEmpty(modelAccount.getMinimumPaymentAmount()),
                    nullToEmpty(modelAccount.getPrincipalBalance()),
                    nullToEmpty(modelAccount.getPastDuePrincipalAmount()),
                    nullToEmpty(modelAccount.getPastDueInterestAmount()),
                    nullToEmpty(modelAccount.getPastDueDate()),
                    nullToEmpty(modelAccount.getLastPrincipalPaymentAmount()),
                    nullToEmpty(modelAccount.getLoanOriginalAmount()),
                    nullToEmpty(modelAccount.getLoanOriginationDate()),
                    nullToEmpty(modelAccount.getCreditLimit()),
                    nullToEmpty(modelAccount.getTerm()),
                    nullToEmpty(modelAccount.getTermType()),
                    nullToEmpty(modelAccount.getPayoffByDate()),
                    nullToEmpty(modelAccount.getPayOffAmount()),
                    new AccountNumber(nullToEmpty(modelAccount.getAccountNumber().getHostValue()),
                            nullToEmpty(modelAccount.getAccountNumber().getDisplayValue()),
                            nullToEmpty(modelAccount.getAccountNumber().getBillPayValue()),
                            nullToEmpty(modelAccount.getAccountNumber().getPfmValue()),
                            nullToEmpty(modelAccount.getAccountNumber().getPlasticCardValue()),
                            nullToEmpty(modelAccount.getAccountNumber().getRdcValue()),
                            nullToEmpty(modelAccount.getAccountNumber().getRawHostValue())),
                    nullToEmpty(modelAccount.getOverDraftAccountNumber()),
                    nullToEmpty(modelAccount.getOverdraftLimit()),
                    nullToEmpty(modelAccount.getOverdraftBalance()),
                    nullToEmpty(modelAccount.getFiAccountType()),
                    nullToEmpty(modelAccount.getFiAccountTypeDescription()),
                    nullToEmpty(modelAccount.getCurrentBalance()),
                    nullToEmpty(modelAccount.getAvailableBalance()),
                    nullToEmpty(modelAccount.getLastStateMentBal()),
                    parseCount(modelAccount.getMaxTransferCount()),
                    parseCount(modelAccount.getHostTransferCount()),
                    nullToEmpty(modelAccount.getHostValueHash()),
                    nullToEmpty(modelAccount.getOverdraftAccountHash()),
                    nullToEmpty(modelAccount.getEscrowBalanceAmount()),
                    nullToEmpty(modelAccount.getEscrowInterestAmount()),
                    nullToEmpty(modelAccount.getEscrowTaxDueDate()),
                    nullToEmpty(modelAccount.getEscrowYearToDateInterestAmount()),
                    nullToEmpty(modelAccount.getEscrowPriorYearToDateInterestAmount()),
                    nullToEmpty(modelAccount.getEscrowYearToDateTax()),
                    nullToEmpty(modelAccount.getEscrowPriorYearToDateTax()));

        } catch (Exception ex) {
            // A failure discards the whole dto instead of returning a partly filled one;
            // loadNativeAccount then continues with null.
            accountDto = null;
            AppUtils.vibrateOnError();
        }

        return accountDto;
    }

    /**
     * Converts a count string to an int, using 0 when the text is null, empty or unparsable.
     */
    private static int parseCount(final String value) {
        int result = 0;

        // Example: "3" gives 3, while "" or null gives 0 without calling vibrateOnError because
        // parsing is skipped.
        if (!TextUtils.isEmpty(value)) {
            try {
                // Values such as "3.5" or "99999999999", which exceed int range, throw
                // NumberFormatException here; the catch keeps result at 0 and calls
                // vibrateOnError.
                result = Integer.parseInt(value);
            } catch (Exception ex) {
                AppUtils.vibrateOnError();
            }
        }
        return result;
    }

    private static String nullToEmpty(final String text) {
        // Keeps every dto text field non-null, so "" stands for an absent value.
        return text == null ? "" : text;
    }

    public static boolean isDisplayable(final NativeAccountAttribute attribute) {
        // Separator attributes always count as displayable. Any other attribute needs a non-empty
        // label and a non-empty value, and TextUtils.isEmpty treats null and "" alike.
        return NativeAccountAttributeKey.SEPARATOR == attribute.getType() ||
                (!TextUtils.isEmpty(attribute.getLabel()) && !TextUtils.isEmpty(attribute.getValue()));
    }

    /**
     * Get a label text for an attribute label.
     *
     * @param attribute The attribute to get a label for.
     * @return String text of the resolved label text.
     */
    public static String getLabel(NativeAccountAttribute attribute) {
        // Stays "" for any label not listed below, so an unknown label resolves to empty text.
        String label = "";
        // The key is the attribute's raw label string, matched exactly; a null label makes this
        // String switch throw NullPointerException.
        switch (attribute.getLabel()) {

            case "Current":
                label = AppUtils.resolveStringId(R.string.account_details_current_balance_label);
                break;

            case "Balance":
                label = AppUtils.resolveStringId(R.string.account_details_balance_amount_label);
                break;

            case "Outstanding":
                label = AppUtils.resolveStringId(R.string.account_details_outstanding_amount_label);
                break;

            case "Available":
                label = AppUtils.resolveStringId(R.string.account_details_available_balance_label);
                break;

            case "Available Credit":
                label = AppUtils.resolveStringId(R.string.account_details_available_credit_label);
                break;

            case "MinimumDueAmount":
                label = AppUtils.resolveStringId(R.string.account_details_minimum_due_amount_label);
                break;

            case "DueAmount":
                label = AppUtils.resolveStringId(R.string.account_details_amount_due_amount_label);
                break;

            case "DueDate":
                label = AppUtils.resolveStringId(R.string.account_details_due_date_label);
                break;

            case "Type":
                label = AppUtils.resolveStringId(R.string.account_details_account_type_label);
                break;

            case "Number":
                label = AppUtils.resolveStringId(R.string.account_details_account_number_label);
                break;

            case "RoutingNumber":
                label = AppUtils.resolveStringId(R.string.account_details_routing_number_label);
                break;

            case "AchNumber":
                label = AppUtils.resolveStringId(R.string.account_details_ach_number_label);
                break;

            case "IssueDate":
                label = AppUtils.resolveStringId(R.string.account_details_issue_date_label);
                break;

            case "IssueAmount":
                label = AppUtils.resolveStringId(R.string.account_details_issued_amount_label);
                break;

            case "MaturityDate":
                label = AppUtils.resolveStringId(R.string.account_details_maturity_date_label);
                break;

            case "LineOfCreditLimit":
                label = AppUtils.resolveStringId(R.string.account_details_credit_limit_amount_label);
                break;

            case "MasterAccountNumber":
                label = AppUtils.resolveStringId(R.string.account_details_master_account_number_label);
                break;

            case "CreditLineNumber":
                label = AppUtils.resolveStringId(R.string.account_details_credit_line_number_label);
                break;

            case "AnnualPercentageYield":
                label = AppUtils.resolveStringId(R.string.account_details_annual_percentage_yield_label);
                break;

            case "InterestRate":
                label = AppUtils.resolveStringId(R.string.account_details_interest_rate_label);
                break;

            case "InterestYearToDate":
                label = AppUtils.resolveStringId(R.string.account_details_ytd_interest_label);
                break;

            case "AccruedInterest":
                label = AppUtils.resolveStringId(R.string.account_details_accrued_interest_label);
                break;

            case "InterestPriorYearToDate":
                label = AppUtils.resolveStringId(R.string.account_details_prior_year_interest_label);
                break;

            case "LastInterestPaymentDate":
                label = AppUtils.resolveStringId(R.string.account_details_last_interest_paid_date_label);
                break;

            case "LastInterestPaymentAmount":
                label = AppUtils.resolveStringId(R.string.account_details_last_interest_paid_amount_label);
                break;

            case "LastDividendAmount":
                label = AppUtils.resolveStringId(R.string.account_details_last_dividend_amount_label);
                break;

            case "OverdraftLimit":
                label = AppUtils.resolveStringId(R.string.account_details_overdraft_limit_amount_label);
                break;

            case "OverdraftAvailableAmount":
                label = AppUtils.resolveStringId(R.string.account_details_overdraft_balance_label);
                break;

            case "OverdraftAccountNumber":
                label = AppUtils.resolveStringId(R.string.account_details_overdraft_account_number_label);
                break;

            case "Transfers":
                label = AppUtils.resolveStringId(R.string.account_details_transfers_usage_label);
                break;

            case "StatementStartDate":
                label = AppUtils.resolveStringId(R.string.account_details_statement_start_date_label);
                break;

            case "StatementEndDate":
                label = AppUtils.resolveStringId(R.string.account_details_statement_end_date_label);
                break;

            case "StatementBalance":
                label = AppUtils.resolveStringId(R.string.account_details_statement_balance_label);
                break;

            case "PrincipalBalance":
                label = AppUtils.resolveStringId(R.string.account_details_principal_balance_amount_label);
                break;

            case "PayOffAmount":
                label = AppUtils.resolveStringId(R.string.account_details_pay_off_amount_label);
                break;

            case "PayoffByDate":
                label = AppUtils.resolveStringId(R.string.account_details_pay_off_date_label);
                break;

            case "PastDuePrincipalAmount":
                label = AppUtils.resolveStringId(R.string.account_details_past_due_principal_amount_label);
                break;

            case "PastDueInterestAmount":
                label = AppUtils.resolveStringId(R.string.account_details_past_due_interest_amount_label);
                break;

            case "PastDueDate":
                // PastDueDate is the only label built from the attribute's value: the date goes
                // through AccountHelper.formatDate and is placed into a template, so the label
                // itself carries the date.
                label = AppUtils.getString2(R.string.account_details_past_due_info_label, AccountHelper.formatDate(attribute.getValue()));
                break;

            case "LastPrincipalPaymentAmount":
                label = AppUtils.resolveStringId(R.string.account_details_last_principal_amount_label);
                break;

            case "LoanOriginalAmount":
                label = AppUtils.resolveStringId(R.string.account_details_loan_original_amount_label);
                break;

            case "LoanOriginationDate":
                label = AppUtils.resolveStringId(R.string.account_details_loan_origination_date_label);
                break;

            case "Term":
                label = AppUtils.resolveStringId(R.string.account_details_loan_term_label);
                break;

            case "EscrowBalance":
                label = AppUtils.resolveStringId(R.string.account_details_escrow_balance_amount_label);
                break;

            case "EscrowInterestEarned":
                label = AppUtils.resolveStringId(R.string.account_details_escrow_interest_earned_amount_label);
                break;

            case "EscrowTaxDueDate":
                label = AppUtils.resolveStringId(R.string.account_details_escrow_taxes_due_date_label);
                break;

            case "EscrowYearToDateInterest":
                label = AppUtils.resolveStringId(R.string.account_details_escrow_ytd_interest_amount_label);
                break;

            case "EscrowPriorYearToDateInterest":
                label = AppUtils.resolveStringId(R.string.account_details_escrow_prior_year_interest_amount_label);
                break;

            case "EscrowYearToDateTax":
                label = AppUtils.resolveStringId(R.string.account_details_escrow_ytd_taxes_amount_label);
                break;

            case "EscrowPriorYearToDateTax":
                label = AppUtils.resolveStringId(R.string.account_details_escrow_prior_year_taxes_amount_label);
                break;

            case "NoteNumber":
                label = AppUtils.resolveStringId(R.string.account_details_note_number_label);
                break;
        }

        return label;
    }

    /**
     * Get a formatted value for an attribute.
     *
     * @param attribute The attribute to format.
     * @return A formatted attribute value.
     */
    public static String getValue(NativeAccountAttribute attribute) {
        // Any type not listed in the switch, SEPARATOR included, returns the raw value unchanged;
        // a null type makes the enum switch throw NullPointerException.
        String value = attribute.getValue();
        switch (attribute.getType()) {
            case CURRENT_BALANCE_AMOUNT:
            case AVAILABLE_BALANCE_AMOUNT:
            case MINIMUM_DUE_AMOUNT:
            case DUE_AMOUNT:
            case STATEMENT_BALANCE_AMOUNT:
            case ISSUED_AMOUNT:
            case LINE_OF_CREDIT_LIMIT:
            case ACCRUED_INTEREST_AMOUNT:
            case INTEREST_AMOUNT_YEAR_TO_DATE:
            case INTEREST_AMOUNT_PRIOR_YEAR_TO_DATE:
            case LAST_INTEREST_PAYMENT_AMOUNT:
            case LAST_DIVIDEND_AMOUNT:
            case OVERDRAFT_LIMIT:
            case OVERDRAFT_AVAILABLE_AMOUNT:
            case PRINCIPAL_BALANCE_AMOUNT:
            case PAYOFF_AMOUNT:
            case PAST_DUE_AMOUNT:
            case PAST_DUE_PRINCIPAL_AMOUNT:
            case PAST_DUE_INTEREST_AMOUNT:
            case LAST_PRINCIPAL_PAYMENT_AMOUNT:
            case LOAN_ORIGINAL_AMOUNT:
            case ESCROW_BALANCE_AMOUNT:
            case ESCROW_INTEREST_EARNED:
            case ESCROW_YEAR_TO_DATE_INTEREST:
            case ESCROW_PRIOR_YEAR_TO_DATE_INTEREST:
            case ESCROW_YEAR_TO_DATE_TAX_AMOUNT:
            case ESCROW_LAST_YEAR_TAX_AMOUNT:
                // Amount types, including AVAILABLE_BALANCE_AMOUNT and STATEMENT_BALANCE_AMOUNT,
                // are shown through AppUtils.formatCurrency.
                value = AppUtils.formatCurrency(value);
                break;

            case DUE_DATE:
            case ISSUE_DATE:
            case MATURITY_DATE:
            case LAST_INTEREST_PAYMENT_DATE:
            case STATEMENT_START_DATE:
            case STATEMENT_END_DATE:
            case PAYOFF_BY_DATE:
            case LOAN_ORIGINATION_DATE:
            case ESCROW_TAX_DUE_DATE:
                // Date types are shown through AccountHelper.formatDate, the same formatter
                // getLabel uses for the PastDueDate label.
                value = AccountHelper.formatDate(value);
                break;

            case INTEREST_RATE:
                // The interest rate is inserted into a string template rather than passed through
                // a number formatter.
                value = AppUtils.getString2(R.string.account_details_interest_rate_value, value);
                break;
        }

        return value;
    }


    /**
     * A non-static inner class, so each row keeps its enclosing view model and can read its
     * account in getValueColor. The private constructor means rows are created only by
     * getDetailRows.
     */
    public final class AccountDetailRow {
        /**
         * The attribute this row renders; every row method reads it.
         */
        public NativeAccountAttribute detail;

        private AccountDetailRow(final NativeAccountAttribute attribute) {
            // Stores the attribute as given; getDetailRows has already passed it through
            // isDisplayable.
            this.detail = attribute;
        }

        public final boolean isSeparator() {
            // Same test isDisplayable uses, so a separator row can have no label or value.
            return NativeAccountAttributeKey.SEPARATOR == detail.getType();
        }

        public final String getLabelDescription() {
            String label;
            // Spoken label: PastDueDate uses its own accessibility template with the formatted
            // date, and every other label reuses getLabel. An unknown label is therefore spoken as
            // "", and a null label throws in this switch.
            switch (detail.getLabel()) {
                case "PastDueDate":
                    label = AppUtils.getString2(R.string.account_details_past_due_info_accessibility_label, AccountHelper.formatDate(detail.getValue()));
                    break;
                default:
                    label = getLabel(detail);
                    break;
            }

            return label;
        }

        /**
         * Listed amount types are spoken through a generic amount template, and
         * AVAILABLE_BALANCE_AMOUNT through its own template. Every type not listed,
         * STATEMENT_BALANCE_AMOUNT included, falls back to the visual formatting of
         * getValue.
         */
        public final String getValueDescription() {
            // Starts from the raw value, so AccessibilityUtil.formatAmount receives the
            // unformatted amount and not the output of getValue.
            String value = detail.getValue();
            switch (detail.getType()) {
                case CURRENT_BALANCE_AMOUNT:
                case MINIMUM_DUE_AMOUNT:
                case DUE_AMOUNT:
                case ISSUED_AMOUNT:
                case LINE_OF_CREDIT_LIMIT:
                case ACCRUED_INTEREST_AMOUNT:
                case INTEREST_AMOUNT_YEAR_TO_DATE:
                case INTEREST_AMOUNT_PRIOR_YEAR_TO_DATE:
                case LAST_INTEREST_PAYMENT_AMOUNT:
                case LAST_DIVIDEND_AMOUNT:
                case OVERDRAFT_LIMIT:
                case OVERDRAFT_AVAILABLE_AMOUNT:
                case PRINCIPAL_BALANCE_AMOUNT:
                case PAYOFF_AMOUNT:
                case PAST_DUE_AMOUNT:
                case PAST_DUE_PRINCIPAL_AMOUNT:
                case PAST_DUE_INTEREST_AMOUNT:
                case LAST_PRINCIPAL_PAYMENT_AMOUNT:
                case LOAN_ORIGINAL_AMOUNT:
                case ESCROW_BALANCE_AMOUNT:
                case ESCROW_INTEREST_EARNED:
                case ESCROW_YEAR_TO_DATE_INTEREST:
                case ESCROW_PRIOR_YEAR_TO_DATE_INTEREST:
                case ESCROW_YEAR_TO_DATE_TAX_AMOUNT:
                case ESCROW_LAST_YEAR_TAX_AMOUNT:
                    // Amount types share one spoken template; the list matches the currency list
                    // in getValue except that it leaves out AVAILABLE_BALANCE_AMOUNT and
                    // STATEMENT_BALANCE_AMOUNT.
                    value = AppUtils.getString2(R.string.amount_value_for_accessibility, AccessibilityUtil.formatAmount(value));
                    break;
                case AVAILABLE_BALANCE_AMOUNT:
                    // The available balance gets a separate spoken template, though it goes
                    // through the same amount formatter.
                    value = AppUtils.getString2(R.string.available_balance_amount_accessibility, AccessibilityUtil.formatAmount(value));
                    break;
                default:
                    // Dates and the interest rate are spoken exactly as they are displayed, and
                    // any other unlisted type is spoken as its raw value.
                    value = getValue(detail);
                    break;
            }
            return value;
        }

        public final int getValueColor() {
            // Reads the category from the enclosing view model's account, not from nativeAccount.
            // Only CURRENT_BALANCE_AMOUNT on a category equal to DEPOSIT or INVESTMENT, ignoring
            // case, gets the primary color. Example: category "deposit" with a current balance
            // gives account_primary_amount, while the same account's available balance, or any
            // type on a "LOAN" or null category, gives account_secondary_amount.
            return NativeAccountAttributeKey.CURRENT_BALANCE_AMOUNT == detail.getType()
                    && ("DEPOSIT".equalsIgnoreCase((account.getCategory())) || "INVESTMENT".equalsIgnoreCase(account.getCategory()))
                    ? R.color.account_primary_amount : R.color.account_secondary_amount;
        }
    }
}
