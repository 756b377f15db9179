/*
 * Turns an alerts-service Subscription into the fields the scheduled-transfer screens read, and
 * passes them between screens as a Parcelable. The constructor takes the accounts, amount and memo
 * from the TRNSFR action and resolves account names against the session's account list. It then
 * rebuilds the schedule through configOf into SRTConfigurationData, whose repeat frequency gives
 * the frequency label. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.banking.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.banking.R;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.model.datacontainer.SRTConfigurationData;
import com.banking.model.datacontainer.SRTEndConfigurationData;
import com.banking.model.datacontainer.SRTRepeatsConfigurationData;
import com.banking.model.datacontainer.common.Account;
import com.banking.notifications.SubscriptionFrequencyCondition.Frequency;
import com.banking.notifications.SubscriptionFrequencyCondition.LifeType;
import com.banking.notifications.SubscriptionFrequencyCondition.Weekday;
import com.banking.notifications.SubscriptionFrequencyCondition;
import com.banking.notifications.mais.Subscription;
import com.banking.notifications.mais.SubscriptionAction;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.DisplayUtils;

/**
 * A scheduled recurring transfer as the screens show it: its accounts by name, its formatted
 * amount, start date (MMM dd, yyyy) and frequency, whether it is active (status 0, type 0) or
 * expired (1), its schedule as the configuration screens edit it, and the row's swipe state.
 */
public class ScheduledTransferViewModel implements Parcelable {

    public String id;
    public String subscriptionId;
    public String fromAccountId;
    public String toAccountId;
    public String fromAccountName;
    public String toAccountName;
    public String startDate;
    public String amount;
    public String formattedAmount;
    public String memo;
    public String frequency;
    /**
     * Set to the same value as status by the constructor.
     */
    public int type;
    public int status;
    public boolean selected;
    public boolean swiped;
    public boolean canRemove;
    public boolean removePressed;
    public SRTConfigurationData configData;

    public ScheduledTransferViewModel(Subscription subscription) {
        id = subscription.getId();
        subscriptionId = id;
        // If several actions are named TRNSFR, the last one's attributes win; if none is, the
        // account ids, amount and memo stay null.
        for (SubscriptionAction action : subscription.getSubscriptionActions()) {
            if ("TRNSFR".equals(action.getName())) {
                fromAccountId = action.getAttribute("FROMACCT");
                toAccountId = action.getAttribute("TOACCT");
                formattedAmount = AppUtils.formatCurrency(action.getAttribute("TXNAMOUNT"));
                memo = action.getAttribute("MEMO");
            }
        }
        // amount holds the same formatted text as formattedAmount, not the raw attribute.
        amount = formattedAmount;
        fromAccountName = accountName(fromAccountId);
        toAccountName = accountName(toAccountId);
        // Only status "A" counts as active (0); any other or missing status gives 1.
        status = "A".equals(subscription.getStatus()) ? 0 : 1;
        type = status;
        // startDate must be set before configOf runs, because configOf copies it into the
        // configuration data; frequency in turn needs configData.
        startDate = displayDate(subscription.getEventConditionEntry("STARTDATE"));
        configData = configOf(subscription);
        frequency = DisplayUtils.getFrequencyLabel(configData.getRepeatFrequency());
    }

