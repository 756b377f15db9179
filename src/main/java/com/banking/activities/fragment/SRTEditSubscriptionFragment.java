/*
 * Drives a form that creates or edits a recurring scheduled transfer from one account to another.
 * An existing subscription, if there is one, comes from the saved bundle or the launch intent, and
 * it fills the account, amount, memo and schedule fields. The schedule comes back from a separate
 * configuration screen through onActivityResult. When the user confirms dialog 104, startTransfer
 * and showTransferType build the entry lists for a Subscription request, and onTransferSuccess and
 * onServerError handle the reply by session request type. Whether editSubscription is null decides
 * create or edit mode in nearly every override, and in edit mode the update button is enabled only
 * while some field differs from the saved subscription.
 */
package com.banking.activities.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.banking.R;
import com.banking.activities.SRTCreateSubscriptionConfigurationActivity;
import com.banking.activities.SRTViewActivity;
import com.banking.adapters.transfer.TransferItem;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.callbacks.EditListener;
import com.banking.config.ConfigProvider;
import com.banking.model.JSON.userConfiguration.TransferConfiguration;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.SRTConfigurationData;
import com.banking.model.datacontainer.SRTEndConfigurationData;
import com.banking.model.datacontainer.SRTRepeatsConfigurationData;
import com.banking.model.datacontainer.TransferDetailDataContainer;
import com.banking.model.request.beans.SRTSubmitSubscriptionInfoObj;
import com.banking.notifications.SubscriptionFrequencyCondition;
import com.banking.notifications.mais.Entry;
import com.banking.notifications.mais.Subscription;
import com.banking.notifications.mais.SubscriptionAction;
import com.banking.notifications.mais.Subscriptions;
import com.banking.session.AppSession;
import com.banking.tab.components.TextView;
import com.banking.utils.AgentTypes;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.DisplayUtils;
import com.banking.utils.TextFormatter;
import com.banking.viewmodel.ScheduledTransferViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Overrides the hooks of the amount-entry base fragment so that confirming sends a recurring
 * Subscription, not a one-off transfer.
 */
public class SRTEditSubscriptionFragment extends TransferAmountFragment {

   /**
    * Create-mode submit handler for the base transfer button. It strips the currency symbol and
    * commas from the shown amount, so with a symbol of $ the text "$1,250.00" becomes "1250.00".
    * validateAmount may open the configuration screen and return false. When startTransferRequest
    * returns false, no fee check was started and the confirmation dialog opens at once; otherwise
    * onTransferSuccess shows it for request type 1065.
    */
   private final View.OnClickListener createClickListener = new View.OnClickListener() {
      @Override // android.view.View.OnClickListener
      public final void onClick(View v) {
         SRTEditSubscriptionFragment.this.amount = SRTEditSubscriptionFragment.this.getAmountText().replace(AppUtils.getCurrencySymbol(), "").replace(",", "").trim();
         if (SRTEditSubscriptionFragment.this.validateAmount() && !SRTEditSubscriptionFragment.this.startTransferRequest()) {
            Analytics.track(AnalyticsEvent.TRACK_SRT_CREATE);
            SRTEditSubscriptionFragment.this.showDialogById(104);
         }
      }
   };
   /**
    * Edit-mode submit handler attached to updateFab. The flow is the same as the create handler;
    * only the analytics event differs.
    */
   private final View.OnClickListener updateClickListener = new View.OnClickListener() {
      @Override // android.view.View.OnClickListener
      public final void onClick(View v) {
         SRTEditSubscriptionFragment.this.amount = SRTEditSubscriptionFragment.this.getAmountText().replace(AppUtils.getCurrencySymbol(), "").replace(",", "").trim();
         if (SRTEditSubscriptionFragment.this.validateAmount() && !SRTEditSubscriptionFragment.this.startTransferRequest()) {
            Analytics.track(AnalyticsEvent.TRACK_SRT_UPDATE);
            SRTEditSubscriptionFragment.this.showDialogById(104);
         }
      }
   };
   /**
    * Null in create mode; in edit mode it holds the saved values that onSelectionChanged and
    * showNoAccountIfEmpty compare against, plus the subscriptionId sent on update.
    */
   ScheduledTransferViewModel editSubscription;
   /**
    * Memo as a plain string, kept apart from the memoText view; it is compared with
    * editSubscription.memo and saved under SAVE_MEMO_TEXT_KEY.
    */
   private String memoText2 = null;
   /**
    * endConfig and repeatsConfig are copied out of config by showConfig, and startTransfer reads
    * them, so showConfig must have run on a non-null config before a submit.
    */
   private SRTEndConfigurationData endConfig;
   /**
    * Stays null in create mode until the configuration screen returns; validateAmount opens that
    * screen while it is null.
    */
   private SRTConfigurationData config;
   private SRTRepeatsConfigurationData repeatsConfig;
   private TextView repeatFrequencyView;
   private TextView lifeTypeView;
   private RowClickListener rowListener;
   private FloatingActionButton updateFab;

