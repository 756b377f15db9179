/*
 * Builds the request objects the notification features need, and creates, edits and reads back
 * subscription data and alert defaults. Each request builder formats a string resource with the
 * user name (and usually the provider) into an instance URL. It hands that URL to SsoHeaders for
 * the final request URL and headers, then wraps both with the caller's listener in a typed request
 * object. The subscription helpers build event-condition entries from a SubscriptionCondition and
 * SENDMSG actions keyed by CONTACTID, PROTOCOL and PRIMARYACCT. The same entries are later turned
 * back into conditions and links, and the alert helpers filter configured event types by an
 * account-feature bitmask.
 */
package com.banking.notifications;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.banking.R;
import com.banking.config.ConfigProvider;
import com.banking.exceptions.RequestException;
import com.banking.model.JSON.userConfiguration.AlertsConfiguration;
import com.banking.model.datacontainer.common.Account;
import com.banking.notifications.destinations.NotificationChannel2;
import com.banking.notifications.destinations.requests.CreateDestinationRequest;
import com.banking.notifications.destinations.requests.GetDestinationsRequest;
import com.banking.notifications.destinations.requests.UpdateDestinationRequest;
import com.banking.notifications.exceptions.AlertsConfigurationException;
import com.banking.notifications.exceptions.SubscriptionException;
import com.banking.notifications.listeners.RequestListener;
import com.banking.notifications.mais.Entry;
import com.banking.notifications.mais.EventTypeEnum;
import com.banking.notifications.mais.Subscription;
import com.banking.notifications.mais.SubscriptionAction;
import com.banking.notifications.mais.SubscriptionErrorEnum;
import com.banking.notifications.mais.requests.SubscribeRequest;
import com.banking.notifications.mais.requests.GetEventTypesRequest;
import com.banking.notifications.mais.requests.GetMessageHistoryRequest;
import com.banking.notifications.mais.requests.GetSubscriptionsRequest;
import com.banking.notifications.mais.requests.UpdateSubscriptionRequest;
import com.banking.utils.AppUtils;
import com.banking.utils.SsoHeaders;
import com.banking.utils.AgentTypes;
import com.intuit.security.SecurityCheckException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Final and made only of static members plus one static nested class, so it keeps no per-instance
 * state.
 */
public final class NotificationUtils {

    public static String ACCOUNTS_CHANNEL_ID = "cma_accounts_notification_channel_id";

    /**
     * Builds the destinations request from the user name and provider; it only returns the request
     * object, and errors raised by SsoHeaders while building headers or the URL reach the caller.
     */
    static GetDestinationsRequest fetchDestinations(String userName, String provider, RequestListener listener) throws SecurityCheckException,
            UnknownHostException, RequestException {
        String instanceUrl = AppUtils.getString2(R.string.get_notification_destinations, userName, provider);

        // The second argument to getRequestHeaders varies by builder: 2 for the destination,
        // subscription, event-type and history builders, 1 for addDestination and addSubscription,
        // and 4 for updateDestination and addOptionalSubscription.
        Map<String, String> requestHeader = SsoHeaders.getRequestHeaders(instanceUrl, 2);
        String xml = SsoHeaders.getRequestUrl(instanceUrl);

        return new GetDestinationsRequest(xml, requestHeader, listener);
    }

    /**
     * Same pattern as fetchDestinations, using the subscriptions resource string.
     */
    static GetSubscriptionsRequest fetchSubscriptions(String userName, String provider, RequestListener listener) throws SecurityCheckException,
            UnknownHostException, RequestException {
        String instanceUrl = AppUtils.getString2(R.string.get_notification_subscriptions, userName, provider);

        String xml = SsoHeaders.getRequestUrl(instanceUrl);
        Map<String, String> requestHeader = SsoHeaders.getRequestHeaders(instanceUrl, 2);

        return new GetSubscriptionsRequest(xml, requestHeader, listener);
    }

    /**
     * Unlike the other builders this one formats the resource with the user name only, with no
     * provider.
     */
    static GetEventTypesRequest fetchEventTypes(String userName, RequestListener listener) throws SecurityCheckException,
            UnknownHostException, RequestException {
        String instanceUrl = AppUtils.getString2(R.string.get_notification_event_types, userName);

        String xml = SsoHeaders.getRequestUrl(instanceUrl);
        Map<String, String> requestHeader = SsoHeaders.getRequestHeaders(instanceUrl, 2);

        return new GetEventTypesRequest(xml, requestHeader, listener);
    }

