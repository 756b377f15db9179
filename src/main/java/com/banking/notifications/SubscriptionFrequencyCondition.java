/*
 * Models a notification rule that repeats on a schedule, along with enums that map weekday codes,
 * frequency codes, localized labels and life-type values to constants. Incoming fields arrive one
 * name at a time through setProperty and go back out as name/value entries from buildEntries.
 * getDisplayText builds the user-facing summary, using ordinalDayText for day-of-month labels. The
 * frequency type, weekday and days-of-month array are the state these methods share. dayOfWeek
 * must be set before buildEntries or getDisplayText run for the weekly-style types, and
 * daysOfMonth before getDisplayText runs for MONTHLY. Instances also travel through a Parcel and
 * can be copied through the extra constructors.
 */
package com.banking.notifications;

import android.os.Parcel;
import android.text.TextUtils;

import com.banking.R;
import com.banking.utils.AppUtils;

import org.dates.time.DateStamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A notification rule based on a frequency.
 */
public class SubscriptionFrequencyCondition extends SubscriptionCondition {
    /**
     * Possible choices for the day of week in the recurring frequency types.
     */
    public enum Weekday {
        /**
         * Each weekday carries the code sent in DAYOFWEEK entries, "1" for Monday up to "7" for
         * Sunday, and a string resource id for its label.
         */
        MONDAY("1", R.string.notification_monday),
        TUESDAY("2", R.string.notification_tuesday),
        WEDNESDAY("3", R.string.notification_wednesday),
        THURSDAY("4", R.string.notification_thursday),
        FRIDAY("5", R.string.notification_friday),
        SATURDAY("6", R.string.notification_saturday),
        SUNDAY("7", R.string.notification_sunday);

        Weekday(String code, int labelResId) {
            this.code = code;
            this.labelResId = labelResId;
        }

        public final String code;
        public final int labelResId;

        /**
         * Tests the codes of Monday to Saturday in turn, and anything else falls through to
         * SUNDAY. So "7", "9", an empty string and null all yield SUNDAY, and an unknown code
         * never raises an error.
         */
        public static Weekday fromCode(String code) {
            return (MONDAY.code.equals(code)) ? MONDAY :
                    (TUESDAY.code.equals(code)) ? TUESDAY :
                            (WEDNESDAY.code.equals(code)) ? WEDNESDAY :
                                    (THURSDAY.code.equals(code)) ? THURSDAY :
                                            (FRIDAY.code.equals(code)) ? FRIDAY :
                                                    (SATURDAY.code.equals(code)) ? SATURDAY :
                                                            SUNDAY;
        }

        /**
         * Compares against each weekday's localized label from toString, so the match depends on
         * the resources of the current locale. A name matching no label from Monday to Saturday
         * yields SUNDAY.
         */
        public static Weekday fromDisplayName(String name) {
            return (MONDAY.toString().equals(name)) ? MONDAY :
                    (TUESDAY.toString().equals(name)) ? TUESDAY :
                            (WEDNESDAY.toString().equals(name)) ? WEDNESDAY :
                                    (THURSDAY.toString().equals(name)) ? THURSDAY :
                                            (FRIDAY.toString().equals(name)) ? FRIDAY :
                                                    (SATURDAY.toString().equals(name)) ? SATURDAY :
                                                            SUNDAY;
        }

        /**
         * Returns the localized label rather than the constant name, so code that needs a stable
         * identifier must use name() or code.
         */
        @Override
        public final String toString() {
            return AppUtils.resolveStringId(this.labelResId);
        }
    }

    /**
     * The attributes of a subscription rule.
     */
    public enum SubscriptionField {
        DAYSOFMONTH,
        LIFETYPE,
        LASTTRANSFERDATE,
        STARTDATE,
        FREQUENCY,
        LASTTRANSFERSTATUS,
        NUMBEROFEXECUTIONS,
        ENDDATE,
        DAYOFWEEK
    }

    /**
     * The attributes of a payment rule.
     */
    public enum PaymentField {
        TOACCT,
        FROMACCT,
        TXNAMOUNT,
        MEMO,
        PAYMENTOPTIONTYPE
    }

