/*
 * A condition with no value. It keeps only a LIFETYPE property, always counts as valid and not
 * recurring, shows empty text, and sends just the ACCOUNT entry.
 */
package com.banking.notifications;

import android.os.Parcel;

import com.banking.notifications.mais.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * No condition: the alert comes whenever its event happens. Only the account is sent.
 */
public class SubscriptionConditionless extends SubscriptionCondition {

    /**
     * startDate is left null and zone keeps the default, so writeToParcel writes a null date.
     */
    public SubscriptionConditionless() {
    }

    public SubscriptionConditionless(Parcel in) {
        super(in);
    }

    @Override
    void setProperty(String name, String value) {
        // The name is matched ignoring case; any other property name is ignored.
        if ("LIFETYPE".equalsIgnoreCase(name)) {
            lifeType = value;
        }
    }

    @Override
    List<Entry> buildEntries(String accountIdentifier) {
        List<Entry> entries = new ArrayList<>();
        // This is the only entry, whatever LIFETYPE was set.
        entries.add(new Entry("ACCOUNT", accountIdentifier));
        return entries;
    }

    @Override
    public boolean isRecurring() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getDisplayText() {
        // An empty display text, since there is no value to show.
        return "";
    }

    @Override
    public void setValue(String value) {
        // nothing to set
    }
}