    /** The schedule of the subscription's entries as the configuration screens hold it. */
    private SRTConfigurationData configOf(Subscription subscription) {
        // Reads the FREQUENCY, DAYSOFMONTH, DAYOFWEEK and life-type entries of the subscription.
        // From them it builds the repeat type, the on and and day texts, and the end condition
        // that the configuration screens edit.
        Frequency repeat;
        try {
            repeat = Frequency.valueOf(subscription.getEventConditionEntry("FREQUENCY"));
        } catch (IllegalArgumentException e) {
            repeat = Frequency.ONETIME;
        }
        String[] days = subscription.getEventConditionEntry("DAYSOFMONTH").split(",");
        SRTRepeatsConfigurationData repeats = new SRTRepeatsConfigurationData();
        // A monthly schedule that lists two days of the month is treated as twice-monthly. For
        // "1,15", the 15 becomes the repeats-and text and the 1 the repeats-on text, each turned
        // into ordinal text after trimming.
        if (repeat == Frequency.MONTHLY && days.length == 2) {
            repeat = Frequency.MONTHLYTWICE;
            repeats.setRepeatsAndValue(SubscriptionFrequencyCondition.ordinalDayText(Integer.parseInt(days[1].trim())));
        }
        if (repeat == Frequency.MONTHLY || repeat == Frequency.MONTHLYTWICE) {
            repeats.setRepeatsOnValue(SubscriptionFrequencyCondition.ordinalDayText(Integer.parseInt(days[0].trim())));
        } else if (!TextUtils.isEmpty(subscription.getEventConditionEntry("DAYOFWEEK"))) {
            repeats.setRepeatsOnValue(Weekday.fromCode(subscription.getEventConditionEntry("DAYOFWEEK")).toString());
        }
        String lifeType = subscription.getEventConditionEntry("LIFETYPE");
        String endValue;
        // An end date is shown in display form and a transaction count is kept as the raw entry
        // text. Any other life type is rewritten to the no-end-date value with the until-cancelled
        // label.
        switch (LifeType.fromValue(lifeType)) {
            case SUBSCRIPTION_LIFETYPE_ENDDATE:
                endValue = displayDate(subscription.getEventConditionEntry("ENDDATE"));
                break;
            case SUBSCRIPTION_LIFETYPE_TRANSACTIONS:
                endValue = subscription.getEventConditionEntry("NUMBEROFEXECUTIONS");
                break;
            default:
                lifeType = LifeType.SUBSCRIPTION_LIFETYPE_NO_ENDDATE.value;
                endValue = AppUtils.resolveStringId(R.string.srt_when_cancel_label);
                break;
        }
        return new SRTConfigurationData(repeat, startDate, repeats, new SRTEndConfigurationData(lifeType, endValue));
    }

    /** A date of the subscription (MM/dd/yyyy) as the screens show it (MMM dd, yyyy). */
    private static String displayDate(String date) {
        return DateUtils.format(DateUtils.parse(date, "MM/dd/yyyy"), "MMM dd, yyyy");
    }

    private static String accountName(String accountId) {
        // Looks the id up in the account list held by AppSession; returns null when that list is
        // not loaded or no account has that identifier.
        AccountDetailsDataContainer accounts = (AccountDetailsDataContainer) AppSession.getInstance()
                .getDataContainer(AccountDetailsDataContainer.class.getName());
        if (accounts != null) {
            for (Account account : accounts.getList()) {
                if (account.getAcctIdentifier().equals(accountId)) {
                    return DisplayUtils.getAccountName(account);
                }
            }
        }
        return null;
    }

    private ScheduledTransferViewModel(Parcel in) {
        id = in.readString();
        subscriptionId = in.readString();
        fromAccountId = in.readString();
        toAccountId = in.readString();
        fromAccountName = in.readString();
        toAccountName = in.readString();
        startDate = in.readString();
        amount = in.readString();
        formattedAmount = in.readString();
        memo = in.readString();
        frequency = in.readString();
        type = in.readInt();
        status = in.readInt();
        // The four flags travel as one boolean array, so the array here must have the four slots
        // that writeToParcel writes.
        boolean[] flags = new boolean[4];
        in.readBooleanArray(flags);
        selected = flags[0];
        swiped = flags[1];
        canRemove = flags[2];
        removePressed = flags[3];
        configData = in.readParcelable(SRTConfigurationData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eleven strings go out in a fixed order that the Parcel constructor reads back one by
        // one; reordering either side shifts every later field.
        for (String text : new String[] {id, subscriptionId, fromAccountId, toAccountId, fromAccountName, toAccountName,
                startDate, amount, formattedAmount, memo, frequency}) {
            dest.writeString(text);
        }
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeBooleanArray(new boolean[] {selected, swiped, canRemove, removePressed});
        // configData travels as a nested Parcelable and is read back with its own class loader.
        dest.writeParcelable(configData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ScheduledTransferViewModel> CREATOR = new Creator<ScheduledTransferViewModel>() {
        @Override
        public ScheduledTransferViewModel createFromParcel(Parcel in) {
            return new ScheduledTransferViewModel(in);
        }

        @Override
        public ScheduledTransferViewModel[] newArray(int size) {
            return new ScheduledTransferViewModel[size];
        }
    };
}