    /**
     * The types of product-defined frequencies.
     */
    public enum Frequency {
        /**
         * Each frequency pairs a lowercase code with a label resource; the constant names mirror
         * FrequencyType, and monthsInterval matches on those names.
         */
        ONETIME("onetime", R.string.srt_repeat_frequency_default_value),
        DAILY("daily", R.string.srt_frequency_daily),
        WEEKLY("weekly", R.string.srt_frequency_weekly),
        BIWEEKLY("biweekly", R.string.srt_frequency_bi_weekly),
        EVERY4WEEKS("every4weeks", R.string.srt_frequency_4_weeks),
        EVERY8WEEKS("every8weeks", R.string.srt_frequency_8_weeks),
        MONTHLY("monthly", R.string.srt_frequency_monthly),
        MONTHLYTWICE("twicemonthly", R.string.srt_frequency_twice_monthly),
        QUARTERLY("quarterly", R.string.srt_frequency_quarterly),
        SEMIANNUALLY("semiannually", R.string.srt_frequency_semi_annually),
        ANNUALLY("annually", R.string.srt_frequency_annually);

        Frequency(String code, int labelResId) {
            this.code = code;
            this.labelResId = labelResId;
        }

        public final String code;
        public final int labelResId;

        /**
         * Resolves every label at call time and compares it with the argument. ONETIME's own label
         * is never tested, because it is the fallback for that label and for any unmatched text.
         */
        public static Frequency fromLocalizedLabel(String label) {
            return (AppUtils.resolveStringId(DAILY.labelResId).equals(label)) ? DAILY :
                    (AppUtils.resolveStringId(WEEKLY.labelResId).equals(label)) ? WEEKLY :
                            (AppUtils.resolveStringId(BIWEEKLY.labelResId).equals(label)) ? BIWEEKLY :
                                    (AppUtils.resolveStringId(MONTHLY.labelResId).equals(label)) ? MONTHLY :
                                            (AppUtils.resolveStringId(MONTHLYTWICE.labelResId).equals(label)) ? MONTHLYTWICE :
                                                    (AppUtils.resolveStringId(QUARTERLY.labelResId).equals(label)) ? QUARTERLY :
                                                            (AppUtils.resolveStringId(SEMIANNUALLY.labelResId).equals(label)) ? SEMIANNUALLY :
                                                                    (AppUtils.resolveStringId(ANNUALLY.labelResId).equals(label)) ? ANNUALLY :
                                                                            (AppUtils.resolveStringId(EVERY4WEEKS.labelResId).equals(label)) ? EVERY4WEEKS :
                                                                                    (AppUtils.resolveStringId(EVERY8WEEKS.labelResId).equals(label)) ? EVERY8WEEKS :
                                                                                            ONETIME;
        }

        /**
         * Matching is case-sensitive: "daily" yields DAILY, but "Daily", "onetime", null or any
         * unknown code yields ONETIME.
         */
        public static Frequency fromCode(String code) {
            return (DAILY.code.equals(code)) ? DAILY :
                    (WEEKLY.code.equals(code)) ? WEEKLY :
                            (BIWEEKLY.code.equals(code)) ? BIWEEKLY :
                                    (MONTHLY.code.equals(code)) ? MONTHLY :
                                            (MONTHLYTWICE.code.equals(code)) ? MONTHLYTWICE :
                                                    (QUARTERLY.code.equals(code)) ? QUARTERLY :
                                                            (SEMIANNUALLY.code.equals(code)) ? SEMIANNUALLY :
                                                                    (ANNUALLY.code.equals(code)) ? ANNUALLY :
                                                                            (EVERY4WEEKS.code.equals(code)) ? EVERY4WEEKS :
                                                                                    (EVERY8WEEKS.code.equals(code)) ? EVERY8WEEKS :
                                                                                            ONETIME;
        }

        /**
         * Matches constant names, not the lowercase codes. "QUARTERLY" gives 3 and "EVERY8WEEKS"
         * gives 8, while "quarterly", "MONTHLY", "DAILY" or null give -1.
         */
        public static int monthsInterval(String frequencyName) {
            return (BIWEEKLY.name().equals(frequencyName)) ? 2 :
                    (EVERY4WEEKS.name().equals(frequencyName)) ? 4 :
                            (EVERY8WEEKS.name().equals(frequencyName)) ? 8 :
                                    (QUARTERLY.name().equals(frequencyName)) ? 3 :
                                            (SEMIANNUALLY.name().equals(frequencyName)) ? 6 :
                                                    -1;
        }