    /**
     * Builds a history request starting from startCursor; the forward flag is not used in the URL
     * and is passed straight to GetMessageHistoryRequest.
     */
    public static GetMessageHistoryRequest fetchMessageHistory(String userName, String provider, String startCursor, boolean forward, RequestListener listener) throws SecurityCheckException,
            UnknownHostException, RequestException {
        AppUtils.vibrateOnError();
        String encodedCursor = "";
        try {
            // startCursor must be non-null, since URLEncoder.encode throws NullPointerException on
            // null. Encoding lets the cursor sit inside the formatted URL, so for example "a b/c"
            // becomes "a+b%2Fc".
            encodedCursor = URLEncoder.encode(startCursor, "UTF8");
        } catch (UnsupportedEncodingException e) {
            // fall back to an empty cursor
        }

        // If the charset was rejected, the empty encodedCursor is formatted in its place.
        String instanceUrl = AppUtils.getString2(R.string.get_notification_message_history, userName, provider, encodedCursor);
        final String xml = SsoHeaders.getRequestUrl(instanceUrl);
        Map<String, String> requestHeader = SsoHeaders.getRequestHeaders(instanceUrl, 2);

        return new GetMessageHistoryRequest(xml, requestHeader, listener, forward);
    }

    /**
     * Builds a destination-creation request. The device id and details are derived from the
     * channel type here rather than supplied by the caller, and the address and type are passed
     * through unchanged.
     */
    static CreateDestinationRequest addDestination(String userName, String provider, RequestListener listener, NotificationChannel2.ChannelType type, String address) throws SecurityCheckException,
            UnknownHostException, RequestException {

        String instanceUrl = AppUtils.getString2(R.string.add_notification_destination, userName, provider);

        Map<String, String> requestHeader = SsoHeaders.getRequestHeaders(instanceUrl, 1);
        String xml = SsoHeaders.getRequestUrl(instanceUrl);

        // For PUSH both values are filled in. For EMAIL the id is a fresh random UUID and the
        // details are null, and for any other type the id is "" and the details are null.
        String deviceDetails = buildDeviceDetails(type);
        String deviceId = NotificationUtils.getDeviceId(type);

        return new CreateDestinationRequest(xml, requestHeader, listener, deviceId,
                deviceDetails, address, type, AppUtils.resolveStringId(R.string.ns_platform_string));
    }

    /**
     * Sends the whole channel object to the request, so the caller decides which of its fields
     * have changed.
     */
    static UpdateDestinationRequest updateDestination(String userName, String provider, RequestListener listener, NotificationChannel2 channel) throws SecurityCheckException,
            UnknownHostException, RequestException {

        String instanceUrl = AppUtils.getString2(R.string.update_notification_destination, userName, provider);

        Map<String, String> requestHeader = SsoHeaders.getRequestHeaders(instanceUrl, 4);
        String xml = SsoHeaders.getRequestUrl(instanceUrl);

        return new UpdateDestinationRequest(xml, requestHeader, listener, channel);
    }

    /**
     * Wraps the subscription in a SubscribeRequest; the subscription is not checked for null here.
     */
    static SubscribeRequest addSubscription(String userName, String provider, RequestListener listener, Subscription subscription) throws SecurityCheckException,
            UnknownHostException, RequestException {

        String instanceUrl = AppUtils.getString2(R.string.add_notification_subscription, userName, provider);

        String xml = SsoHeaders.getRequestUrl(instanceUrl);
        Map<String, String> requestHeader = SsoHeaders.getRequestHeaders(instanceUrl, 1);

        return new SubscribeRequest(xml, requestHeader, listener, subscription);
    }

    /**
     * Uses the same add_notification_subscription resource as addSubscription, but wraps it in an
     * UpdateSubscriptionRequest with header argument 4. It returns null when subscription is null,
     * so callers must check the result before sending.
     */
    static UpdateSubscriptionRequest addOptionalSubscription(String userName, String provider, RequestListener listener, Subscription subscription) throws SecurityCheckException,
            UnknownHostException, RequestException {

        UpdateSubscriptionRequest request = null;
        if (subscription != null) {
            String instanceUrl = AppUtils.getString2(R.string.add_notification_subscription, userName, provider);

            String xml = SsoHeaders.getRequestUrl(instanceUrl);
            Map<String, String> requestHeader = SsoHeaders.getRequestHeaders(instanceUrl, 4);

            request = new UpdateSubscriptionRequest(xml, requestHeader, listener, subscription);
        }
        return request;
    }


