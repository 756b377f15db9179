package com.banking.utils;

import android.text.TextUtils;

import com.banking.R;
import com.banking.adapters.transfer.AccountTransferItem;
import com.banking.adapters.transfer.CategoryTransferItem;
import com.banking.adapters.transfer.LabelTransferItem;
import com.banking.adapters.transfer.TransferItem;
import com.banking.config.ConfigProvider;
import com.banking.model.JSON.userConfiguration.TransferConfiguration;
import com.banking.model.datacontainer.SRTConfigurationData;
import com.banking.model.datacontainer.SRTEndConfigurationData;
import com.banking.model.datacontainer.common.Account;
import com.banking.model.datacontainer.intraFI.IntraFIRecipientsDataContainer;
import com.banking.notifications.SubscriptionFrequencyCondition;
import com.banking.notifications.mais.Subscription;
import com.banking.notifications.mais.Subscriptions;
import com.banking.session.AppSession;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * What the transfer screens show.
 */
public final class DisplayUtils {

    /** The transferType of a transfer request. */
    public enum TransferType {
        TRANSFER, TEST_TRANSFER, LUCKY_TRANSFER, TEST_LUCKY_TRANSFER, LOC_PAYDOWN, TEST_LOC_PAYDOWN, PAYOFF
    }

    /** The paymentOptionType of a loan payment that is more than the regular one. */
    public enum PaymentOptionType {
        EXCESS_TO_PRINCIPAL, EXCESS_TO_INTEREST, PRINCIPAL_ONLY, INTEREST_ONLY, ESCROW_ONLY, FEES_ONLY
    }

    /** The kinds of loan payment the user may choose; each shows as its label. */
    public enum OverpaymentType {
        REGULAR(R.string.overpayment_regular), PAYOFF(R.string.overpayment_payoff),
        LOC_PAYDOWN(R.string.overpayment_loc_paydown), EXCESS_TO_PRINCIPAL(R.string.overpayment_excess_to_principal),
        EXCESS_TO_INTEREST(R.string.overpayment_excess_to_interest), PRINCIPAL_ONLY(R.string.overpayment_principal_only),
        INTEREST_ONLY(R.string.overpayment_interest_only), ESCROW_ONLY(R.string.overpayment_escrow_only),
        FEES_ONLY(R.string.overpayment_fees_only);

        private final int label;

        OverpaymentType(int label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return AppUtils.resolveStringId(label);
        }
    }

    /** A text as shown and as spoken. */
    public static final class LabelPair {
        public final String label;
        public final String accessibleLabel;

        public LabelPair(String label, String accessibleLabel) {
            this.label = label;
            this.accessibleLabel = accessibleLabel;
        }
    }

    private DisplayUtils() {
    }

    public static boolean isEditRecurringTransferEnabled() {
        return AppUtils.getBoolean2(R.bool.edit_recurring_transfer_enabled);
    }

    /** Whether the FI lets its users transfer to other people at the FI. */
    public static boolean hasRecipientSupport() {
        return ConfigProvider.get(TransferConfiguration.class).getIntraFITransfer().isEnabled();
    }

    /** The user's intra-FI recipients as last loaded, or null before they are. */
    public static IntraFIRecipientsDataContainer getRecipientCache() {
        return (IntraFIRecipientsDataContainer) AppSession.getInstance()
                .getDataContainer(IntraFIRecipientsDataContainer.class.getName());
    }

    /** One row per account, each group of accounts of one category under a header row. */
    public static void addAccountRows(List<TransferItem> rows, List<Account> accounts) {
        String category = null;
        for (Account account : accounts) {
            AccountTransferItem row = new AccountTransferItem(account);
            if (!row.getCategory().equals(category)) {
                category = row.getCategory();
                rows.add(new CategoryTransferItem(category));
            }
            rows.add(row);
        }
    }

    /** A message row (91: no eligible account, 92: recipients could not be loaded) under its header. */
    public static void addMessageRow(List<TransferItem> rows, int type, String text) {
        LabelTransferItem row = new LabelTransferItem(text, type);
        rows.add(new CategoryTransferItem(row.getCategory()));
        rows.add(row);
    }

    /**
     * The payment kinds offered for loans of that FI account type: the configuration gives each
     * type a number whose bits, in the order of OverpaymentType, tell which are offered.
     */
    public static List<OverpaymentType> getOverpaymentTypes(String accountType) {
        List<OverpaymentType> types = new ArrayList<>();
        Map<String, Integer> options = ConfigProvider.get(TransferConfiguration.class).getLoanOverPayment()
                .getOverpaymentOptionsByAccountType();
        Integer bits = options != null && accountType != null ? options.get(accountType) : null;
        for (OverpaymentType type : OverpaymentType.values()) {
            if (bits != null && (bits & (1 << type.ordinal())) != 0) {
                types.add(type);
            }
        }
        return types;
    }

    /** The name the user knows the account by: its nickname, else its description. */
    public static String getAccountName(Account account) {
        return TextUtils.isEmpty(account.getNickName()) ? account.getDescription() : account.getNickName();
    }

    /** Whether the FI offers scheduled recurring transfers. */
    public static boolean isScheduledTransferAvailable() {
        return ConfigProvider.get(TransferConfiguration.class).getScheduledRecurringTransfersConfiguration().isSRTEnabled();
    }

    /** The user's scheduled transfers as last loaded, or null before they are. */
    public static Subscriptions getCachedSubscriptions() {
        return (Subscriptions) AppSession.getInstance().getDataContainer(Subscriptions.class.getName());
    }

    public static String getFrequencyLabel(SubscriptionFrequencyCondition.Frequency frequency) {
        return frequency != null ? frequency.toString() : "";
    }

    /** How the scheduled transfer ends, as the user reads it; empty when it has no end yet. */
    public static String getEndConditionLabel(SRTConfigurationData config) {
        SRTEndConfigurationData end = config.getEndConfig();
        if (end == null || TextUtils.isEmpty(end.getEndsConfigKey())) {
            return "";
        }
        switch (SubscriptionFrequencyCondition.LifeType.fromValue(end.getEndsConfigKey())) {
            case SUBSCRIPTION_LIFETYPE_ENDDATE:
                return AppUtils.getString2(R.string.srt_ends_on_date, end.getEndsConfigValue());
            case SUBSCRIPTION_LIFETYPE_TRANSACTIONS:
                return AppUtils.getString2(R.string.srt_ends_after_transfers, end.getEndsConfigValue());
            default:
                return AppUtils.resolveStringId(R.string.srt_when_cancel_label);
        }
    }

    /** Active scheduled transfers first, each group by its start date. */
    public static class SubscriptionComparator implements Comparator<Subscription> {
        @Override
        public int compare(Subscription first, Subscription second) {
            boolean firstActive = "A".equals(first.getStatus());
            if (firstActive != "A".equals(second.getStatus())) {
                return firstActive ? -1 : 1;
            }
            Date firstStart = DateUtils.parse(first.getEventConditionEntry("STARTDATE"), "MM/dd/yyyy");
            Date secondStart = DateUtils.parse(second.getEventConditionEntry("STARTDATE"), "MM/dd/yyyy");
            return firstStart == null || secondStart == null ? 0 : firstStart.compareTo(secondStart);
        }
    }
}