        @Override
        public final String toString() {
            return AppUtils.resolveStringId(this.labelResId);
        }
    }

    /**
     * The types of life for a subscription (recurring payment).
     */
    public enum LifeType {

        /**
         * The values are the strings exchanged for the LIFETYPE field; toString returns them, so a
         * constant can be written out directly.
         */
        SUBSCRIPTION_LIFETYPE_NO_ENDDATE("NOENDDATE"),
        SUBSCRIPTION_LIFETYPE_ENDDATE("ENDDATE"),
        SUBSCRIPTION_LIFETYPE_TRANSACTIONS("NUMBEROFEXECUTIONS");

        LifeType(String value) {
            this.value = value;
        }

        public final String value;

        /**
         * value must be non-null because equals is called on it. Matching is case-sensitive:
         * "ENDDATE" gives SUBSCRIPTION_LIFETYPE_ENDDATE, while "enddate" or any unknown text gives
         * SUBSCRIPTION_LIFETYPE_NO_ENDDATE.
         */
        public static LifeType fromValue(String value) {
            return (value.equals(SUBSCRIPTION_LIFETYPE_NO_ENDDATE.value)) ? SUBSCRIPTION_LIFETYPE_NO_ENDDATE :
                    (value.equals(SUBSCRIPTION_LIFETYPE_ENDDATE.value)) ? SUBSCRIPTION_LIFETYPE_ENDDATE :
                            (value.equals(SUBSCRIPTION_LIFETYPE_TRANSACTIONS.value)) ? SUBSCRIPTION_LIFETYPE_TRANSACTIONS :
                                    SUBSCRIPTION_LIFETYPE_NO_ENDDATE;
        }

        @Override
        public final String toString() {
            return value;
        }
    }

    /**
     * The frequency types.
     */
    public enum FrequencyType {
        /**
         * This is the type the condition stores. Its name() is written both to the FREQUENCY entry
         * and to the Parcel, so renaming a constant changes both formats.
         */
        ONETIME,
        WEEKLY,
        MONTHLY,
        MONTHLYTWICE,
        QUARTERLY,
        SEMIANNUALLY,
        ANNUALLY,
        DAILY,
        BIWEEKLY,
        EVERY4WEEKS,
        EVERY8WEEKS;
    }

    /**
     * The types of end for a subscription.
     */
    public enum EndType {
        NOENDDATE,
        ENDDATE,
        NUMBEROFEXECUTIONS
    }

    /**
     * Read by buildEntries, getDisplayText, isRecurring, equals and hashCode, none of which check
     * it for null.
     */
    private FrequencyType frequencyType;
    /**
     * Used only by the weekly, biweekly, 4-week and 8-week types; null otherwise.
     */
    private Weekday dayOfWeek;
    /**
     * Days of the month for MONTHLY, for example {1, 15}; a value of 31 or more stands for the
     * last day of the month.
     */
    private int[] daysOfMonth;

    /**
     * Creates a condition with the given frequency type.
     */
    public SubscriptionFrequencyCondition(FrequencyType type) {
        // Weekday and days start empty, so a weekly or monthly condition still needs them set
        // through setProperty before it is sent or displayed.
        this.frequencyType = type;
        this.dayOfWeek = null;
        this.daysOfMonth = null;

        startDate = new DateStamp();
    }

    /**
     * Copy constructor.
     */
    public SubscriptionFrequencyCondition(SubscriptionCondition condition) {
        super(condition);
        // The argument must really be a SubscriptionFrequencyCondition, or this cast throws
        // ClassCastException.
        final SubscriptionFrequencyCondition originalCondition = (SubscriptionFrequencyCondition) condition;
        frequencyType = originalCondition.frequencyType;
        dayOfWeek = originalCondition.dayOfWeek;
        if (originalCondition.daysOfMonth != null) {
            // The array is copied so that later edits to the copy's days leave the original
            // untouched; the enum fields can be shared as they are.
            daysOfMonth = Arrays.copyOf(originalCondition.daysOfMonth, originalCondition.daysOfMonth.length);
        } else {
            daysOfMonth = null;
        }
    }

