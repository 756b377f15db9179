/*
 * Feeds a sticky-header list with one row per SubscriptionLink, grouped under headers keyed by the
 * link's accountIdentifier and titled from the descriptions map. The constructor builds the
 * section index once, and the header and section methods all read it. getView binds each row's
 * push switch and condition area to a ChannelListener cached per link. Flipping the switch writes
 * isPushOn back to the link, saves it through the NotificationStore and rebinds the list, while
 * tapping a conditional target posts a SubscriptionLinkEvent.
 */
package com.banking.adapters;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.Switch;
import android.widget.TextView;

import com.banking.R;
import com.banking.events.SubscriptionLinkEvent;
import com.banking.notifications.NotificationStore;
import com.banking.notifications.NotificationUtils;
import com.banking.notifications.SubscriptionLink;
import com.banking.utils.AppUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Custom adapter to populate elements of push notification
 * screen.
 *
 */
public final class SubscriptionListAdapter extends ArrayAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Shared with the ArrayAdapter superclass as its backing list, so getView positions and the
     * section lookups index the same items.
     */
    public final List<SubscriptionLink> links;
    private final List<String> sectionTitles;
    private final Map<String, Integer> sectionPositions;
    private final List<ChannelListener> channelListeners;
    /**
     * Maps an accountIdentifier to the account text used for headers, switch content descriptions
     * and accessibility strings; an identifier with no entry gives null text.
     */
    private final SimpleArrayMap<String, String> descriptions;
    final NotificationStore store;

    @Override
    public Object getItem(int position) {
        return getSubscription(position);
    }

    public SubscriptionListAdapter(Context context, NotificationStore store,
                                   List<SubscriptionLink> links, SimpleArrayMap<String, String> descriptions) {
        super(context, 0, links);
        this.store = store;
        this.links = links;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionTitles = new ArrayList<>();
        sectionPositions = new HashMap<>();
        channelListeners = new ArrayList<>();
        this.descriptions = descriptions;

        // Sections are numbered in order of first appearance: for identifiers A, A, B, A the
        // titles become [A, B], A maps to 0 and B to 1, and the last A row shares section 0.
        // Matching here uses equals, so identifiers differing only in case form separate sections.
        // The index is built only here, so links added to the list later have no section.
        int currentSectionIndex = 0;
        for (SubscriptionLink link : links) {
            if (!sectionTitles.contains(link.accountIdentifier)) {
                sectionTitles.add(link.accountIdentifier);
                sectionPositions.put(link.accountIdentifier, currentSectionIndex);
                currentSectionIndex++;
            }
        }
    }

    private SubscriptionLink getSubscription(int position) {
        return links.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isPushOn;
        boolean isConditionSubscribed;
        String holderLabel;
        TextView eventTypeText;
        ChannelListener listener;
        Switch channel_switch;
        TextView t;
        String accountId;
        String accountName;
        LinearLayout changeCondition;
        int resourceId;
        TextView conditionLabel;
        TextView conditionTarget;

        // A recycled cell keeps whatever the previous link set on it, so each branch below resets
        // the visibility, text and listeners that another kind of row might have left behind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_notification_list_cell, null);
        }

        SubscriptionLink link = getSubscription(position);

        if (!link.subscriptionCondition.isConditional()) {
            // for non-conditional events
            isPushOn = link.isPushOn;
            isConditionSubscribed = link.subscriptionCondition.isSubscribed();
            holderLabel = NotificationUtils.getEventLabel(link.eventType, context);

            eventTypeText = (TextView) convertView.findViewById(R.id.event_type_text);
            eventTypeText.setText(NotificationUtils.getEventName(link.eventType, context));

            // The listener is cached per link, but its position is refreshed on every bind because
            // the same link can land on a different row.
            listener = getChannelListener(link);
            listener.position = position;
            channel_switch = (Switch) convertView.findViewById(R.id.channel_switch);
            // Clearing the listener first matters on a recycled cell: otherwise setChecked would
            // call the previous link's listener and write this row's value into that other link.
            // The listener is reattached after the state is set.
            channel_switch.setOnCheckedChangeListener(null);
            channel_switch.setChecked(isPushOn);
            channel_switch.setOnCheckedChangeListener(listener);

            // Non-conditional rows never use the condition target, so its click listener, text and
            // visibility are cleared in case a recycled conditional row set them.
            t = (TextView) convertView.findViewById(R.id.condition_target);
            t.setOnClickListener(null);
            t.setText("");
            t.setVisibility(View.GONE);

            accountId = link.accountIdentifier;
            accountName = descriptions.get(accountId);
            channel_switch.setContentDescription(accountName);
            changeCondition = (LinearLayout) convertView.findViewById(R.id.condition_layout);

            // Push off gives a collapsed row with the switch-off text. Push on with the condition
            // already subscribed gives a collapsed row with the switch-on text. Only push on with
            // an unsubscribed condition falls through to show the condition. The switch was just
            // set from isPushOn, so isChecked mirrors it.
            if (!isPushOn || isConditionSubscribed) {
                if (channel_switch.isChecked()) {
                    resourceId = R.string.notifications_accessibility_switch_on;
                } else {
                    resourceId = R.string.notifications_accessibility_switch_off;
                }

                changeCondition.setVisibility(View.GONE);
                convertView.setContentDescription(AppUtils.getString2(resourceId,
                                                                        accountName,
                                                                        eventTypeText.getText())
                                                                    );
                return convertView;
            }

            if (channel_switch.isChecked()) {
                resourceId = R.string.notifications_accessibility_visible_switch_on;
            } else {
                resourceId = R.string.notifications_accessibility_visible_switch_off;
            }

            conditionLabel = (TextView) convertView.findViewById(R.id.condition_label);

            // When an event label exists, it is prefixed to the condition text with one space;
            // otherwise the condition text stands alone. Both paths make the label visible,
            // undoing a GONE left by a recycled conditional row.
            if (!TextUtils.isEmpty(holderLabel)) {
                conditionLabel.setVisibility(View.VISIBLE);
                conditionLabel.setText(holderLabel + " " + link.subscriptionCondition.getDisplayText());
            } else {
                conditionLabel.setText(link.subscriptionCondition.getDisplayText());
                conditionLabel.setVisibility(View.VISIBLE);
            }

            convertView.setContentDescription(AppUtils.getString2(resourceId,
                                                                    accountName,
                                                                    eventTypeText.getText(),
                                                                    conditionLabel.getText())
                                             );
            changeCondition.setVisibility(View.VISIBLE);
        } else {
            // for conditional events
            isPushOn = link.isPushOn;
            isConditionSubscribed = link.subscriptionCondition.isSubscribed();
            holderLabel = NotificationUtils.getEventLabel(link.eventType, context);

            eventTypeText = (TextView) convertView.findViewById(R.id.event_type_text);
            eventTypeText.setText(NotificationUtils.getEventName(link.eventType, context));

            listener = getChannelListener(link);
            listener.position = position;
            channel_switch = (Switch) convertView.findViewById(R.id.channel_switch);
            channel_switch.setOnCheckedChangeListener(null);
            channel_switch.setChecked(isPushOn);
            channel_switch.setOnCheckedChangeListener(listener);

            // In conditional rows the target holds the condition text and is the tappable part.
            // Its old listener is dropped first so a recycled row cannot post an event for another
            // link.
            conditionTarget = (TextView) convertView.findViewById(R.id.condition_target);
            conditionTarget.setOnClickListener(null);

            accountId = link.accountIdentifier;
            accountName = descriptions.get(accountId);
            channel_switch.setContentDescription(accountName);
            changeCondition = (LinearLayout) convertView.findViewById(R.id.condition_layout);

            if (!isPushOn || isConditionSubscribed) {
                if (channel_switch.isChecked()) {
                    resourceId = R.string.notifications_accessibility_switch_on;
                } else {
                    resourceId = R.string.notifications_accessibility_switch_off;
                }

                conditionTarget.setEnabled(false);
                conditionTarget.setVisibility(View.GONE);
                conditionTarget.setText("");
                changeCondition.setVisibility(View.GONE);

                convertView.setContentDescription(AppUtils.getString2(resourceId,
                                                                        accountName,
                                                                        eventTypeText.getText())
                                                                    );
                return convertView;
            }

            if (channel_switch.isChecked()) {
                resourceId = R.string.notifications_accessibility_edit_switch_on;
            } else {
                resourceId = R.string.notifications_accessibility_edit_switch_off;
            }

            conditionLabel = (TextView) convertView.findViewById(R.id.condition_label);

            // Here the label holds only the event label and is hidden when that label is empty,
            // because the condition text goes into the target instead.
            if (!TextUtils.isEmpty(holderLabel)) {
                conditionLabel.setVisibility(View.VISIBLE);
                conditionLabel.setText(holderLabel);
            } else {
                conditionLabel.setText("");
                conditionLabel.setVisibility(View.GONE);
            }

            conditionTarget.setText(link.subscriptionCondition.getDisplayText());
            conditionTarget.setOnClickListener(listener);
            conditionTarget.setVisibility(View.VISIBLE);
            conditionTarget.setEnabled(true);
            changeCondition.setVisibility(View.VISIBLE);

                convertView.setContentDescription(AppUtils.getString2(resourceId,
                                                                        accountName,
                                                                        eventTypeText.getText(),
                                                                        conditionLabel.getText(),
                                                                        conditionTarget.getText()));
                // The target gets its own description from the edit resource, so accessibility
                // focus on it announces the editable condition separately from the row.
                conditionTarget.setContentDescription(AppUtils.getString2(R.string.notifications_accessibility_edit,
                                                                            accountName,
                                                                            eventTypeText.getText(),
                                                                            conditionLabel.getText(),
                                                                            conditionTarget.getText()));
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray(new String[sectionTitles.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        // The section is clamped to the valid range: with two sections, 5 becomes 1 and -3 becomes
        // 0. The first link whose identifier matches that title, ignoring case, gives the
        // position. With no links the loop never runs and 0 is returned.
        if (section >= sectionTitles.size()) {
            section = sectionTitles.size() - 1;
        } else if (section < 0) {
            section = 0;
        }

        for (int i = 0; i < links.size(); i++) {
            SubscriptionLink link = links.get(i);
            if (sectionTitles.get(section).equalsIgnoreCase(link.accountIdentifier)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The position is clamped the same way, and an identifier that is missing from the titles
        // makes indexOf return -1.
        if (position >= links.size()) {
            position = links.size() - 1;
        } else if (position < 0) {
            position = 0;
        }

        SubscriptionLink link = getSubscription(position);
        return sectionTitles.indexOf(link.accountIdentifier);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SubscriptionLink link = getSubscription(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_notification_list_header, null);
        }
        TextView headersView = (TextView) convertView.findViewById(R.id.account_name_header);
        String accountId = link.accountIdentifier;
        String accountName = descriptions.get(accountId);
        headersView.setText(accountName);
        headersView.setContentDescription(accountName);
        AppUtils.setBackground(headersView, context.getResources().getDrawable(R.drawable.section_header_gradient_background));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        SubscriptionLink link = getSubscription(position);
        // All rows of one account share their section number as the header id, which is how the
        // sticky list groups them under one header. The identifier must be one the constructor
        // indexed, because the stored Integer is unboxed.
        return sectionPositions.get(link.accountIdentifier);
    }

    /**
     * {@link ChannelListener} is registered as a listener to the channel on/off switch
     * and the condition target (one instance per subscription link).
     */
    private final class ChannelListener implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {

        private SubscriptionListAdapter adapter;
        SubscriptionLink link;
        int position;
        private boolean initialized;

        public ChannelListener(SubscriptionListAdapter adapter,
                               SubscriptionLink link) {
            this.adapter = adapter;
            this.link = link;
            initialized = false;
        }

        @Override
        public void onCheckedChanged(CompoundButton b, boolean isChecked) {
            // The listener acts only when the new value differs from the link's stored value, so a
            // repeated or echoed event does not save again. notifyDataSetChanged then rebinds the
            // rows, so the condition area appears or collapses to match the new state.
            if (link != null && link.isPushOn != isChecked) {
                link.isPushOn = isChecked;
                adapter.store.saveSubscription(link);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View v) {
            if (link != null) {
                link.subscriptionCondition.getDisplayText();

                AppUtils.vibrateOnError();

                SubscriptionLinkEvent event = new SubscriptionLinkEvent(link);
                AppUtils.getCacheInstance().post(event);
            }
        }
    }

    /**
     * Searches the cache linearly with SubscriptionLink.equals, and the first match wins. A link
     * with no listener gets a new one that stays cached, so the cache grows by one for each
     * distinct link that is bound.
     */
    private ChannelListener getChannelListener(SubscriptionLink link) {
        ChannelListener result = null;
        Iterator<ChannelListener> i = channelListeners.iterator();
        while (result == null && i.hasNext()) {
            result = i.next();
            if (!result.link.equals(link)) {
                result = null;
            }
        }
        if (result == null) {
            result = new ChannelListener(this, link);
            channelListeners.add(result);
        }
        return result;
    }
}
