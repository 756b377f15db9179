/*
 * Shows a notification list that combines local cards for new-feature keys with alert messages
 * fetched from the server for the last seven days. On each resume, loadFeatureFlags turns the
 * comma-separated feature list in the user's preferences into static flags. showNotifications then
 * builds list rows from those flags and from the last messages received, and a message-history
 * request is queued through the shared NotificationController. The controller calls back
 * onMessagesReceived or onNotificationError. Both end in requestRefresh, which posts codes 102 and
 * 101 to the static MessageHandler to toggle the progress indicator and rebuild the list on the
 * handler's thread. Tapping a row marks its feature key as known and opens the matching screen.
 */
package com.banking.activities.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.banking.R;
import com.banking.activities.AccountDetailActivity;
import com.banking.activities.BillPayActivity;
import com.banking.activities.EyeprintSettingsActivity;
import com.banking.activities.FingerPrintSettingsActivity;
import com.banking.activities.MCWActivity;
import com.banking.activities.P2PActivity;
import com.banking.activities.PushNotificationActivity;
import com.banking.activities.QuickAccessActivity;
import com.banking.activities.QuickBalanceSettingsActivity;
import com.banking.activities.TransferActivity;
import com.banking.adapters.NotificationAdapter;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.controller.BaseFragment;
import com.banking.controller.IFSActivityController;
import com.banking.model.datacontainer.common.BaseMessage;
import com.banking.model.datacontainer.common.LinkedActivityNotification;
import com.banking.model.datacontainer.common.NewFeatureMessage;
import com.banking.model.datacontainer.common.NotificationMessage;
import com.banking.notifications.NotificationController;
import com.banking.notifications.NotificationListener;
import com.banking.notifications.NotificationSender;
import com.banking.notifications.NotificationUtils;
import com.banking.notifications.exceptions.NotificationException;
import com.banking.notifications.mais.EventTypeEnum;
import com.banking.notifications.mais.Message;
import com.banking.notifications.mais.requests.GetMessageHistoryRequest;
import com.banking.notifications.model.AccountViewModel;
import com.banking.notifications.request.ParseContext;
import com.banking.notifications.request.ResponseStatus;
import com.banking.credentials.AppContext;
import com.banking.utils.AgentTypes;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.DisplayUtils;
import com.banking.utils.FeatureFlags;
import com.banking.utils.MobileCashUtils;
import com.banking.utils.PrefsStore;
import com.banking.wearplugin.activities.AndroidWearSettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		NotificationListener {


	/**
	 * Starts true and is passed to fetchMessageHistory as its refresh argument. It is set to false
	 * only after a request has been handed to the sender, and it is kept across recreation through
	 * the "LOAD_DATA" bundle key, so a failed attempt sends true again on the next resume.
	 */
	private boolean	loadData = true;
	/**
	 * Read by MessageHandler on code 102: false shows the progress indicator, true hides it.
	 * onResume clears it before sending the request, and requestRefresh sets it when a result or
	 * error arrives.
	 */
	private boolean refreshPending = false;
	/**
	 * Taken from the inflater in onCreateView and used for every resource lookup and as the
	 * context passed to NotificationController.getInstance.
	 */
	private Context context;
	/**
	 * These static flags are shared by every instance. loadFeatureFlags resets all sixteen to
	 * false and then sets those named in the stored feature list; showNotifications adds one card
	 * for each flag that is true.
	 */
	private static boolean pushNotificationFeature=false;
	private static boolean wearFeature=false;
	private static boolean eyeprintFeature=false;
	private static boolean fingerprintFeature=false;
	private static boolean quickBalanceFeature=false;
	private static boolean quickBalanceWidgetFeature=false;
	private static boolean quickBalanceSortFeature=false;
	private static boolean mcwFeature=false;
	private static boolean mySettingsFeature=false;
	private static boolean transactionsSearchFeature=false;
	private static boolean billPayFeature=false;
	private static boolean billPayEditFeature = false;
	private static boolean editRecurringTransferFeature= false;
	private static boolean editPayeeFeature = false;
	private static boolean externalBrokerFeature = false;
	private static boolean accountDetailFeature = false;
	private final MobileCashUtils sessionHelper = new MobileCashUtils();
    /**
     * The exact list handed to the adapter, so the position in onItemClick indexes into it
     * directly.
     */
    protected List<BaseMessage> messages;
    protected ListView listNotificationList;
    /**
     * Server messages from the last onMessagesReceived, already converted to rows. Because this is
     * an instance field, a later showNotifications still shows them even when no new response has
     * arrived.
     */
    ArrayList<BaseMessage> pendingMessages = new ArrayList<BaseMessage>();
	/**
	 * Set in onResume, detached in onPause, and dropped in onNotificationError after
	 * NotificationController.reset so onPause does not detach it a second time.
	 */
	private NotificationController notificationController;
	/**
	 * Static, so one handler serves whichever fragment created it. onResume creates it only when
	 * null, and onPause nulls it so that callbacks arriving while paused only set refreshPending
	 * and post nothing.
	 */
	private static MessageHandler handler;

	/**
	 * Inflates the notification layout into rootView and restores loadData from a saved state; the
	 * list itself is filled later in onResume.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		context = inflater.getContext();
		rootView = inflater.inflate(R.layout.notification_center_layout, container, false);
		if(savedInstanceState != null) {
			loadData = savedInstanceState.getBoolean("LOAD_DATA");
		}

		return rootView;
	}

	/**
	 * Keeps loadData so a recreated fragment still asks for a refresh when no request was ever
	 * sent.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("LOAD_DATA", loadData);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Clears the handler and detaches the controller so no list rebuild or progress change is
	 * posted while paused, and hides any progress that is still showing.
	 */
	@Override
	public void onPause() {

		MessagesFragment.super.onPause();
		handler = null;

		if (this.notificationController != null) {
			this.notificationController.detach();
			this.notificationController = null;
		}

		this.showProgress(false);
	}

	@Override
	public void onResume() {

		super.onResume();
		// Flags must be loaded before showNotifications, because that method reads only the static
		// flags and never the preferences.
		loadFeatureFlags();
		// Builds the list at once from the feature cards and any earlier pendingMessages, so the
		// screen has content before the server answers.
		showNotifications();
		// The handler is created here without an explicit Looper, so it binds to the calling
		// thread's looper and all later rebuilds run on that thread.
		if (handler == null) {
			handler = new MessageHandler(this);
		}

		// Cleared before code 102 is posted, so the handler shows the progress indicator while the
		// request is outstanding.
		this.refreshPending = false;

		try {

			// The fragment registers itself as the NotificationListener, and the controller later
			// calls onMessagesReceived or onNotificationError on it.
			this.notificationController = NotificationController.getInstance(this.context, this);

			handler.sendEmptyMessage(102);

			if (this.notificationController != null) {

				// Local copies keep the values used by the request fixed even if the fields change
				// before it is sent.
				final boolean refresh = this.loadData;
				final NotificationController controller = this.notificationController;

				// A state of 0 is treated as ready; any other value aborts with NOT_READY and goes
				// straight to the outer catch, skipping the request and leaving loadData true.
				final boolean notReady = controller.getState() != 0;

				if (notReady) {
					AppUtils.vibrateOnError();
					throw new NotificationException(NotificationException.ErrorCode.NOT_READY, "Notification is not in a ready state.");
				}

				try {
					// The cutoff is the current time moved back seven days, passed as formatted
					// text to limit the history request.
					final org.joda.time.MutableDateTime end = new org.joda.time.MutableDateTime();
					end.addDays(-7);

					final GetMessageHistoryRequest msg = NotificationUtils.fetchMessageHistory(controller.requestContext, controller.subscriberId, end.toString("yyyy-MM-dd'T'HH:mm:ss-Z"), refresh, controller);

					boolean isValid = true;

					// When the controller already has a request in progress and this one is
					// flagged as not sendable, the active request is resumed instead and nothing
					// new is tracked or queued.
					if (controller.activeRequest != null && !msg.canSend) {
						isValid = false;
						controller.resumeActiveRequest();
					}

					if (isValid) {
						// Each sent request takes the next value of the shared counter, which
						// becomes the key in both trackedRequests and sender.tasks.
						msg.requestId = NotificationController.requestCounter.getAndIncrement();
						new StringBuilder("Sending: ").append(msg.toString());
						AppUtils.vibrateOnError();

						// trackedRequests is shared with other users of the controller, so the id
						// is added while holding its lock.
						synchronized (controller.trackedRequests) {
							controller.trackedRequests.add(msg.requestId);
							new StringBuilder("Add Tracking: ").append(controller.trackedRequests.size());
							AppUtils.vibrateOnError();
						}

						final NotificationSender sender = controller.sender;

						// SendTask is an inner class of NotificationSender, so it is created
						// through this sender instance.
						final NotificationSender.SendTask sendTask = sender.new SendTask(msg);

						// The task is registered under its id while holding the map's lock, before
						// it runs.
						synchronized (sender.tasks) {
							sender.tasks.put(msg.requestId, sendTask);
						}

						// GET_MESSAGES tells the task how to parse the response; the result comes
						// back through the listener callbacks.
						sendTask.execute(new ParseContext[] {ParseContext.GET_MESSAGES});
					}

				} catch (final Exception ex) {
					new StringBuilder().append(ex.getClass().getName()).append(' ').append(ex.getMessage());
					AppUtils.vibrateOnError();
					// Any failure while building or queuing the request is wrapped as
					// REQUEST_FAILED so it reaches the same error path as NOT_READY.
					throw new NotificationException(NotificationException.ErrorCode.REQUEST_FAILED, ex);
				}

				// Reached only after the request was queued or the active request resumed.
				this.loadData = false;

			} else {
				// With no controller, the refresh request hides the progress indicator and
				// rebuilds the list from what is already held.
				requestRefresh();
			}

		} catch (final NotificationException ex) {
            ex.getMessage();
			AppUtils.vibrateOnError();
			ParseContext errorKey = ParseContext.GET_MESSAGES;
			// A request id of -1 and GET_MESSAGES label the failure. onNotificationError itself
			// also calls requestRefresh, so on this path the rebuild and progress codes are posted
			// twice.
			onNotificationError(new AccountViewModel(-1, errorKey, null, ResponseStatus.UNKNOWN_ERROR, ex));
			requestRefresh();
		}
	}


	/**
	 * All flags are cleared first, so a key removed from the preference, or one now reported as
	 * known, disappears on the next resume. With no preferences name, every flag stays false.
	 */
	public static void loadFeatureFlags() {
		 pushNotificationFeature=false;
		eyeprintFeature=false;
		quickBalanceFeature=false;
		wearFeature=false;
		fingerprintFeature=false;
		quickBalanceWidgetFeature=false;
		mcwFeature=false;
		quickBalanceSortFeature=false;
		mySettingsFeature=false;
		transactionsSearchFeature=false;
		billPayFeature = false;
		billPayEditFeature = false;
		editRecurringTransferFeature = false;
		editPayeeFeature = false;
		externalBrokerFeature = false;
		accountDetailFeature = false;

		// Runs before the preference is read, so the value read next reflects whatever it changes.
		AppUtils.reconcileNewFeatures();
		final String email = AppContext.getPrefsName();

		if(!TextUtils.isEmpty(email)){

			final PrefsStore prefs = new PrefsStore(email);
			List<String> newFeatureList = null;
			// The value is split on commas with no trimming. For example,
			// "wear_feature,mcw_feature" yields the keys wear_feature and mcw_feature, while a key
			// with a leading space would match none of the checks below.
			String featureValue = prefs.getString("user_new_feature");
			if (featureValue != null) {
				newFeatureList = Arrays.asList(featureValue.split(","));
			}
			if (newFeatureList != null) {
				for (final String feature : newFeatureList) {
					if(feature.equals("push_notification_feature") && !AppUtils
							.isFeatureKnown(feature))
					{
						pushNotificationFeature= true;
					}
					if(feature.equals("eyeprint_feature") && !AppUtils
							.isFeatureKnown(feature)){
						eyeprintFeature = true;
					}
					if(feature.equals("quick_balance_feature") && !AppUtils
							.isFeatureKnown(feature))
					{
						quickBalanceFeature= true;
					}
					// The widget card also needs ContextUtils.isWidgetUnavailable to be false.
					if(feature.equals("quick_balance_widget_feature") && !AppUtils
							.isFeatureKnown(feature) && !ContextUtils.isWidgetUnavailable()){
						quickBalanceWidgetFeature= true;
					}
					if(feature.equals("quick_balance_sort_feature") && !AppUtils
							.isFeatureKnown(feature) )
					{
						quickBalanceSortFeature = true;
					}
					if (feature.equals("wear_feature") && !AppUtils
                            .isFeatureKnown(feature)){
						wearFeature = true;
					}
					if(feature.equals("fingerprint_feature") && !AppUtils
							.isFeatureKnown(feature))
					{
						fingerprintFeature= true;
					}
					// The mobile cash card also needs mobile cash to be enabled; the other keys
					// depend only on the known-feature check.
					if(feature.equals("mcw_feature") && AppUtils
							.isMobileCashEnabled() && !AppUtils.isFeatureKnown
							(feature)){
						mcwFeature = true;
					}
					if(feature.equals("my_settings_feature") && !AppUtils
							.isFeatureKnown(feature))
					{
						mySettingsFeature = true;
					}
					if(feature.equals("transactions_search_feature") && !AppUtils
							.isFeatureKnown(feature))
					{
						transactionsSearchFeature= true;
					}
					if(feature.equals("bill_pay_feature") && !AppUtils
							.isFeatureKnown(feature)){
						billPayFeature = true;
					}
					if(feature.equals("bill_pay_edit_payment_feature") && !AppUtils
							.isFeatureKnown(feature)){
						billPayEditFeature = true;
					}
					if (feature.equals("edit_recurring_transfer_feature") && !AppUtils
							.isFeatureKnown(feature))
						editRecurringTransferFeature = true;
					if (feature.equals("edit_payee_feature") && !AppUtils
							.isFeatureKnown(feature))
						editPayeeFeature = true;
					if(feature.equals("external_broker_feature") && !AppUtils
							.isFeatureKnown(feature)){
						externalBrokerFeature = true;
					}
					if(feature.equals("account_detail_feature") && !AppUtils
							.isFeatureKnown(feature)){
						accountDetailFeature = true;
					}
				}
			}
		}
	}


	/**
	 * Rebuilds the whole list from the static flags and pendingMessages, and is called from
	 * onResume and from MessageHandler code 101. Rows appear in a fixed order: feature cards, the
	 * pending mobile cash notice, the remaining feature cards, then either one no-messages row or
	 * the server messages.
	 */
	protected final void showNotifications() {
		listNotificationList = (ListView) findView(R.id.listNotificationList);
		ArrayList<BaseMessage> allMessages = new ArrayList<BaseMessage>();
		// The category text set on each card also acts as its identity, since onItemClick compares
		// categories against the same string resources to decide what to open.
		if(pushNotificationFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(context.getResources().getString(R.string.notification_center_pn_title));
			newFeatureMessage.setNotificationText(context.getResources().getString(R.string.notification_center_pn_text));
			allMessages.add(newFeatureMessage);
		}
		if(fingerprintFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(context.getResources().getString(R.string.finger_print_text));
			newFeatureMessage.setNotificationText(context.getResources().getString(R.string.notification_center_fingerprint_text));
			allMessages.add(newFeatureMessage);
		}
		if(eyeprintFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(context.getResources().getString(R.string.notification_center_eyeprint_title));
			newFeatureMessage.setNotificationText(context.getResources().getString(R.string.notification_center_eyeprint_text));
			allMessages.add(newFeatureMessage);
		}
		if(quickBalanceFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(context.getResources().getString(R.string.qb_text));
			newFeatureMessage.setNotificationText(context.getResources().getString(R.string.notification_center_quickbalance_text));
			allMessages.add(newFeatureMessage);
		}
		if(quickBalanceWidgetFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(context.getResources().getString(R.string.qb_widget_title));
			newFeatureMessage.setNotificationText(AppUtils.resolveStringId(R.string.notification_center_widget_text));
			allMessages.add(newFeatureMessage);
		}
		if(quickBalanceSortFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(context.getResources().getString(R.string.notification_center_quickbalance_sort_title));
			newFeatureMessage.setNotificationText(context.getResources().getString(R.string.notification_center_quickbalance_sort_text));
			allMessages.add(newFeatureMessage);
		}
		if(wearFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(context.getResources().getString(R.string.android_wear_text));
			newFeatureMessage.setNotificationText(context.getResources().getString(R.string.notification_center_wear_text));
			allMessages.add(newFeatureMessage);
		}
		if(mcwFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(context.getResources().getString(R.string.notification_center_mcw_title));
			newFeatureMessage.setNotificationText(context.getResources().getString(R.string.notification_center_mcw_text));
			allMessages.add(newFeatureMessage);
		}
		if(mySettingsFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(AppUtils.getMySettingsLabel());
			newFeatureMessage.setNotificationText(context.getResources().getString(R.string.my_settings_text));
			allMessages.add(newFeatureMessage);
		}
		if(transactionsSearchFeature){
			NewFeatureMessage newFeatureMessage = new NewFeatureMessage();
			newFeatureMessage.setNotificationCategory(context.getResources().getString(R.string.transactions_search_feature_title));
			newFeatureMessage.setNotificationText(context.getResources().getString(R.string.transactions_search_feature_text));
			allMessages.add(newFeatureMessage);
		}
		// Unlike the cards, this row depends only on live mobile cash state and not on a
		// preference flag. It is a linked notification, so a tap opens the screen from its own
		// intent.
		if(AppUtils.isMobileCashEnabled() && MobileCashUtils
				.hasPendingMcwTransaction()){
			LinkedActivityNotification mcwPendingTransactionNotification = new LinkedActivityNotification(MCWActivity.class, new Date().toString());
			mcwPendingTransactionNotification.setNotificationCategory(context.getResources().getString(R.string.notification_center_mcw_pending_title));
			mcwPendingTransactionNotification.setNotificationText(context.getResources().getString(R.string.notification_center_mcw_pending_text));
			allMessages.add(mcwPendingTransactionNotification);
		}
		// Bill pay cards need both the global bill pay flag and the user's feature flag.
		if(FeatureFlags.isBillPayEnabled() && billPayFeature){
			NewFeatureMessage billPayNotification = new NewFeatureMessage();
			billPayNotification.setNotificationCategory(context.getResources().getString(R.string.bill_pay_feature_title));
			billPayNotification.setNotificationText(context.getResources().getString(R.string.bill_pay_feature_text));
			allMessages.add(billPayNotification);
		}
		if(FeatureFlags.isBillPayEnabled() && billPayEditFeature){
			NewFeatureMessage editBillPayNotification = new NewFeatureMessage();
			editBillPayNotification.setNotificationCategory(context.getResources()
					.getString(R.string.bill_pay_edit_pay_feature_title));
			editBillPayNotification.setNotificationText(context.getResources()
					.getString(R.string.bill_pay_edit_pay_feature_text));
			allMessages.add(editBillPayNotification);
		}
		if(DisplayUtils.isEditRecurringTransferEnabled() && editRecurringTransferFeature){
			NewFeatureMessage editRTNotification = new NewFeatureMessage();
			editRTNotification.setNotificationCategory(context.getResources()
					.getString(R.string.edit_recurring_transfer_feature_title));
			editRTNotification.setNotificationText(context.getResources()
					.getString(R.string.edit_recurring_transfer_feature_text));
			allMessages.add(editRTNotification);
		}
		if(editPayeeFeature){
			NewFeatureMessage editP2PPayeeNotification = new NewFeatureMessage();
			editP2PPayeeNotification.setNotificationCategory(context.getResources()
					.getString(R.string.edit_payee_feature_title));
			editP2PPayeeNotification.setNotificationText(context.getResources()
					.getString(R.string.edit_payee_feature_text));
			allMessages.add(editP2PPayeeNotification);
		}
		if(externalBrokerFeature){
			NewFeatureMessage externalAccount = new NewFeatureMessage();
			externalAccount.setNotificationCategory(context.getResources()
					.getString(R.string.external_account_feature_title));
			externalAccount.setNotificationText(context.getResources()
					.getString(R.string.external_account_feature_text));
			allMessages.add(externalAccount);
		}
		if(accountDetailFeature){
			NewFeatureMessage externalAccount = new NewFeatureMessage();
			externalAccount.setNotificationCategory(context.getResources()
					.getString(R.string.account_detail_feature_title));
			externalAccount.setNotificationText(context.getResources()
					.getString(R.string.account_detail_feature_text));
			allMessages.add(externalAccount);
		}
		// An empty or null pendingMessages is replaced by a single NO_MESSAGES_NOTIFICATION row,
		// so the list always has at least one entry.
		if(pendingMessages == null || pendingMessages.isEmpty()) {
			BaseMessage noMessageNotification = new BaseMessage(AgentTypes.MessageType.NO_MESSAGES_NOTIFICATION);
			noMessageNotification.setNotificationText(AppUtils.resolveStringId(R.string.no_notification));
			allMessages.add(noMessageNotification);
		} else {
			allMessages.addAll(pendingMessages);
		}
		messages = allMessages;
		listNotificationList.setVisibility(View.VISIBLE);

		listNotificationList.setOnItemClickListener(this);
		listNotificationList.setAdapter(new NotificationAdapter(context, messages));
		listNotificationList.setContentDescription("\u00a0");
		// Showing the list resets the shared notification count and removes the system
		// notification with id 9999 when the service is available.
		IFSActivityController.resetNotificationCount();

		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(9999);
		}
	}

	/**
	 * Handles taps only on NEW_FEATURE and LINKED_ACTIVITY_NOTIFICATION rows; alert and
	 * no-messages rows do nothing. The size check ignores positions beyond the list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position < messages.size()){
			BaseMessage clickedMessage = messages.get(position);
			AgentTypes.MessageType type = clickedMessage.getMessageType();
			if(AgentTypes.MessageType.NEW_FEATURE == type){
				// Matching is by category text, so if two titles resolved to the same string, the
				// first matching branch below would win.
				if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.notification_center_pn_title))){
					// Each branch passes markFeatureKnown the same key that loadFeatureFlags
					// checks with isFeatureKnown, so a tapped card's flag is not set again on the
					// next resume while that key is reported as known.
					AppUtils.markFeatureKnown("push_notification_feature");
					startActivity(new Intent(hostActivity, PushNotificationActivity.class));
					Analytics.track(AnalyticsEvent.PUSH_NOTIFICATION_ENABLE_SUCCESS);
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.notification_center_eyeprint_title))) {
					AppUtils.markFeatureKnown("eyeprint_feature");
					startActivity(new Intent(hostActivity, EyeprintSettingsActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.qb_text))){
					AppUtils.markFeatureKnown("quick_balance_feature");
					startActivity(new Intent(hostActivity, QuickBalanceSettingsActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.qb_widget_title))){
					// The widget card, and the my-settings and search cards below, are only marked
					// known and open no screen.
					AppUtils.markFeatureKnown("quick_balance_widget_feature");
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.notification_center_quickbalance_sort_title))){
					AppUtils.markFeatureKnown("quick_balance_sort_feature");
					startActivity(new Intent(hostActivity, QuickAccessActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.android_wear_text))){
					AppUtils.markFeatureKnown("wear_feature");
					startActivity(new Intent(hostActivity, AndroidWearSettingsActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.finger_print_text))){
					AppUtils.markFeatureKnown("fingerprint_feature");
					startActivity(new Intent(hostActivity, FingerPrintSettingsActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.notification_center_mcw_title))){
					AppUtils.markFeatureKnown("mcw_feature");
					startActivity(new Intent(hostActivity, MCWActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(AppUtils.getMySettingsLabel())){
					AppUtils.markFeatureKnown("my_settings_feature");
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.transactions_search_feature_title))) {
					AppUtils.markFeatureKnown("transactions_search_feature");
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.bill_pay_feature_title))) {
					AppUtils.markFeatureKnown("bill_pay_feature");
					startActivity(new Intent(hostActivity, BillPayActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.bill_pay_edit_pay_feature_title))) {
					AppUtils.markFeatureKnown("bill_pay_edit_payment_feature");
					startActivity(new Intent(hostActivity, BillPayActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.edit_recurring_transfer_feature_title))) {
					AppUtils.markFeatureKnown("edit_recurring_transfer_feature");
					startActivity(new Intent(hostActivity, TransferActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.edit_payee_feature_title))) {
					AppUtils.markFeatureKnown("edit_payee_feature");
					startActivity(new Intent(hostActivity, P2PActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.external_account_feature_title))) {
					AppUtils.markFeatureKnown("external_broker_feature");
					startActivity(new Intent(hostActivity, AccountDetailActivity.class));
				} else if(clickedMessage.getNotificationCategory().equals(context.getResources().getString(R.string.account_detail_feature_title))) {
					AppUtils.markFeatureKnown("account_detail_feature");
					startActivity(new Intent(hostActivity, AccountDetailActivity.class));
				}

			} else if(AgentTypes.MessageType.LINKED_ACTIVITY_NOTIFICATION == type){
				// The cast is safe only because LINKED_ACTIVITY_NOTIFICATION rows are created as
				// LinkedActivityNotification, as in showNotifications. A null intent is ignored.
				LinkedActivityNotification linkedNotification = (LinkedActivityNotification)clickedMessage;
				Intent intent = linkedNotification.getIntent(this.hostActivity);
				if(intent != null){
					startActivity(intent);
				}
			}
		}

	}


	/**
	 * Shows the view model's message, or the backend-error string when that message is null, then
	 * posts the refresh codes so the progress indicator is hidden.
	 */
	@Override
	public final void onNotificationError(final AccountViewModel viewModel) {

		viewModel.toString();
		AppUtils.vibrateOnError();
		onErrorMessage(viewModel.message != null ? viewModel.message : AppUtils.resolveStringId(R.string.AlertMessage_BackendServerError), -1);
		requestRefresh();

		// NotificationController.reset is called only when this fragment still holds a controller;
		// dropping the reference first keeps onPause from detaching it afterwards.
		if (this.notificationController != null) {
			this.notificationController = null;
			NotificationController.reset();
		}
	}

	@Override
	public final void onMessagesReceived(final List<Message> messages) {

		final Iterator<Message> it = messages.iterator();

		if(pendingMessages!=null)
		{
			pendingMessages.clear();
		}
		while (it.hasNext()) {
			final Message msg = it.next();
			final boolean unread = msg.isUnread();

			try {

				final JSONObject messageBody = msg.getJsonValue();

				final String dateString =  msg.getSentDateTime();

				String notificationCategory = "";
				String textBody = "";

				// A missing "alertType" throws a JSONException and skips only this message; the
				// loop continues with the next one.
				final String eventType = messageBody.getString("alertType");
				// Any type that EventTypeEnum recognises is an alert. Alerts get text only when a
				// "data" object is present, and otherwise stay with empty category and text.
				final boolean isAlert = (EventTypeEnum.fromString(eventType) != EventTypeEnum.UNKNOWN) ? true
						: false;
				if (isAlert) {
					if (messageBody.has("data")) {
						// For a personal reminder, the event name is used as a format string and
						// the account nickname fills its placeholder. When there is no nickname, a
						// fixed alternate title is used.
						if (EventTypeEnum.fromString(eventType) == EventTypeEnum.PRSNL) {
							JSONObject data = messageBody.getJSONObject("data");

							if (data.has("accountNickName")) {
								notificationCategory = String
										.format(NotificationUtils.getEventName(
														EventTypeEnum.fromString(eventType), this.context),
												data.getString("accountNickName"));
							} else {
								notificationCategory = AppUtils.resolveStringId(
										R.string.notifications_prsnl_name_alt);
							}
						} else {
							notificationCategory = NotificationUtils.getEventName(EventTypeEnum.fromString(eventType),
									this.context);
						}
						textBody = buildMessageText(EventTypeEnum.fromString(eventType), messageBody);
					}
				} else {
					// Other messages take their title and body from "defaultText"; without it both
					// stay empty, but the row is still added.
					if (messageBody.has("defaultText")) {
						JSONObject defaultMessage = messageBody.getJSONObject("defaultText");
						notificationCategory = defaultMessage.getString("title");
						textBody = defaultMessage.getString("body");
					}
				}

				final NotificationMessage notification = new NotificationMessage(AgentTypes.MessageType.ALERT, dateString);
				notification.setNotificationCategory(notificationCategory);
				notification.setNotificationText(textBody);
				notification.setUnreadState(unread);
				pendingMessages.add(notification);
			} catch (final JSONException ex) {
				AppUtils.vibrateOnError();
			}
		}
		// Posting the refresh makes the handler hide the progress indicator and rebuild the list
		// with the new pendingMessages. When paused, it only sets the flag.
		requestRefresh();
	}

	/**
	 * Code 102 is posted before 101, so the progress indicator is hidden before the list is
	 * rebuilt. With a null handler, only refreshPending changes.
	 */
	private void requestRefresh() {
		this.refreshPending = true;
		if (handler != null) {
			handler.sendEmptyMessage(102);
			handler.sendEmptyMessage(101);
		}
	}


	/**
	 * Needs both the "data" and "defaultText" objects. If either is missing, the first
	 * getJSONObject throws and the result is an empty string, even when data alone would have been
	 * enough.
	 */
	private static String buildMessageText(final EventTypeEnum eventType,
			final JSONObject rootObject) {
		String message = "";
		try {
			final JSONObject data = rootObject.getJSONObject("data");
			final JSONObject defaultMessage = rootObject.getJSONObject("defaultText");
			String text = "";
			// In most cases, when any of the fields a template needs is missing, the "defaultText"
			// body is used instead; the large deposit and withdrawal cases and any unlisted type
			// have no such fallback.
			switch (eventType) {
			case PERBAL:
				if (data.has("accountNickName")
						&& data.has("displayAccountNumber")
						&& data.has("balance")) {
					text = AppUtils.resolveStringId(R.string.per_balance_text);
					// The nickname, display account number and balance fill the template's
					// placeholders in that order.
					message = String.format(text, data.getString("accountNickName"),
							data.get("displayAccountNumber"),
							data.getString("balance"));

				} else {
					message = defaultMessage.getString("body");
				}
				break;
			case HIGHBAL:
				if (data.has("accountNickName") && data.has("displayAccountNumber") && data.has("balance")) {
					text = AppUtils.resolveStringId(R.string.high_balance_text);
					message = String.format(text, data.getString("accountNickName"),
							data.get("displayAccountNumber"),
							data.getString("balance"));
				} else {
					message = defaultMessage.getString("body");
				}
				break;
			case MATURE:
				if (data.has("accountNickName")
						&& data.has("displayAccountNumber")
						&& data.has("maturityDate")) {
					text = AppUtils.resolveStringId(R.string.mature_text);
					message = String.format(text, data.getString("accountNickName"),
							data.getString("displayAccountNumber"),
							data.getString("maturityDate"));
				} else {
					message = defaultMessage.getString("body");
				}
				break;
			case LOWBAL:

				if (data.has("accountNickName")
						&& data.has("displayAccountNumber")
						&& data.has("balance")) {
					text = AppUtils.resolveStringId(R.string.low_balance_text);
					message = String.format(text, data.getString("accountNickName"),
							data.get("displayAccountNumber"),
							data.getString("balance"));
				} else {
					message = defaultMessage.getString("body");
				}

				break;
			case PAYDUE:
				if (data.has("paymentAmount")
						&& data.has("accountNickName")
						&& data.has("displayAccountNumber")
						&& data.has("paymentDueDate")) {
					text = AppUtils.resolveStringId(R.string.loan_pay_due_text);
					// The payment amount comes first, then nickname, account number and due date,
					// to match the order of the loan template's arguments.
					message = String.format(
							text,
							data.getString("paymentAmount"),
							data.getString("accountNickName"),
							data.getString("displayAccountNumber"),
							data.getString("paymentDueDate"));
				} else {
					message = defaultMessage.getString("body");
				}

				break;
			case CHECKCLR:
				if (data.has("checkId")
						&& data.has("accountNickName")
						&& data.has("displayAccountNumber")) {
					text = AppUtils.resolveStringId(R.string.check_clear_text);
					message = String.format(text, data.getString("checkId"),
							data.get("accountNickName"),
							data.getString("displayAccountNumber"));
				} else {
					message = defaultMessage.getString("body");
				}

				break;
			case PAYOVERDUE:
				if (data.has("paymentAmount")
						&& data.has("accountNickName")
						&& data.has("displayAccountNumber")) {
					text = AppUtils
							.resolveStringId(R.string.loan_pay_over_due_text);
					message = String.format(text, data.getString("paymentAmount"),
							data.getString("accountNickName"),
							data.getString("displayAccountNumber"));
				} else {
					message = defaultMessage.getString("body");
				}

				break;
			case LRGDPST:
			case LRGWDRWL:
				// Both large-transaction types share one path; the type only chooses the template.
				if (eventType == EventTypeEnum.LRGWDRWL) {
					text = AppUtils
							.resolveStringId(R.string.large_withdrawal_text);
				} else {
					text = AppUtils.resolveStringId(R.string.large_deposit_text);
				}
				// Without a nickname or account number, the message stays empty and the
				// "defaultText" body is not used.
				if (data.has("accountNickName")
						&& data.has("displayAccountNumber")) {
					if (data.has("transactions")) {
						message = String.format(text, data.getString("accountNickName"),
								data.getString("displayAccountNumber"));
						JSONArray transactions = data.getJSONArray("transactions");
						// Each transaction adds a line made of its description and value. With two
						// transactions, the message has the formatted header plus two lines. If a
						// later transaction lacks a field, the lines added before it are kept and
						// returned.
						for (int b = 0; b < transactions.length(); b++) {
							JSONObject transaction = transactions
									.getJSONObject(b);
							String trans = transaction.getString("description")
									+ " " + transaction.getString("value");
							message = message + "\n" + trans;
						}
						// Leaves the switch at once; this has the same effect as the break that
						// follows the else.
						break;
					}
					else
					{
						message = String.format(text, data.getString("accountNickName"),
								data.getString("displayAccountNumber"));
					}

				}

				break;
			case PRSNL:
				if (data.has("displayAccountNumber")
						&& data.has("userMessage")) {
					text = AppUtils.resolveStringId(R.string.personal_reminder_text);
					message = String.format(text, data.getString("displayAccountNumber"),
							data.getString("userMessage"));
				} else {
					message = defaultMessage.getString("body");
				}
				break;
			// Any other event type produces no text, so the row shows only its category.
			default:
				message = "";
				break;

			}

		} catch (final JSONException ex) {
			// On a parse failure, whatever was assigned to message before the failure is returned.
			AppUtils.vibrateOnError();
		}
		return message;

	}


	// 101 rebuilds the message list; 102 updates the progress indicator.
	private static final class MessageHandler extends Handler {

		/**
		 * A strong reference to the fragment that created the handler. Because the handler is
		 * static and onResume reuses an existing one, it is replaced only after onPause has
		 * cleared it.
		 */
		private final MessagesFragment fragment;


		MessageHandler(final MessagesFragment f) {
			this.fragment = f;
		}


		/**
		 * Codes other than 101 and 102 are ignored. One message carries one code, so at most one
		 * of the two branches runs.
		 */
		@Override
		public final void handleMessage(final android.os.Message msg) {

			if (this.fragment != null) {
				int one = 101;

				if (one == msg.what) {
					this.fragment.showNotifications();
				}

				one = 102;

				if (one == msg.what) {
					// While a refresh is still awaited, the progress indicator is shown; once
					// requestRefresh has marked the result as arrived, it is hidden.
					if (!this.fragment.refreshPending) {
						this.fragment.showProgress(true);
					} else {
						fragment.showProgress(false);
					}
				}
			}
		}
	}

}