    /**
     * Parcelable constructor.
     */
    public SubscriptionFrequencyCondition(Parcel in) {
        super(in);

        // read the fields of this class from the parcel
        frequencyType = FrequencyType.valueOf(in.readString());
        // A null string in the Parcel stands for a missing weekday; anything else must be an exact
        // Weekday name, or valueOf throws.
        final String dayOfWeekName = in.readString();
        dayOfWeek = dayOfWeekName != null ? Weekday.valueOf(dayOfWeekName) : null;
        // This count is written ahead of the array by writeToParcel; a count of 0 means no array
        // follows and restores daysOfMonth as null.
        final int daysOfMonthCount = in.readInt();
        if (daysOfMonthCount > 0) {
            daysOfMonth = new int[daysOfMonthCount];
            in.readIntArray(daysOfMonth);
        } else {
            daysOfMonth = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // write the base class attributes
        super.writeToParcel(dest, flags);

        // write this class' fields
        dest.writeString(frequencyType.name());
        // The write order here, frequency name, weekday name or null, day count, then days, must
        // match the read order in the Parcel constructor.
        dest.writeString(dayOfWeek != null ? dayOfWeek.name() : null);
        dest.writeInt(daysOfMonth != null ? daysOfMonth.length : 0);
        if (daysOfMonth != null) {
            dest.writeIntArray(daysOfMonth);
        }
    }

    @Override
    final void setProperty(final String name, final String value) {
        // Field names are matched case-insensitively against SubscriptionField names, and any name
        // not handled here is silently ignored.
        if (SubscriptionField.STARTDATE.name().equalsIgnoreCase(name)) {
            startDate = DateStamp.parse(value, this.zone);
        } else if (SubscriptionField.LIFETYPE.name().equalsIgnoreCase(name)) {
            lifeType = value;
        } else if (SubscriptionField.NUMBEROFEXECUTIONS.name().equalsIgnoreCase(name)) {
            // An unparsable count such as "abc" stores 0 and triggers the error vibration instead
            // of throwing.
            try {
                numberOfExecutions = Integer.parseInt(value);
            } catch (Throwable t) {
                numberOfExecutions = 0;
                AppUtils.vibrateOnError();
            }
        } else if (SubscriptionField.DAYOFWEEK.name().equalsIgnoreCase(name)) {
            dayOfWeek = Weekday.fromCode(value);
        } else if (SubscriptionField.DAYSOFMONTH.name().equalsIgnoreCase(name)) {
            try {
                // For "1,15" this gives {1, 15}. With "1,x", day 1 is stored and then the parse of
                // "x" throws, so the catch discards the partly filled array.
                String[] splitString = TextUtils.split(value, ",");
                daysOfMonth = new int[splitString.length];
                int i = 0;
                for (final String s : splitString) {
                    daysOfMonth[i++] = Integer.parseInt(s);
                }
            } catch (Throwable t) {
                // a malformed day list leaves no days set
                daysOfMonth = null;
                AppUtils.vibrateOnError();
            }
        }
    }

    @Override
    final List<com.banking.notifications.mais.Entry> buildEntries(final String accountIdentifier) {
        // Entries come out in a fixed order: ACCOUNT, FREQUENCY, then the optional day entry,
        // STARTDATE, LIFETYPE and, for a count-based life, NUMBEROFEXECUTIONS.
        final List<com.banking.notifications.mais.Entry> entries = new ArrayList<com.banking.notifications.mais.Entry>();
        entries.add(new com.banking.notifications.mais.Entry("ACCOUNT", accountIdentifier));
        entries.add(new com.banking.notifications.mais.Entry(SubscriptionField.FREQUENCY.name(), frequencyType.name()));
        if (FrequencyType.WEEKLY.equals(frequencyType) ||
                FrequencyType.BIWEEKLY.equals(frequencyType) ||
                FrequencyType.EVERY4WEEKS.equals(frequencyType) ||
                FrequencyType.EVERY8WEEKS.equals(frequencyType)) {
            // Every weekly-style type needs a non-null dayOfWeek here, because its code is read
            // without a check.
            entries.add(new com.banking.notifications.mais.Entry(SubscriptionField.DAYOFWEEK.name(), dayOfWeek.code));
        } else if (FrequencyType.MONTHLY.equals(frequencyType)) {
            // Only MONTHLY sends its days; MONTHLYTWICE and the other types send no day entry.
            // Days {1, 15} become "1,15", and null becomes an empty value.
            entries.add(new com.banking.notifications.mais.Entry(SubscriptionField.DAYSOFMONTH.name(), joinDaysOfMonth(daysOfMonth)));
        }
        if (startDate != null) {
            entries.add(new com.banking.notifications.mais.Entry(SubscriptionField.STARTDATE.name(), startDate.format(zone)));
        }
        entries.add(new com.banking.notifications.mais.Entry(SubscriptionField.LIFETYPE.name(), lifeType));
        // This literal equals the value of SUBSCRIPTION_LIFETYPE_TRANSACTIONS, so only count-based
        // lives send their execution count.
        if ("NUMBEROFEXECUTIONS".equals(lifeType)) {
            entries.add(new com.banking.notifications.mais.Entry(SubscriptionField.NUMBEROFEXECUTIONS.name(), Integer.toString(numberOfExecutions)));
        }
        return entries;
    }

    /**
     * This is true for every frequency type except ONETIME. isValid returns a fixed answer for this
     * class, whatever the fields hold.
     */
    @Override
    public final boolean isRecurring() {
        return !FrequencyType.ONETIME.equals(frequencyType);
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    @Override
    public final String getDisplayText() {
        // Stays null for any frequency type without a case below, such as MONTHLYTWICE, and for a
        // MONTHLY day list that is empty or holds more than two days.
        String displayText = null;

        // format display value based on frequency type
        switch (frequencyType) {
            case ONETIME:
                // One-time, quarterly, semiannual and annual texts all format startDate, so it
                // must be non-null for these types.
                displayText = AppUtils.getString2(R.string.notification_one_time,
                        startDate.format(zone));
                break;
            case DAILY:
                displayText = AppUtils.resolveStringId(R.string.notification_daily);
                break;
            case WEEKLY:
                // The weekly-style cases resolve the weekday label themselves, which gives the
                // same text as Weekday.toString.
                displayText = AppUtils.getString2(R.string.notification_weekly,
                        AppUtils.resolveStringId(dayOfWeek.labelResId));
                break;
            case BIWEEKLY:
                displayText = AppUtils.getString2(R.string.notification_biweekly,
                        AppUtils.resolveStringId(dayOfWeek.labelResId));
                break;
            case EVERY4WEEKS:
                displayText = AppUtils.getString2(R.string.notification_fourweeks,
                        AppUtils.resolveStringId(dayOfWeek.labelResId));
                break;
            case EVERY8WEEKS:
                displayText = AppUtils.getString2(R.string.notification_eightweeks,
                        AppUtils.resolveStringId(dayOfWeek.labelResId));
                break;


            case MONTHLY: {
                // A single day of 30 or less uses the plain monthly text, so 15 gives the monthly
                // text with day 15's ordinal. A day of 31 or more uses the month-end text, with
                // ordinalDayText supplying the last-day wording. Two days use the twice-monthly
                // text.
                if (1 == daysOfMonth.length) {
                    if(30 >= daysOfMonth[0]){
                        displayText = AppUtils.getString2(R.string.notification_monthly, ordinalDayText(daysOfMonth[0]));
                    }
                    else {
                        displayText = AppUtils.getString2(R.string.notification_monthly_end, ordinalDayText(daysOfMonth[0]));
                    }
                } else if (2 == daysOfMonth.length){
                    displayText = AppUtils.getString2(R.string.notification_twice_monthly,
                            ordinalDayText(daysOfMonth[0]),
                            ordinalDayText(daysOfMonth[1]));
                }
                break;
            }
            case QUARTERLY:
                displayText = AppUtils.getString2(R.string.notification_quarterly, startDate.format(zone));
                break;
            case SEMIANNUALLY:
                displayText = AppUtils.getString2(R.string.notification_semiannually, startDate.format(zone));
                break;
            case ANNUALLY:
                displayText = AppUtils.getString2(R.string.notification_annually, startDate.format(zone));
                break;
        }
        return displayText;
    }

    /**
     * The condition takes its values through setProperty instead, so user-entered text has no
     * effect here.
     */
    @Override
    public final void setValue(final String value) {
        // ignored
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        // check type equality
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubscriptionFrequencyCondition)) {
            return false;
        }

        // check fields equality
        final SubscriptionFrequencyCondition that = (SubscriptionFrequencyCondition) o;
        // Equality compares weekday, frequency type, life type and start date only, so conditions
        // that differ just in daysOfMonth or numberOfExecutions are equal.
        if (dayOfWeek != null ? !dayOfWeek.equals(that.dayOfWeek) : that.dayOfWeek != null) {
            return false;
        }
        if (!frequencyType.equals(that.frequencyType)) {
            return false;
        }
        if (lifeType != null ? !lifeType.equals(that.lifeType) : that.lifeType != null) {
            return false;
        }
        if (startDate != null ? !startDate.equals(that.startDate) : that.startDate != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal conditions always get equal
        // hashes.
        int result = frequencyType.hashCode();
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (dayOfWeek != null ? dayOfWeek.hashCode() : 0);
        result = 31 * result + (lifeType != null ? lifeType.hashCode() : 0);
        return result;
    }

    /**
     * Joins days with commas and no spaces: {1, 15} gives "1,15", {31} gives "31", and null or an
     * empty array gives "".
     */
    static private String joinDaysOfMonth(int[] daysOfMonth) {
        StringBuilder joinedDays = new StringBuilder();
        if (daysOfMonth != null) {
            for (int day : daysOfMonth) {
                if (joinedDays.length() > 0) {
                    joinedDays.append(',');
                }
                joinedDays.append(day);
            }
        }
        return joinedDays.toString();
    }

    /*
     * Returns the day number with its ordinal suffix, or the last-day-of-month
     * text for day 31 and later.
     */
    public static String ordinalDayText(int dayOfMonth){
        String ordinalDayText = null;

        // Day 31 and above are treated as the last day of the month, matching the "31" returned by
        // ordinalToDay.
        int lastDayOfCycle = Integer.parseInt("31");
        if (dayOfMonth >= lastDayOfCycle) {
            ordinalDayText =  AppUtils.resolveStringId(R.string.notification_last_day_of_month);
        }else {
            String text = Integer.toString(dayOfMonth);
            // Numbers ending in 11, 12 or 13 are tested before the single final digit, so 11 gets
            // the notification_fourth suffix while 21 gets notification_first, 22
            // notification_second and 23 notification_third.
            if (text.endsWith("11") || text.endsWith("12") || text.endsWith("13")) {
                ordinalDayText = text.concat(AppUtils.resolveStringId(R.string.notification_fourth));
             }else if (text.endsWith("1")) {
                ordinalDayText = text.concat(AppUtils.resolveStringId(R.string.notification_first));
                }else if (text.endsWith("2")) {
                ordinalDayText = text.concat(AppUtils.resolveStringId(R.string.notification_second));
                }else if (text.endsWith("3")) {
                ordinalDayText = text.concat(AppUtils.resolveStringId(R.string.notification_third));
                } else {
                ordinalDayText = text.concat(AppUtils.resolveStringId(R.string.notification_fourth));
             }
        }
        return ordinalDayText;
    }

    /*
    * Take a string, perform the reverse of ordinalDayText i.e. if string is
    * last day of month then return 31
    */
    public static String ordinalToDay(String text){
        String ordinalToDay;
        // Exact last-day text gives "31". Otherwise the first suffix found at the end decides
        // which suffix is removed; for example, 2 followed by the notification_second suffix gives
        // "2".
        if(text.equals(AppUtils.resolveStringId(R.string.notification_last_day_of_month))){
             ordinalToDay ="31";
        }else if(text.endsWith(AppUtils.resolveStringId(R.string.notification_first))){
             // replace removes every occurrence of the suffix, not just the one at the end of the
             // text.
             ordinalToDay =text.replace(AppUtils.resolveStringId(R.string.notification_first), "");
        }else if(text.endsWith(AppUtils.resolveStringId(R.string.notification_second))){
             ordinalToDay =text.replace(AppUtils.resolveStringId(R.string.notification_second), "");
        }else if(text.endsWith(AppUtils.resolveStringId(R.string.notification_third))){
             ordinalToDay =text.replace(AppUtils.resolveStringId(R.string.notification_third), "");
        }else {
             // The fallback strips the notification_fourth suffix if present, so text without any
             // suffix, such as "7", comes back unchanged.
             ordinalToDay = text.replace(AppUtils.resolveStringId(R.string.notification_fourth), "");
        }
        return  ordinalToDay;
    }
}
