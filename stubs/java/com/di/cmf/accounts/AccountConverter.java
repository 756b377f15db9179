// Stand-in for the DI account formatting library (com.di.cmf.accounts, a native library with a
// Java bridge that no registry serves): the library's converter, which AccountManager.create()
// hands out in place of the native one. It turns an account into its display name and number,
// the attributes of the account header (summary) and of the details screen (additional), leaving
// out empty values and every attribute kind the caller suppresses.
package com.di.cmf.accounts;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

import static com.di.cmf.accounts.NativeAccountAttributeKey.*;

final class AccountConverter extends AccountManager {

    @Override
    public NativeAccount toNativeAccount(AccountDto dto, NativeSuppressedAttributes suppressedAttributes) {
        if (dto == null) {
            throw new IllegalArgumentException("No account to convert");
        }
        final Set<NativeAccountAttributeKey> hidden = EnumSet.noneOf(NativeAccountAttributeKey.class);
        if (suppressedAttributes != null) {
            hidden.addAll(suppressedAttributes.getItems());
        }

        final boolean loan = isLoan(dto);
        final boolean creditCard = dto.getAccountType() == AccountType.CREDIT_CARD_LOAN;
        final String pastDueAmount = sum(dto.getPastDuePrincipalAmount(), dto.getPastDueInterestAmount());
        final boolean pastDue = loan && !hidden.contains(SHOW_PAST_DUE)
                && (!isEmpty(dto.getPastDueDate()) || isPositive(pastDueAmount));
        final String balanceLabel = "DEPOSIT".equalsIgnoreCase(dto.getCategory()) ? "Current"
                : (loan && !creditCard ? "Outstanding" : "Balance");
        final String availableLabel = loan ? "Available Credit" : "Available";
        final String dueLabel = creditCard ? "MinimumDueAmount" : "DueAmount";
        final String dueAmount = creditCard ? dto.getMinimumPaymentAmount() : dto.getNextPayment();

        final Attributes summary = new Attributes(hidden);
        summary.add(CURRENT_BALANCE_AMOUNT, balanceLabel, dto.getCurrentBalance());
        summary.add(AVAILABLE_BALANCE_AMOUNT, availableLabel, dto.getAvailableBalance());
        if (loan) {
            summary.add(STATEMENT_BALANCE_AMOUNT, "StatementBalance", dto.getLastStatementBalance());
            summary.add(DUE_DATE, "DueDate", dto.getDueDate());
            summary.add(DUE_AMOUNT, dueLabel, dueAmount);
        }
        if (pastDue) {
            summary.add(PAST_DUE_DATE, "PastDueDate", dto.getPastDueDate());
            summary.add(PAST_DUE_AMOUNT, "PastDueAmount", pastDueAmount);
            summary.add(SHOW_PAST_DUE_WARNING_ICON, "PastDueWarningIcon", "true");
        }

        final Attributes details = new Attributes(hidden);
        if (dto.getDisplayFlag() == null || dto.getDisplayFlag().getDetails()) {
            details.add(ACCOUNT_TYPE, "Type", firstNonEmpty(dto.getFiAccountTypeDescription(), dto.getFiAccountType()));
            details.add(ACCOUNT_NUMBER, "Number", firstNonEmpty(dto.getDisplayAccountNumber(),
                    dto.getAccountNumber() != null ? dto.getAccountNumber().getDisplayValue() : null));
            details.add(ROUTING_NUMBER, "RoutingNumber", dto.getRoutingNumber());
            details.add(ACH_NUMBER, "AchNumber", dto.getAchId());
            details.add(MASTER_ACCOUNT_NUMBER, "MasterAccountNumber", dto.getMasterAccountNumber());
            details.add(CREDIT_LINE_NUMBER, "CreditLineNumber", dto.getCreditLineNumber());
            details.add(NOTE_NUMBER, "NoteNumber", dto.getNoteNumber());
            details.separate();
            details.add(CURRENT_BALANCE_AMOUNT, balanceLabel, dto.getCurrentBalance());
            details.add(AVAILABLE_BALANCE_AMOUNT, availableLabel, dto.getAvailableBalance());
            details.add(LINE_OF_CREDIT_LIMIT, "LineOfCreditLimit", dto.getCreditLimit());
            details.add(PRINCIPAL_BALANCE_AMOUNT, "PrincipalBalance", dto.getPrincipalBalance());
            details.add(PAYOFF_AMOUNT, "PayOffAmount", dto.getPayOffAmount());
            details.add(PAYOFF_BY_DATE, "PayoffByDate", dto.getPayoffByDate());
            details.separate();
            details.add(STATEMENT_START_DATE, "StatementStartDate", dto.getLastStatementStartDate());
            details.add(STATEMENT_END_DATE, "StatementEndDate", dto.getLastStatementEndDate());
            details.add(STATEMENT_BALANCE_AMOUNT, "StatementBalance", dto.getLastStatementBalance());
            details.separate();
            if (loan) {
                details.add(DUE_DATE, "DueDate", dto.getDueDate());
                details.add(DUE_AMOUNT, dueLabel, dueAmount);
                details.add(LAST_PRINCIPAL_PAYMENT_AMOUNT, "LastPrincipalPaymentAmount", dto.getLastPrincipalPaymentAmount());
                details.add(LOAN_ORIGINAL_AMOUNT, "LoanOriginalAmount", dto.getLoanOriginalAmount());
                details.add(LOAN_ORIGINATION_DATE, "LoanOriginationDate", dto.getLoanOriginationDate());
                details.add(TERM, "Term", (dto.getTerm() + " " + dto.getTermType()).trim());
                details.separate();
            }
            if (pastDue) {
                details.add(PAST_DUE_PRINCIPAL_AMOUNT, "PastDuePrincipalAmount", dto.getPastDuePrincipalAmount());
                details.add(PAST_DUE_INTEREST_AMOUNT, "PastDueInterestAmount", dto.getPastDueInterestAmount());
                details.add(PAST_DUE_DATE, "PastDueDate", dto.getPastDueDate());
                details.separate();
            }
            details.add(ANNUAL_PERCENTAGE_YIELD, "AnnualPercentageYield", dto.getAnnualPercentageYield());
            details.add(INTEREST_RATE, "InterestRate", dto.getInterestRate());
            details.add(INTEREST_AMOUNT_YEAR_TO_DATE, "InterestYearToDate", dto.getInterestYearToDate());
            details.add(ACCRUED_INTEREST_AMOUNT, "AccruedInterest", dto.getAccruedInterest());
            details.add(INTEREST_AMOUNT_PRIOR_YEAR_TO_DATE, "InterestPriorYearToDate", dto.getInterestPriorYearToDate());
            details.add(LAST_INTEREST_PAYMENT_DATE, "LastInterestPaymentDate", dto.getLastInterestPaymentDate());
            details.add(LAST_INTEREST_PAYMENT_AMOUNT, "LastInterestPaymentAmount", dto.getLastInterestPaymentAmount());
            details.add(LAST_DIVIDEND_AMOUNT, "LastDividendAmount", dto.getLastDividendAmount());
            details.separate();
            details.add(ISSUE_DATE, "IssueDate", dto.getIssueDate());
            details.add(ISSUED_AMOUNT, "IssueAmount", dto.getIssueAmount());
            details.add(MATURITY_DATE, "MaturityDate", dto.getMaturityDate());
            details.separate();
            details.add(OVERDRAFT_LIMIT, "OverdraftLimit", dto.getOverdraftLimit());
            details.add(OVERDRAFT_AVAILABLE_AMOUNT, "OverdraftAvailableAmount", dto.getOverdraftBalance());
            details.add(OVERDRAFT_ACCOUNT_NUMBER, "OverdraftAccountNumber", dto.getOverdraftAccountNumber());
            details.separate();
            if (dto.getMaxTransferCount() > 0) {
                details.add(TRANSFERS, "Transfers", dto.getHostTransferCount() + " of " + dto.getMaxTransferCount());
                details.separate();
            }
            details.add(ESCROW_BALANCE_AMOUNT, "EscrowBalance", dto.getEscrowBalanceAmount());
            details.add(ESCROW_INTEREST_EARNED, "EscrowInterestEarned", dto.getEscrowInterestAmount());
            details.add(ESCROW_TAX_DUE_DATE, "EscrowTaxDueDate", dto.getEscrowTaxDueDate());
            details.add(ESCROW_YEAR_TO_DATE_INTEREST, "EscrowYearToDateInterest", dto.getEscrowYearToDateInterestAmount());
            details.add(ESCROW_PRIOR_YEAR_TO_DATE_INTEREST, "EscrowPriorYearToDateInterest", dto.getEscrowPriorYearToDateInterestAmount());
            details.add(ESCROW_YEAR_TO_DATE_TAX_AMOUNT, "EscrowYearToDateTax", dto.getEscrowYearToDateTax());
            details.add(ESCROW_LAST_YEAR_TAX_AMOUNT, "EscrowPriorYearToDateTax", dto.getEscrowPriorYearToDateTax());
        }

        return new NativeAccount(firstNonEmpty(dto.getNickName(), dto.getDescription()),
                firstNonEmpty(dto.getDisplayAccountNumber(), dto.getAccountNumber() != null ? dto.getAccountNumber().getDisplayValue() : null),
                pastDue, summary.build(), details.build());
    }