    /**
     * Returns null for every type except PUSH. For PUSH it first tries the shared mobile
     * user-agent string and falls back to a string assembled from Build fields.
     */
    private static String buildDeviceDetails(NotificationChannel2.ChannelType type) {
        String deviceDetails = null;
        if (NotificationChannel2.ChannelType.PUSH.equals(type)) {
            try {
                // The catch below takes any Exception from buildUserAgent, so a failure there
                // never reaches the caller; the manual string is used instead.
                deviceDetails = AppUtils.buildUserAgent(AgentTypes.AgentType.MOBILE);
            } catch (final Exception e) {
                // Use manual values
                final StringBuilder deviceBuilder = new StringBuilder();
                deviceBuilder.append(Build.PRODUCT);
                // HARDWARE is appended only when SDK_INT is above 8. The fallback therefore reads
                // "PRODUCT; HARDWARE; MODEL; details" on newer devices and "PRODUCT; MODEL;
                // details" otherwise.
                if (Build.VERSION.SDK_INT > 8) {
                    deviceBuilder.append("; ").append(Build.HARDWARE);
                }
                deviceBuilder.append("; ").append(Build.MODEL);
                deviceBuilder.append("; ").append(AppUtils.getString2(R.string.PhoneDetails, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
                deviceDetails = deviceBuilder.toString();
            }
        }
        return deviceDetails;
    }

    /**
     * Produces a stable id for PUSH, a new random id on every EMAIL call, and "" for every other
     * type.
     */
    public static String getDeviceId(NotificationChannel2.ChannelType type) {
        String deviceId = "";
        if (NotificationChannel2.ChannelType.PUSH.equals(type)) {
            // Build an id that represents this device from the brand, model
            // and serial number if possible
            String firstId = Build.BRAND;
            // A brand that is empty or the literal "unknown" is replaced by the manufacturer; the
            // serial gets the same treatment below and falls back to the fingerprint.
            if (TextUtils.isEmpty(firstId) || "unknown".equals(firstId)) {
                firstId = Build.MANUFACTURER;
            }
            String secondId = Build.SERIAL;
            if (TextUtils.isEmpty(secondId) || "unknown".equals(secondId)) {
                secondId = Build.FINGERPRINT;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(firstId);
            sb.append(' ');
            sb.append(Build.MODEL);
            sb.append(' ');

            // Limit the readable prefix to 56 characters
            String d = sb.toString();
            // The readable prefix is capped at 56 characters. hashToHex yields 1 to 8 hex digits,
            // so a PUSH id is at most 64 characters. Brand "BRANDX" and model "M1" give the prefix
            // "BRANDX M1 ", 10 characters, which is kept whole and followed by the hash. A prefix
            // longer than 56 also loses its trailing space, so the hash then joins the model text
            // directly.
            if (56 < d.length()) {
                d = d.substring(0, 56);
            }
            sb = new StringBuilder(d);
            sb.append(hashToHex(secondId));

            deviceId = sb.toString();
        } else if (NotificationChannel2.ChannelType.EMAIL.equals(type)) {
            // Each EMAIL call returns a different UUID, so the id cannot be recomputed later from
            // the device.
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    /**
     * Reduce a String to a hash then output it as a hex string.
     */
    private static String hashToHex(String input) {
        // input must be non-null: the fallback branch also calls input.hashCode(), so a
        // NullPointerException would escape from the catch.
        String id = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently
            // under another default charset.
            byte[] bytes = input.getBytes();
            md.update(bytes);
            // The 16 digest bytes are decoded into a String, and only that String's 32-bit
            // hashCode is kept, so the id carries 32 bits, not the full digest.
            String diggedId = new String(md.digest());
            // toHexString treats the int as unsigned, so a negative hash still gives exactly 8
            // digits and never a minus sign; small positive values give fewer digits.
            id = Integer.toHexString(diggedId.hashCode());
        } catch (final Throwable e1) {
            // Any Throwable from the digest path falls back to hashing the input String directly,
            // so the result is still a 1 to 8 digit hex string.
            id = Integer.toHexString(input.hashCode());
        }

        return id;
    }

    /**
     * Validates the required inputs in order (event, account, condition) and throws a
     * SubscriptionException whose error enum names the first one missing. oid and description are
     * passed through without checks.
     */
    public static Subscription createSubscription(String oid, String description, EventTypeEnum event, String account, SubscriptionCondition condition,
                                                  NotificationChannel2 channel, boolean primary) throws SubscriptionException {
        if (event == null) {
            throw new SubscriptionException(SubscriptionErrorEnum.SUBSCRIPTION_TYPE_MISSING, "Missing subscription event type.");
        }
        if (account == null) {
            throw new SubscriptionException(SubscriptionErrorEnum.ACCOUNT_MISSING, "Missing account Id");
        }

        if (condition == null) {
            throw new SubscriptionException(SubscriptionErrorEnum.INVALID_SUBSCRIPTION_CONDITION, "Missing subscription condition");
        }

        // The condition decides which key/value entries describe the event for this account; the
        // account id is handed to it rather than stored separately.
        List<Entry> eventConditions = condition.buildEntries(account);

        List<SubscriptionAction> subscriptionActions = new ArrayList<SubscriptionAction>();
        // With no channel the subscription is built with an empty action list;
        // addChannelToSubscription can add one later.
        if (channel != null) {
            SubscriptionAction subscriptionAction = createSubscriptionAction(channel.type, channel.id, primary);
            subscriptionActions.add(subscriptionAction);
        }

        // The event type is stored by its enum name, for example LOWBAL becomes "LOWBAL".
        return new Subscription(oid, description, event.name(), eventConditions, subscriptionActions);
    }

    /**
     * Returns a new Subscription with the channel added, or null when either argument is null or
     * the subscription already has this protocol and id. Callers can therefore read null as
     * "nothing to change".
     */
    public static Subscription addChannelToSubscription(Subscription subscription, NotificationChannel2 channel, boolean primary) {
        Subscription toReturn = null;

        if (subscription != null && channel != null) {
            NotificationChannel2.ChannelType protocol = channel.type;

            if (!subscription.hasChannel(protocol, channel.id)) {
                toReturn = new Subscription(subscription);

                List<SubscriptionAction> subscriptionActions = toReturn.getSubscriptionActions();

                // Look for an existing action with the same protocol
                SubscriptionAction existingAction = null;
                // Only the first action with the same protocol is reused. The loop stops as soon
                // as existingAction stays non-null, because a non-matching action is reset to null
                // to keep the loop going.
                Iterator<SubscriptionAction> iter = subscriptionActions.iterator();
                while (existingAction == null && iter.hasNext()) {
                    existingAction = iter.next();

                    if (!existingAction.isProtocol(protocol)) {
                        existingAction = null;
                    }
                }

                if (existingAction != null) {
                    // When the protocol already has an action, the channel id is added to it as
                    // another destination and the primary argument is not applied.
                    existingAction.addDestination(channel.id);
                } else {
                    subscriptionActions.add(createSubscriptionAction(protocol, channel.id, primary));
                }

            }
        }
        return toReturn;
    }

    /**
     * Reads PRIMARYACCT from the first action only. A missing attribute or any value other than a
     * case-insensitive "true" gives false, as does a null subscription or an empty action list.
     */
    public static boolean hasPrimaryAccount(Subscription subscription) {
        boolean primary = false;
        if (subscription != null) {
            List<SubscriptionAction> subscriptionActions = subscription.getSubscriptionActions();
            if (subscriptionActions.size() > 0) {
                SubscriptionAction subscriptionAction = subscriptionActions.get(0);
                if (subscriptionAction != null) {
                    primary = Boolean.parseBoolean(subscriptionAction.getAttribute("PRIMARYACCT"));
                }
            }
        }
        return primary;
    }

    /**
     * Each action is named SENDMSG and carries three entries in this order. For example, protocol
     * PUSH, contact "c1" and primary true give CONTACTID=c1, PROTOCOL=PUSH, PRIMARYACCT=true.
     */
    private static SubscriptionAction createSubscriptionAction(NotificationChannel2.ChannelType protocol, String contactId, boolean primaryAccount) {
        List<Entry> subscriptionEntries = new ArrayList<Entry>();
        subscriptionEntries.add(new Entry("CONTACTID", contactId));
        subscriptionEntries.add(new Entry("PROTOCOL", protocol.name()));
        subscriptionEntries.add(new Entry("PRIMARYACCT", Boolean.toString(primaryAccount)));
        SubscriptionAction subscriptionAction = new SubscriptionAction("SENDMSG", subscriptionEntries);
        return subscriptionAction;
    }

    /**
     * Returns true only when it replaced the subscription's conditions. It does nothing and
     * returns false for a null subscription, a null condition or an empty account.
     */
    public static boolean updateEventConditions(Subscription subscription, String account, SubscriptionCondition condition) {
        boolean changed = false;
        if (subscription != null && condition != null && !TextUtils.isEmpty(account)) {
            List<Entry> newConditions = condition.buildEntries(account);
            List<Entry> existingConditions = subscription.getEventConditions();
            // Replacement happens when there are no existing conditions or at least one new entry
            // is absent; containsAll depends on Entry equality. Existing {ACCOUNT=1, THRESHOLD=50,
            // X=y} against new {ACCOUNT=1, THRESHOLD=50} counts as unchanged, even though X stays.
            // When it does change, the whole list is swapped, not merged.
            if (existingConditions == null || !existingConditions.containsAll(newConditions)) {
                subscription.setEventConditions(newConditions);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Rebuilds a typed condition from stored entries. subscription must be non-null, and null
     * event conditions make the method return null.
     */
    public static SubscriptionCondition buildCondition(Subscription subscription) {
        SubscriptionCondition condition = null;
        List<Entry> eventConditions = subscription.getEventConditions();
        if (eventConditions != null) {
            Iterator<Entry> iter = eventConditions.iterator();
            // Scanning stops at the first THRESHOLD or FREQUENCY key (any case) whose event type
            // maps to a condition. For an unmapped event the default branch leaves condition null,
            // so the loop moves on to later entries.
            while (condition == null && iter.hasNext()) {
                Entry entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if ("THRESHOLD".equalsIgnoreCase(key) || "FREQUENCY".equalsIgnoreCase(key)) {
                    EventTypeEnum event = subscription.getEventType();

                    switch (event) {
                        case LOWBAL: {
                            condition = new ValueThreshold(value);
                            break;
                        }
                        case HIGHBAL: {
                            condition = new ValueThreshold(value);
                            break;
                        }
                        case PERBAL: {
                            // FrequencyType.valueOf needs the stored value to be an exact enum
                            // constant name, or it throws IllegalArgumentException; the same holds
                            // for the PRSNL branch.
                            condition = new SubscriptionFrequencyCondition(SubscriptionFrequencyCondition.FrequencyType.valueOf(value));
                            break;
                        }
                        case LRGWDRWL: {
                            condition = new ValueThreshold(value);
                            break;
                        }
                        case LRGDPST: {
                            condition = new ValueThreshold(value);
                            break;
                        }
                        case PAYDUE: {
                            condition = new PayDueThreshold(value);
                            break;
                        }
                        case PRSNL: {
                            condition = new SubscriptionFrequencyCondition(SubscriptionFrequencyCondition.FrequencyType.valueOf(value));
                            break;
                        }
                        case MATURE: {
                            condition = new MatureThreshold(value);
                            break;
                        }
                        default: {
                            condition = null;
                            break;
                        }
                    }
                }
            }
            // With no matching key or no mapped event type, a conditionless object is used so that
            // callers still get a non-null condition whenever entries exist.
            if (condition == null) {
                condition = new SubscriptionConditionless();
            }
            // Every stored entry is copied onto the condition, including the key already passed to
            // the constructor and the account. For example, LOWBAL with ACCOUNT=42 and
            // THRESHOLD=100.00 gives ValueThreshold("100.00") with both properties set.
            for (Entry entry : eventConditions) {
                condition.setProperty(entry.getKey(), entry.getValue());
            }
        }
        return condition;
    }

    /**
     * The configuration must be non-null here, because it is dereferenced without a check; the
     * result is simply its hasDefaults() value.
     */
    public static boolean hasAlertDefaults() {
        final AlertsConfiguration configuration = ConfigProvider.get(AlertsConfiguration.class);
        new StringBuilder(" Push Notification Defaults: ").append(Boolean.toString(configuration.hasDefaults()));
        AppUtils.vibrateOnError();
        return configuration.hasDefaults();
    }

    /**
     * Returns an empty list unless the configuration has defaults, a default event list exists and
     * customerType is exactly "DEPOSIT". The configuration itself must be non-null.
     */
    public static List<AlertEntry> getDefaultAlerts(String customerType, String accountType, int accountFeatures) {
        List<AlertEntry> alerts = new ArrayList<AlertEntry>();

        final AlertsConfiguration configuration = ConfigProvider.get(AlertsConfiguration.class);
        if (configuration.hasDefaults()) {
            List<String> defaultEventTypes = configuration.getDefaultEventTypes();
            if (defaultEventTypes != null && "DEPOSIT".equals(customerType)) {
                Map<String, List<String>> categoryMap = configuration.getAlertsByCategory();
                // Missing maps and lists are replaced by empty ones so that the lookups and
                // contains calls below need no null checks.
                if (categoryMap == null) {
                    categoryMap = new HashMap<String, List<String>>();
                }
                Map<String, List<String>> accountTypeMap = configuration.getAlertsByAccountType();
                if (accountTypeMap == null) {
                    accountTypeMap = new HashMap<String, List<String>>();
                }

                List<String> categoryEventTypes = categoryMap.get(customerType);
                if (categoryEventTypes == null) {
                    categoryEventTypes = new ArrayList<String>();
                }

                List<String> accountEventTypes = accountTypeMap.get(accountType);
                if (accountEventTypes == null) {
                    accountEventTypes = new ArrayList<String>();
                }

                // Candidates come from the configured default list in its order, so an event is
                // offered only if it is also listed for the category or the account type.
                for (String typeString : defaultEventTypes) {
                    EventTypeEnum type = EventTypeEnum.fromString(typeString);
                    int requiredFlags = type.getRequiredFlags();

                    boolean isAccountEvent = accountEventTypes.contains(typeString);

                    // An event listed for the customer category or the account type is taken
                    // only when the account carries every required flag. With requiredFlags 6
                    // (binary 110), features 7 give 6 & 7 = 6
                    // and pass, while features 3 give 6 & 3 = 2 and fail. A requiredFlags of 0
                    // always passes.
                    if (type.isSupported() && (categoryEventTypes.contains(typeString) || isAccountEvent) && (requiredFlags == (requiredFlags & accountFeatures))) {
                        SubscriptionCondition defaultCondition = createDefaultCondition(type);
                        // Event types with no default condition, such as SCHTRNSFR, CHECKCLR or
                        // PRSNL, are dropped even when they pass the filters.
                        if (defaultCondition != null) {
                            alerts.add(new AlertEntry(type, defaultCondition));
                        }
                    }
                }
            }
        }
        return alerts;
    }

    /**
     * Unlike getDefaultAlerts, this ignores hasDefaults and the customer type value. It throws
     * only when no configuration is available at all.
     */
    public static List<AlertEntry> getAlerts(final String customerType, String accountType, int accountFeatures) throws AlertsConfigurationException {
        List<AlertEntry> alerts = new ArrayList<AlertEntry>();
        final AlertsConfiguration configuration = ConfigProvider.get(AlertsConfiguration.class);
        if (configuration == null) {
            throw new AlertsConfigurationException("Missing alerts configurtation.");
        }

        List<String> selectedEvents = null;
        Map<String, List<String>> categoryMap = configuration.getAlertsByCategory();
        if (categoryMap == null) {
            categoryMap = new HashMap<String, List<String>>();
        }
        Map<String, List<String>> accountTypeMap = configuration.getAlertsByAccountType();
        if (accountTypeMap == null) {
            accountTypeMap = new HashMap<String, List<String>>();
        }

        // Identify default category events
        selectedEvents = categoryMap.get(customerType);
        // Category events come first, then account-type events are appended. An event listed under
        // both appears twice in the result, and removeAlert takes out only one copy per call.
        if (selectedEvents != null) {
            for (String typeString : selectedEvents) {
                EventTypeEnum type = EventTypeEnum.fromString(typeString);
                int requiredFlags = type.getRequiredFlags();

                // The required flags must all be set in accountFeatures. With requiredFlags 1 and
                // features 4, 1 & 4 = 0, which differs from 1, so the event is skipped.
                final boolean accountFilter = requiredFlags == (requiredFlags & accountFeatures);
                if (type.isSupported() && accountFilter) {
                    SubscriptionCondition defaultCondition = createDefaultCondition(type);
                    if (defaultCondition != null) {
                        alerts.add(new AlertEntry(type, defaultCondition));
                    }
                }
            }
        }

        selectedEvents = accountTypeMap.get(accountType);
        if (selectedEvents != null) {
            for (String typeString : selectedEvents) {
                EventTypeEnum type = EventTypeEnum.fromString(typeString);
                int requiredFlags = type.getRequiredFlags();

                final boolean accountFilter = requiredFlags == (requiredFlags & accountFeatures);
                if (type.isSupported() && accountFilter) {
                    SubscriptionCondition defaultCondition = createDefaultCondition(type);
                    if (defaultCondition != null) {
                        alerts.add(new AlertEntry(type, defaultCondition));
                    }
                }
            }
        }

        return alerts;
    }

    /**
     * Removes only the first entry whose event type matches and returns the same list object,
     * changed in place. type must be non-null, and a missing type leaves the list unchanged.
     */
    public static List<AlertEntry> removeAlert(List<AlertEntry> alerts, EventTypeEnum type) {
        Iterator<AlertEntry> alertIter = alerts.iterator();
        boolean remove = false;
        while (!remove && alertIter.hasNext()) {
            AlertEntry alert = alertIter.next();
            if (type.equals(alert.eventType)) {
                alertIter.remove();
                remove = true;
            }
        }
        return alerts;
    }

    /**
     * subscription and its event-condition list must be non-null, since both are iterated without
     * checks.
     */
    public static SubscriptionLink createSubscriptionLink(Subscription subscription, String serverAccountId) {
        String account = null;
        boolean primaryAccount = false;

        // Get the account id
        List<Entry> eventConditions = subscription.getEventConditions();
        Iterator<Entry> conditionIter = eventConditions.iterator();
        while (account == null && conditionIter.hasNext()) {
            Entry entry = conditionIter.next();
            String key = entry.getKey();
            // The first entry whose key is exactly "ACCOUNT" wins; the match is case-sensitive,
            // unlike the THRESHOLD check in buildCondition. With no such entry the account stays
            // null.
            if ("ACCOUNT".equals(key)) {
                account = entry.getValue();
            }
        }

        // Check whether any action carries the primary account attribute
        Iterator<SubscriptionAction> actionIter = subscription.getSubscriptionActions().iterator();
        // Unlike hasPrimaryAccount, every action is checked, and the loop stops at the first
        // primary one.
        while (!primaryAccount && actionIter.hasNext()) {
            SubscriptionAction action = actionIter.next();
            String primaryAccountStr = action.getAttribute("PRIMARYACCT");
            // An action counts as primary when its PRIMARYACCT value is "true".
            primaryAccount = Boolean.parseBoolean(primaryAccountStr);
        }

        SubscriptionLink link = new SubscriptionLink(subscription.getId(), subscription.getEventType(), buildCondition(subscription), account,
                primaryAccount);

        // isPushOn is only assigned when a server account id is given; otherwise it keeps whatever
        // SubscriptionLink starts it with.
        if (!TextUtils.isEmpty(serverAccountId)) {
            link.isPushOn = subscription.hasChannel(NotificationChannel2.ChannelType.PUSH, serverAccountId);
        }

        return link;
    }

    /**
     * Every event type gets a name, with unlisted types falling back to the generic event-name
     * string. A null context gives "" rather than an exception.
     */
    public static String getEventName(EventTypeEnum event, Context context) {
        int resourceId;
        switch (event) {
            case LOWBAL: {
                resourceId = R.string.notifications_lowbal_name;
                break;
            }
            case HIGHBAL: {
                resourceId = R.string.notifications_highbal_name;
                break;
            }
            case PERBAL: {
                resourceId = R.string.notifications_perbal_name;
                break;
            }
            case SCHTRNSFR: {
                resourceId = R.string.notifications_schtrnsfr_name;
                break;
            }
            case CHECKCLR: {
                resourceId = R.string.notifications_checkclr_name;
                break;
            }
            case PAYDUE: {
                resourceId = R.string.notifications_paydue_name;
                break;
            }
            case PAYOVERDUE: {
                resourceId = R.string.notifications_payoverdue_name;
                break;
            }
            case PRSNL: {
                resourceId = R.string.notifications_prsnl_name;
                break;
            }
            case MATURE: {
                resourceId = R.string.notifications_mature_name;
                break;
            }
            case LRGWDRWL: {
                resourceId = R.string.notifications_lrgwdrl_name;
                break;
            }
            case LRGDPST: {
                resourceId = R.string.notifications_lrgdpst_name;
                break;
            }
            default: {
                resourceId = R.string.notifications_event_name;
                break;
            }
        }
        return null != context ? context.getString(resourceId) : "";
    }

    /**
     * Only seven event types have a label. Every other type, and any call with a null context,
     * returns "". The value -1 marks "no label" and is kept out of the resource lookup by the
     * check at the end.
     */
    public static String getEventLabel(EventTypeEnum event, Context context) {
        int resourceId = -1;
        switch (event) {
            case LOWBAL: {
                resourceId = R.string.notifications_lowbal_label;
                break;
            }
            case HIGHBAL: {
                resourceId = R.string.notifications_highbal_label;
                break;
            }
            case PAYDUE: {
                resourceId = R.string.notifications_paydue_label;
                break;
            }
            case PRSNL: {
                resourceId = R.string.notifications_prsnl_label;
                break;
            }
            case MATURE: {
                resourceId = R.string.notifications_mature_label;
                break;
            }
            case LRGWDRWL: {
                resourceId = R.string.notifications_lrgwdrl_label;
                break;
            }
            case LRGDPST: {
                resourceId = R.string.notifications_lrgdpst_label;
                break;
            }
            default: {
                resourceId = -1;
            }
        }
        return resourceId >= 0 && null != context ? context.getResources().getString(resourceId) : "";
    }

    /**
     * Supplies the starting values for new alerts. HIGHBAL uses "500.00"; LOWBAL, LRGDPST and
     * LRGWDRWL use "100.00"; MATURE and PAYDUE use "5"; PAYOVERDUE has no condition value. Any
     * other type returns null, which the alert builders use to skip it.
     */
    private static SubscriptionCondition createDefaultCondition(EventTypeEnum event) {
        SubscriptionCondition condition = null;
        switch (event) {
            case HIGHBAL: {
                condition = new ValueThreshold("500.00");
                break;
            }
            case LOWBAL: {
                condition = new ValueThreshold("100.00");
                break;
            }
            case LRGDPST: {
                condition = new ValueThreshold("100.00");
                break;
            }
            case LRGWDRWL: {
                condition = new ValueThreshold("100.00");
                break;
            }
            case MATURE: {
                condition = new MatureThreshold("5");
                break;
            }
            case PAYDUE: {
                condition = new PayDueThreshold("5");
                break;
            }
            case PAYOVERDUE: {
                condition = new SubscriptionConditionless();
                break;
            }
            case PERBAL: {
                condition = new SubscriptionFrequencyCondition(SubscriptionFrequencyCondition.FrequencyType.WEEKLY);
                // PERBAL also needs a weekday, so the weekly condition is given Friday's code
                // under DAYOFWEEK.
                condition.setProperty("DAYOFWEEK", SubscriptionFrequencyCondition.Weekday.FRIDAY.code);
                break;
            }
            default: {
                break;
            }
        }
        return condition;
    }

	/**
	* Returns the maturity flag as 1 or 0.
	*
	* @param account whose maturity date is checked
	*
	* @return returns <b>Integer</b> Returns 1 or 0 as flag
	*/
    public static int getMaturityFlag(Account account) {
        // account must be non-null. A null or empty date gives 0, and any other string, even a
        // single space, gives 1.
        return !TextUtils.isEmpty(account.getMaturityDate()) ? 1 : 0;
    }

    /**
     * Pairs an event type with its starting condition. The references are final, but the condition
     * object can still be changed through setProperty. removeAlert matches entries by eventType
     * alone.
     */
    public static final class AlertEntry {
        public final EventTypeEnum eventType;
        public final SubscriptionCondition condition;

        public AlertEntry(EventTypeEnum eventType, SubscriptionCondition condition) {
            super();
            this.eventType = eventType;
            this.condition = condition;
        }
    }

}