   @Override // com.banking.activities.fragment.TransferAmountFragment
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   /**
    * Loads the subscription and config before the superclass setup, wires the schedule row and the
    * amount listeners, then fills the memo and schedule views.
    */
   @Override // com.banking.activities.fragment.TransferAmountFragment
   public void onActivityCreated(Bundle savedInstanceState) {
      // A saved bundle takes precedence over the launch intent, so edits made before a recreation
      // are not replaced by the original extras.
      if (savedInstanceState != null) {
         this.editSubscription = (ScheduledTransferViewModel) savedInstanceState.getParcelable("SAVE_SUBSCRIPTION_KEY");
         this.config = (SRTConfigurationData) savedInstanceState.getParcelable("SAVE_CONFIG_DATA_KEY");
      } else {
         Intent intent = getLaunchIntent();
         // Without this extra, editSubscription stays null and the whole screen runs in create
         // mode.
         if (intent.hasExtra("EDIT_SUBSCRIPTION_KEY")) {
            this.editSubscription = (ScheduledTransferViewModel) intent.getParcelableExtra("EDIT_SUBSCRIPTION_KEY");
            if (this.editSubscription != null) {
               // config starts as the very object held by the model, so the equals check in
               // onSelectionChanged starts out true until a new configuration arrives.
               this.config = this.editSubscription.configData;
            }
         }
      }
      this.repeatFrequencyView = (TextView) findView(R.id.tr_srt_config_repeat_frequency_description);
      this.lifeTypeView = (TextView) findView(R.id.tr_srt_config_life_type_description);
      // updateFab and the two description views are assigned before the superclass setup. The
      // edit-mode overrides setupTransferButton, setTransferButtonEnabled and hideTransferButton
      // all dereference updateFab.
      this.updateFab = (FloatingActionButton) findView(R.id.update_transfer_fab);
      // With this flag the framework drops touches on the button while another visible window
      // covers it.
      this.updateFab.setFilterTouchesWhenObscured(true);
      super.onActivityCreated(savedInstanceState);
      // The byte argument only picks the package-visible constructor of RowClickListener; its
      // value is not used.
      byte b = 0;
      this.rowListener = new RowClickListener(b);
      LinearLayout configRowHolder = (LinearLayout) findView(R.id.tr_srt_config_row);
      configRowHolder.setVisibility(View.VISIBLE);
      configRowHolder.setOnClickListener(this.rowListener);
      // The touch listener turns action 1 into performClick, so one tap takes the same path as a
      // click.
      configRowHolder.setOnTouchListener(this.rowListener);
      // A single watcher serves four callbacks (editor action, focus change, keyboard dismissal
      // and text change). Each of them feeds the amount back into the button-enable check.
      AmountTextWatcher textWatcher = new AmountTextWatcher(this);
      this.amountInput.setOnEditorActionListener(textWatcher);
      this.amountInput.setOnFocusChangeListener(textWatcher);
      this.amountInput.setKeyBoardDismissListener(textWatcher);
      this.amountInput.addTextChangedListener(textWatcher);
      // In edit mode setMemoText also attaches MemoTextWatcher, and memoText2 was already filled
      // by restoreState. In create mode no memo watcher is attached here, and showTransferType
      // reads the memo view at submit time.
      if (this.memoConfiguration.isScheduledTransferMemoEnabled()) {
         this.memoRow.setVisibility(0);
         if (this.editSubscription != null) {
            setMemoText(this.memoText2);
         }
      } else {
         this.memoRow.setVisibility(8);
      }
      // showConfig ignores a null config, so in create mode the description views are left
      // untouched until a configuration returns.
      showConfig(this.config);
      if (this.editSubscription == null) {
         Analytics.trackState(AnalyticsEvent2.TRACK_SRT_CREATE_PAGE);
      } else {
         Analytics.trackState(AnalyticsEvent2.TRACK_SRT_EDIT_PAGE);
      }
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   public final boolean onKeyDown(int keyCode, KeyEvent msg) {
      // Key code 4 closes the whole screen through finishScreen and is consumed; every other key
      // goes to the base class.
      if (msg.getKeyCode() == 4) {
         finishScreen();
         return true;
      }
      return super.onKeyDown(keyCode, msg);
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (this.editSubscription != null) {
         outState.putParcelable("SAVE_SUBSCRIPTION_KEY", this.editSubscription);
      }
      outState.putParcelable("SAVE_CONFIG_DATA_KEY", this.config);
      outState.putString("SAVE_MEMO_TEXT_KEY", this.memoText2);
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
         case 1:
            if (resultCode == -1) {
               this.config = (SRTConfigurationData) data.getParcelableExtra("CONFIGKEY");
               // onSelectionChanged runs after config is replaced, so its equals comparison sees
               // the new schedule; showConfig then refreshes the description views and the cached
               // repeats and end configs.
               onSelectionChanged();
               showConfig(this.config);
               break;
            }
            break;
         default:
            break;
      }
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   public final void onTransferSuccess() {
      TransferDetailDataContainer dataContainer;
      Subscription subscription;
      int i = AppSession.getInstance().requestType;
      switch (i) {
         case 1065:
            // Only this branch clears transferInProgress.
            this.transferInProgress = false;
            dataContainer = (TransferDetailDataContainer) AppSession.getInstance().getDataContainer(TransferDetailDataContainer.class.getName());
            if (dataContainer != null) {
               String fee = dataContainer.getTransferFee();
               // An empty fee clears transferFee, so the confirmation dialog built next shows no
               // stale fee from an earlier check.
               if (!TextUtils.isEmpty(fee)) {
                  this.transferFee = AppUtils.formatCurrency(fee);
               } else {
                  this.transferFee = null;
               }
            }
            showDialogById(104);
            return;
         default:
            return;
         case 1068:
            subscription = (Subscription) AppSession.getInstance().getDataContainer(Subscription.class.getName());
            // Only a returned subscription whose status equals "A" leads on; any other status
            // leaves the screen as it is.
            if (subscription != null && subscription.getStatus().equals("A")) {
               Intent intent = new Intent(getHostContext(), SRTViewActivity.class);
               // Create mode starts SRTViewActivity itself with the SUCCESS mode and returns
               // result 103. Edit mode starts nothing; it hands the UPDATED intent back as result
               // 105 for the caller.
               if (this.editSubscription == null) {
                  Analytics.trackState(AnalyticsEvent2.TRACK_SRT_TERMINAL_SUCCESS_PAGE);
                  intent.putExtra("EDIT_SUBSCRIPTION_MODE_KEY", AgentTypes.SubmitMode.SUCCESS.toString());
                  ScheduledTransferViewModel subscriptionObject = new ScheduledTransferViewModel(subscription);
                  intent.putExtra("EDIT_SUBSCRIPTION_KEY", subscriptionObject);
                  startActivity(intent);
                  Intent intent2 = new Intent();
                  getActivity().setResult(103, intent2);
                  finishScreen();
               } else {
                  Analytics.trackState(AnalyticsEvent2.TRACK_SRT_EDIT_SUCCESS_PAGE);
                  ScheduledTransferViewModel subscriptionObject2 = new ScheduledTransferViewModel(subscription);
                  intent.putExtra("EDIT_SUBSCRIPTION_MODE_KEY", AgentTypes.SubmitMode.UPDATED.toString());
                  intent.putExtra("EDIT_SUBSCRIPTION_KEY", subscriptionObject2);
                  intent.putExtra("EDIT_SUBSCRIPTION_KEY", new ScheduledTransferViewModel(subscription));
                  getActivity().setResult(105, intent);
                  finishScreen();
               }
               // On both success paths the cached Subscriptions container is dropped from the
               // session.
               AppSession.getInstance().remove(Subscriptions.class.getName());
               return;
            }
            return;
      }
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   public final void onServerError(Message msg) {
      boolean consumed;
      this.transferInProgress = false;
      ErrorDataContainer error = AppSession.getInstance().getError(msg.arg2);
      int i = AppSession.getInstance().requestType;
      switch (i) {
         case 1068:
            // The own error message is shown only for a non-null APP_ERROR that
            // isCommonErrorHandled rejects. A null error falls through to the inner check, fails
            // its null test and ends in super.onServerError.
            if (error == null || isCommonErrorHandled(error) || !error.getErrorType().equalsIgnoreCase("APP_ERROR")) {
               // A USER_ERROR whose code matches the USER_ERROR_28013 string gets the fixed
               // end-date message. If that resource text is empty, the error goes to the base
               // handler.
               if (error != null && error.getErrorCode().equalsIgnoreCase(AppUtils.resolveStringId(R.string.USER_ERROR_28013)) && error.getErrorType().equalsIgnoreCase("USER_ERROR")) {
                  String alertMsg = AppUtils.resolveStringId(R.string.srt_invalid_end_date_message);
                  if (!TextUtils.isEmpty(alertMsg)) {
                     showErrorAlert(alertMsg, R.string.AlertTitle_Sorry);
                     consumed = true;
                     break;
                  }
               }
               consumed = false;
               break;
            }
            String alertMsg2 = error.getErrorMessage();
            // An APP_ERROR with an empty message is not consumed and reaches super.onServerError.
            if (!TextUtils.isEmpty(alertMsg2)) {
               consumed = true;
               showErrorAlert(alertMsg2, R.string.Dialog_Error_Msg_Title);
            } else {
               consumed = false;
            }
            break;
         default:
            consumed = false;
            break;
      }
      if (!consumed) {
         super.onServerError(msg);
      }
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final void restoreState(Bundle savedInstanceState) {
      if (this.editSubscription != null && savedInstanceState == null) {
         initVerifySourceFunds();
         // findAccountIndex gives -1 when the saved account is not in the current rows, and the
         // matching selected flag is then false.
         this.toItemIndex = findAccountIndex(this.editSubscription.toAccountId, getToRows());
         this.fromItemIndex = findAccountIndex(this.editSubscription.fromAccountId, getFromRows());
         this.toItemSelected = -1 != this.toItemIndex;
         this.fromItemSelected = -1 != this.fromItemIndex;
         // Any failure to unformat the saved amount leaves it empty, so amountEntered becomes
         // false.
         try {
            this.amount = TextFormatter.unformatAmount(this.editSubscription.formattedAmount);
         } catch (Throwable th) {
            this.amount = "";
         }
         this.amountEntered = TextUtils.isEmpty(this.amount) ? false : true;
         this.memoText2 = this.editSubscription.memo;
         // The update button starts disabled; onSelectionChanged enables it once something differs
         // from the saved subscription.
         this.transferButtonEnabled = false;
         this.transferFee = null;
         resetSelection();
         return;
      }
      super.restoreState(savedInstanceState);
      if (savedInstanceState != null) {
         this.memoText2 = savedInstanceState.getString("SAVE_MEMO_TEXT_KEY");
      }
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final void setMemoText(String memo) {
      super.setMemoText(memo);
      if (this.memoText != null) {
         MemoTextWatcher textWatcher = new MemoTextWatcher(this);
         this.memoText.setOnEditorActionListener(textWatcher);
         this.memoText.setOnFocusChangeListener(textWatcher);
         this.memoText.setKeyBoardDismissListener(textWatcher);
         this.memoText.addTextChangedListener(textWatcher);
         onSelectionChanged();
      }
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final void addRecipientRows(List<TransferItem> transferItems) {
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final void setupTransferButton() {
      if (this.editSubscription == null) {
         this.transferButton.setText(AppUtils.resolveStringId(R.string.srt_button_label));
         this.transferButton.setEnabled(this.transferButtonEnabled);
         this.transferButton.setOnClickListener(this.createClickListener);
         return;
      }
      this.transferButton.setVisibility(8);
      setTransferButtonEnabled(this.transferButtonEnabled);
      this.updateFab.setVisibility(0);
      this.updateFab.setOnClickListener(this.updateClickListener);
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final void setTransferButtonEnabled(boolean enabled) {
      if (this.editSubscription != null) {
         this.updateFab.setEnabled(enabled);
         this.transferButtonEnabled = enabled;
      } else {
         super.setTransferButtonEnabled(enabled);
      }
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final void hideTransferButton() {
      if (this.editSubscription != null) {
         this.updateFab.setVisibility(8);
         this.transferButtonEnabled = false;
         return;
      }
      super.hideTransferButton();
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final void setOverpaymentRowVisible(boolean visible) {
      this.transferTypeRow.setVisibility(8);
      this.showOverpaymentRow = false;
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final void onSelectionChanged() {
      super.onSelectionChanged();
      if (this.editSubscription != null) {
         // In edit mode the button is enabled only when something differs from the saved subscription
         this.transferButtonEnabled = this.toItemIndex != findAccountIndex(this.editSubscription.toAccountId, getToRows());
         // The first comparison assigns instead of OR-ing, so the flag is rebuilt from scratch on
         // every call. The later ones use the non-short-circuit |, so every comparison runs.
         this.transferButtonEnabled = this.fromItemIndex != findAccountIndex(this.editSubscription.fromAccountId, getFromRows()) | this.transferButtonEnabled;
         // The raw amount is formatted first so that it can be compared with the saved
         // formattedAmount string.
         String amountText = AppUtils.formatCurrency(this.amount);
         this.transferButtonEnabled = !amountText.equals(this.editSubscription.formattedAmount) | this.transferButtonEnabled;
         // A schedule returned from the configuration screen is a new object, so this result
         // depends on SRTConfigurationData.equals.
         this.transferButtonEnabled = (!this.config.equals(this.editSubscription.configData)) | this.transferButtonEnabled;
         // Adds the memo comparison. For example, with both accounts and the amount unchanged and
         // only the memo edited, this is what sets the flag to true.
         showNoAccountIfEmpty();
         setTransferButtonEnabled(this.transferButtonEnabled);
      }
   }

   /**
    * ORs a memo difference into the flag and never clears it. If memoText2 is empty, the flag
    * turns on only when the saved memo was not empty (a memo that was cleared); otherwise it turns
    * on when the text differs. For example, a saved "rent" against the current "rentx" gives true,
    * and both empty gives no change.
    */
   private void showNoAccountIfEmpty() {
      if (TextUtils.isEmpty(this.memoText2)) {
         this.transferButtonEnabled = (TextUtils.isEmpty(this.editSubscription.memo) ? false : true) | this.transferButtonEnabled;
      } else {
         this.transferButtonEnabled = !this.memoText2.equals(this.editSubscription.memo) | this.transferButtonEnabled;
      }
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final boolean validateAmount() {
      if (super.validateAmount()) {
         if (this.config == null) {
            Intent intent = new Intent(getHostContext(), SRTCreateSubscriptionConfigurationActivity.class);
            intent.putExtra("CONFIGKEY", this.config);
            startActivityForResult(intent, 1);
            return false;
         }
         return true;
      }
      return false;
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final Dialog onCreateDialog(int id) {
      AlertDialog.Builder builder;
      currentDialogId = id;
      switch (id) {
         case 104:
            Context context = ContextUtils.getDialogContext(getActivity());
            int iconAttr = ContextUtils.getDialogIconAttr();
            builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.transfer_dialog, null);
            ((android.widget.TextView) view.findViewById(R.id.Txt_DialogFrom)).setText(DisplayUtils.getAccountName(this.fromAccount));
            ((android.widget.TextView) view.findViewById(R.id.txt_fromAccNumber)).setText(this.fromAccount.getDisplayAccNumber());
            // The destination account is optional here; its views keep their layout state when
            // toAccount is null.
            if (this.toAccount != null) {
               android.widget.TextView toAccNumberTxt = (android.widget.TextView) view.findViewById(R.id.txt_toAccNumber);
               toAccNumberTxt.setVisibility(0);
               toAccNumberTxt.setText(this.toAccount.getDisplayAccNumber());
               ((android.widget.TextView) view.findViewById(R.id.Txt_DialogTo)).setText(DisplayUtils.getAccountName(this.toAccount));
            }
            // Re-reads the amount from the field with the same stripping as the click handlers, so
            // the summary and the TXNAMOUNT entry use the latest text.
            this.amount = getAmountText().replace(AppUtils.getCurrencySymbol(), "").replace(",", "").trim();
            ((android.widget.TextView) view.findViewById(R.id.Txt_DialogAmount)).setText(AppUtils.formatCurrency(this.amount));
            view.findViewById(R.id.srt_repeats_row).setVisibility(0);
            ((android.widget.TextView) view.findViewById(R.id.srt_frequency_value)).setText(DisplayUtils.getFrequencyLabel(this.config.getRepeatFrequency()));
            String condition = DisplayUtils.getEndConditionLabel(this.config);
            android.widget.TextView lifeTypeText = (android.widget.TextView) view.findViewById(R.id.srt_life_type_value);
            // An empty end-condition label hides the line instead of showing a blank value, as
            // showConfig does.
            if (!TextUtils.isEmpty(condition)) {
               lifeTypeText.setVisibility(0);
               lifeTypeText.setText(condition);
            } else {
               lifeTypeText.setVisibility(8);
            }
            populateConfirmation(view, context);
            builder.setView(view);
            // The dialog cannot be cancelled, so it closes only through Yes or No.
            builder.setCancelable(false).setPositiveButton(AppUtils.resolveStringId(R.string.AlertButton_Yes), new DialogInterface.OnClickListener() {
               @Override // android.content.DialogInterface.OnClickListener
               public final void onClick(DialogInterface dialog, int which) {
                  SRTEditSubscriptionFragment.this.showProgress();
                  String fiID = AppUtils.normalizeDiPrefix(AppUtils.resolveStringId(R.string.fiid));
                  String acctSession = AppSession.getInstance().customerId;
                  // Edit mode passes the existing subscriptionId to the Subscription constructor;
                  // create mode uses the constructor without an id. Both constructors are given
                  // the schedule entries and the transfer actions built below.
                  Subscription subscription = SRTEditSubscriptionFragment.this.editSubscription != null ? new Subscription(SRTEditSubscriptionFragment.this.editSubscription.subscriptionId, fiID, acctSession, "SCHTRNSFR", SRTEditSubscriptionFragment.this.startTransfer(), SRTEditSubscriptionFragment.this.showTransferType()) : new Subscription(fiID, acctSession, "SCHTRNSFR", SRTEditSubscriptionFragment.this.startTransfer(), SRTEditSubscriptionFragment.this.showTransferType());
                  SRTSubmitSubscriptionInfoObj submitSubscriptionInfoObj = new SRTSubmitSubscriptionInfoObj();
                  submitSubscriptionInfoObj.setSubscription(subscription);
                  SRTEditSubscriptionFragment.this.sendRequest(submitSubscriptionInfoObj);
               }
            }).setNegativeButton(AppUtils.resolveStringId(R.string.AlertButton_No), new DialogInterface.OnClickListener() {
               @Override // android.content.DialogInterface.OnClickListener
               public final void onClick(DialogInterface dialog, int which) {
                  // No closes the whole screen through finishScreen, not just the dialog.
                  SRTEditSubscriptionFragment.this.finishScreen();
               }
            });
            // Only the title differs between the create and update confirmations.
            if (this.editSubscription == null) {
               builder.setTitle(AppUtils.resolveStringId(R.string.schedule_transfer_confirmation_dialog_title));
            } else {
               builder.setTitle(AppUtils.resolveStringId(R.string.schedule_transfer_update_dialog_title));
            }
            builder.setIconAttribute(iconAttr);
            AlertDialog dialog = builder.create();
            return dialog;
         default:
            return super.onCreateDialog(id);
      }
   }

   /**
    * Does nothing for a null config. Otherwise it caches the repeats and end configs that
    * startTransfer needs and shows the frequency and end-condition labels.
    */
   private void showConfig(SRTConfigurationData config) {
      if (config != null) {
         SubscriptionFrequencyCondition.Frequency repeatFreq = config.getRepeatFrequency();
         this.repeatsConfig = config.getRepeatsConfig();
         this.endConfig = config.getEndConfig();
         String frequency = DisplayUtils.getFrequencyLabel(repeatFreq);
         this.repeatFrequencyView.setText(frequency);
         String condition = DisplayUtils.getEndConditionLabel(config);
         if (!TextUtils.isEmpty(condition)) {
            this.lifeTypeView.setVisibility(0);
            this.lifeTypeView.setText(condition);
            return;
         }
         this.lifeTypeView.setVisibility(8);
      }
   }

   /**
    * Builds the schedule entries of the request from config, repeatsConfig and endConfig; it sends
    * nothing itself. The order is the optional day entry, the optional end value, then LIFETYPE,
    * STARTDATE and FREQUENCY.
    */
   final List<Entry> startTransfer() {
      List<Entry> entries = new ArrayList<>();
      // A twice-monthly schedule goes out as MONTHLY, and its two days travel together in
      // DAYSOFMONTH.
      String frequency = SubscriptionFrequencyCondition.Frequency.MONTHLYTWICE == this.config.getRepeatFrequency() ? SubscriptionFrequencyCondition.Frequency.MONTHLY.name() : this.config.getRepeatFrequency().name();
      SubscriptionFrequencyCondition.Frequency repeatFreq = this.config.getRepeatFrequency();
      switch (repeatFreq) {
         case WEEKLY:
         case BIWEEKLY:
         case EVERY4WEEKS:
         case EVERY8WEEKS:
            // The four week-based frequencies send one DAYOFWEEK code taken from the weekday
            // display name. Frequencies without a case here add no day entry.
            String value = this.repeatsConfig.getRepeatsOnValue();
            SubscriptionFrequencyCondition.Weekday weekDay = SubscriptionFrequencyCondition.Weekday.fromDisplayName(value);
            Entry dayOfWeek = new Entry("DAYOFWEEK", weekDay.code);
            entries.add(dayOfWeek);
            break;
         case MONTHLY:
            String value2 = this.repeatsConfig.getRepeatsOnValue();
            String day = SubscriptionFrequencyCondition.ordinalToDay(value2);
            Entry dayOfMonth = new Entry("DAYSOFMONTH", day);
            entries.add(dayOfMonth);
            break;
         case MONTHLYTWICE:
            String firstValue = this.repeatsConfig.getRepeatsOnValue();
            String day2 = SubscriptionFrequencyCondition.ordinalToDay(firstValue);
            String secondValue = this.repeatsConfig.getRepeatsAndValue();
            String day3 = SubscriptionFrequencyCondition.ordinalToDay(secondValue);
            // The two converted days are joined with a comma; if the conversions give 1 and 15,
            // the value is "1,15".
            String dayString = day2 + "," + day3;
            Entry dayOfMonth2 = new Entry("DAYSOFMONTH", dayString);
            entries.add(dayOfMonth2);
            break;
      }
      // The LIFETYPE entry carries the end key as its value. A transactions key adds the count
      // under that key, an end-date key adds the reformatted date, and any other key adds only
      // LIFETYPE.
      Entry lifeTypeEntry = new Entry("LIFETYPE", this.endConfig.getEndsConfigKey());
      if (this.endConfig.getEndsConfigKey().equals(SubscriptionFrequencyCondition.LifeType.SUBSCRIPTION_LIFETYPE_TRANSACTIONS.value)) {
         entries.add(new Entry(this.endConfig.getEndsConfigKey(), this.endConfig.getEndsConfigValue()));
      } else if (this.endConfig.getEndsConfigKey().equals(SubscriptionFrequencyCondition.LifeType.SUBSCRIPTION_LIFETYPE_ENDDATE.value)) {
         entries.add(new Entry(this.endConfig.getEndsConfigKey(), formatDate(this.endConfig.getEndsConfigValue())));
      }
      String startDState = formatDate(this.config.getStartDate());
      Entry startDateEntry = new Entry("STARTDATE", startDState);
      Entry frequencyEntry = new Entry("FREQUENCY", frequency);
      entries.add(lifeTypeEntry);
      entries.add(startDateEntry);
      entries.add(frequencyEntry);
      return entries;
   }

   /**
    * Builds two actions: TRNSFR with both account identifiers, the fixed transfer and payment
    * types, the stripped amount and an optional memo, and SENDMSG with the EMAIL protocol. Both
    * toAccount and fromAccount must be set before it is called.
    */
   final List<SubscriptionAction> showTransferType() {
      List<SubscriptionAction> subActions = new ArrayList<>();
      List<Entry> transferEntries = new ArrayList<>();
      Entry toAccEntry = new Entry("TOACCT", this.toAccount.getAcctIdentifier());
      Entry fromAccEntry = new Entry("FROMACCT", this.fromAccount.getAcctIdentifier());
      Entry transferTypeEntry = new Entry("TRNSFRTYPE", "TRANSFER");
      Entry paymentOptionEntry = new Entry("PAYMENTOPTIONTYPE", "DEFAULT");
      Entry amountEntry = new Entry("TXNAMOUNT", this.amount);
      transferEntries.add(toAccEntry);
      transferEntries.add(fromAccEntry);
      transferEntries.add(transferTypeEntry);
      transferEntries.add(paymentOptionEntry);
      transferEntries.add(amountEntry);
      // Takes the memo from the view at submit time. It is sent only when the memo feature is on
      // and the text is not empty.
      this.memoText2 = this.memoText.getText().toString();
      if (this.memoConfiguration.isScheduledTransferMemoEnabled() && !TextUtils.isEmpty(this.memoText2)) {
         Entry memoEntry = new Entry("MEMO", this.memoText2);
         transferEntries.add(memoEntry);
      }
      SubscriptionAction trnsfrAction = new SubscriptionAction("TRNSFR", transferEntries);
      subActions.add(trnsfrAction);
      List<Entry> mailEntries = new ArrayList<>();
      Entry protocolEntry = new Entry("PROTOCOL", "EMAIL");
      mailEntries.add(protocolEntry);
      SubscriptionAction sendMsgAction = new SubscriptionAction("SENDMSG", mailEntries);
      subActions.add(sendMsgAction);
      return subActions;
   }

   /**
    * Converts a "MMM dd, yyyy" display date to "MM/dd/yyyy" for the request; null passes through
    * as null.
    */
   private static String formatDate(String dateString) {
      if (dateString != null) {
         Date date = DateUtils.parse(dateString, "MMM dd, yyyy");
         return DateUtils.format(date, "MM/dd/yyyy");
      }
      return null;
   }

   @Override // com.banking.activities.fragment.TransferAmountFragment
   protected final boolean startTransferRequest() {
      return ConfigProvider.get(TransferConfiguration.class).getScheduledRecurringTransfersConfiguration()
            .shouldVerifyFees() && super.startTransferRequest();
   }

   /**
    * Scans the whole list without stopping, so a repeated identifier yields the last matching
    * index; no match yields -1. TextUtils.equals also lets a null id match a null identifier.
    */
   private static int findAccountIndex(String id, List<TransferItem> items) {
      int index = -1;
      for (int i = 0; i < items.size(); i++) {
         boolean equal = TextUtils.equals(id, items.get(i).getAcctIdentifier());
         if (equal) {
            index = i;
         }
      }
      return index;
   }

   /**
    * Tapping the schedule row focuses it and reruns the button check. It then opens the
    * configuration screen with the current config, which is null in create mode, under request
    * code 1.
    */
   private final class RowClickListener implements View.OnClickListener, View.OnTouchListener {
      private RowClickListener() {
      }

      RowClickListener(byte b) {
         this();
      }

      @Override // android.view.View.OnClickListener
      public final void onClick(View v) {
         v.requestFocus();
         SRTEditSubscriptionFragment.this.onSelectionChanged();
         Intent intent = new Intent(SRTEditSubscriptionFragment.this.getHostContext(), SRTCreateSubscriptionConfigurationActivity.class);
         intent.putExtra("CONFIGKEY", SRTEditSubscriptionFragment.this.config);
         SRTEditSubscriptionFragment.this.startActivityForResult(intent, 1);
      }

      @Override // android.view.View.OnTouchListener
      public final boolean onTouch(View v, MotionEvent event) {
         // Action 1 becomes a click and is consumed; every other touch action returns false so the
         // view handles it as usual.
         if (1 == event.getAction()) {
            v.performClick();
            return true;
         }
         return false;
      }
   }

   /**
    * Holds the fragment only through a WeakReference, and each callback does nothing once that
    * reference is cleared.
    */
   private final class AmountTextWatcher implements TextWatcher, View.OnFocusChangeListener, android.widget.TextView.OnEditorActionListener, EditListener {
      private WeakReference<SRTEditSubscriptionFragment> fragmentRef;

      AmountTextWatcher(SRTEditSubscriptionFragment transferAmountFragment) {
         this.fragmentRef = new WeakReference<>(transferAmountFragment);
      }

      @Override // android.widget.TextView.OnEditorActionListener
      public final boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
         // Handles only editor actions 5 and 6. If no schedule exists yet, it first opens the
         // configuration screen, then stores the field text and reruns the button check. It
         // returns false so the action is not consumed.
         if (5 == actionId || 6 == actionId) {
            SRTEditSubscriptionFragment transferAmountFragment = this.fragmentRef.get();
            if (transferAmountFragment != null) {
               if (transferAmountFragment.config == null) {
                  transferAmountFragment.rowListener.onClick(v);
               }
               // The text is stored unstripped here, unlike the click handlers, which remove the
               // currency symbol and commas.
               transferAmountFragment.amount = transferAmountFragment.getAmountText();
               transferAmountFragment.onSelectionChanged();
            }
         }
         return false;
      }

      @Override // com.banking.callbacks.EditListener
      public final boolean onKeyboardDismissed() {
         SRTEditSubscriptionFragment transferAmountFragment = this.fragmentRef.get();
         if (transferAmountFragment != null) {
            transferAmountFragment.amount = transferAmountFragment.getAmountText();
            transferAmountFragment.onSelectionChanged();
            return false;
         }
         return false;
      }

      @Override // android.view.View.OnFocusChangeListener
      public final void onFocusChange(View v, boolean hasFocus) {
         SRTEditSubscriptionFragment transferAmountFragment = this.fragmentRef.get();
         if (transferAmountFragment != null && !hasFocus) {
            transferAmountFragment.amount = transferAmountFragment.getAmountText();
            transferAmountFragment.onSelectionChanged();
         }
      }

      @Override // android.text.TextWatcher
      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override // android.text.TextWatcher
      public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override // android.text.TextWatcher
      public final void afterTextChanged(Editable s) {
         SRTEditSubscriptionFragment transferAmountFragment = this.fragmentRef.get();
         // Runs in edit mode only and ORs an amount difference into the flag without clearing it.
         // A flag set by an earlier change stays on until onSelectionChanged rebuilds it.
         if (transferAmountFragment != null && transferAmountFragment.editSubscription != null) {
            SRTEditSubscriptionFragment.this.amount = s.toString();
            String amountText = AppUtils.formatCurrency(transferAmountFragment.amount);
            transferAmountFragment.transferButtonEnabled = !amountText.equals(SRTEditSubscriptionFragment.this.editSubscription.formattedAmount) | transferAmountFragment.transferButtonEnabled;
            transferAmountFragment.setTransferButtonEnabled(transferAmountFragment.transferButtonEnabled);
         }
      }
   }

   /**
    * Same pattern as the amount watcher, but for the memo: each callback copies the memo text into
    * memoText2 before the button check.
    */
   private final class MemoTextWatcher implements TextWatcher, View.OnFocusChangeListener, android.widget.TextView.OnEditorActionListener, EditListener {
      private WeakReference<SRTEditSubscriptionFragment> fragmentRef;

      MemoTextWatcher(SRTEditSubscriptionFragment transferAmountFragment) {
         this.fragmentRef = new WeakReference<>(transferAmountFragment);
      }

      @Override // android.widget.TextView.OnEditorActionListener
      public final boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
         SRTEditSubscriptionFragment transferAmountFragment = this.fragmentRef.get();
         // Only editor actions 5 and 6 update the memo; every action returns false, so none is
         // consumed.
         if (transferAmountFragment != null && (5 == actionId || 6 == actionId)) {
            transferAmountFragment.memoText2 = transferAmountFragment.memoText.getText().toString();
            transferAmountFragment.onSelectionChanged();
            return false;
         }
         return false;
      }

      @Override // android.view.View.OnFocusChangeListener
      public final void onFocusChange(View v, boolean hasFocus) {
         SRTEditSubscriptionFragment transferAmountFragment = this.fragmentRef.get();
         if (transferAmountFragment != null && !hasFocus) {
            transferAmountFragment.memoText2 = transferAmountFragment.memoText.getText().toString();
            transferAmountFragment.onSelectionChanged();
         }
      }

      @Override // com.banking.callbacks.EditListener
      public final boolean onKeyboardDismissed() {
         SRTEditSubscriptionFragment transferAmountFragment = this.fragmentRef.get();
         if (transferAmountFragment != null) {
            transferAmountFragment.memoText2 = transferAmountFragment.memoText.getText().toString();
            transferAmountFragment.onSelectionChanged();
            return false;
         }
         return false;
      }

      @Override // android.text.TextWatcher
      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override // android.text.TextWatcher
      public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override // android.text.TextWatcher
      public final void afterTextChanged(Editable s) {
         SRTEditSubscriptionFragment transferAmountFragment = this.fragmentRef.get();
         // In edit mode only, it ORs a memo difference into the flag through showNoAccountIfEmpty.
         // As with the amount watcher, nothing here turns the flag back off.
         if (transferAmountFragment != null && transferAmountFragment.editSubscription != null) {
            transferAmountFragment.memoText2 = s.toString();
            transferAmountFragment.showNoAccountIfEmpty();
            transferAmountFragment.setTransferButtonEnabled(transferAmountFragment.transferButtonEnabled);
         }
      }
   }
}