    private static boolean isLoan(AccountDto dto) {
        final String category = dto.getCategory();
        if ("LOAN".equalsIgnoreCase(category) || "TIERED_LOAN".equalsIgnoreCase(category)
                || "CREDIT_CARD_LOAN".equalsIgnoreCase(category)) {
            return true;
        }
        final AccountType type = dto.getAccountType();
        return type == AccountType.LOAN || type == AccountType.TIERED_LOAN || type == AccountType.CREDIT_CARD_LOAN
                || type == AccountType.LINE_OF_CREDIT || type == AccountType.MORTGAGE;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String firstNonEmpty(String first, String second) {
        return !isEmpty(first) ? first : (second != null ? second : "");
    }

    /** The sum of the amounts that parse, as plain text; "" when none does. */
    private static String sum(String... amounts) {
        BigDecimal total = null;
        for (String amount : amounts) {
            if (!isEmpty(amount)) {
                try {
                    final BigDecimal value = new BigDecimal(amount.trim().replace(",", ""));
                    total = total == null ? value : total.add(value);
                } catch (NumberFormatException e) {
                    // not an amount: left out of the sum
                }
            }
        }
        return total == null ? "" : total.toPlainString();
    }

    private static boolean isPositive(String amount) {
        return !isEmpty(amount) && new BigDecimal(amount).signum() > 0;
    }

    /** Collects attributes in order: empty values and suppressed kinds are left out. */
    private static final class Attributes {
        private final Set<NativeAccountAttributeKey> hidden;
        private final ArrayList<NativeAccountAttribute> items = new ArrayList<>();
        private boolean separatorDue;

        Attributes(Set<NativeAccountAttributeKey> hidden) {
            this.hidden = hidden;
        }

        void add(NativeAccountAttributeKey key, String label, String value) {
            if (hidden.contains(key) || isEmpty(value)) {
                return;
            }
            if (separatorDue) {
                items.add(new NativeAccountAttribute(SEPARATOR, "", ""));
                separatorDue = false;
            }
            items.add(new NativeAccountAttribute(key, label, value));
        }

        /** Ends a group: the next attribute added, if any, comes after a separator. */
        void separate() {
            separatorDue = !items.isEmpty();
        }

        NativeAccountAttributes build() {
            return new NativeAccountAttributes(items);
        }
    }
}
