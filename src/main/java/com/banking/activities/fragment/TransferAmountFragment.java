/*
 * Runs a money-transfer form in which the user picks a source account, a destination account or
 * intra-FI recipient, an amount, and optionally an overpayment type and a memo. Tapping a row
 * opens a bottom sheet of TransferItem rows. These rows are rebuilt from the session's account
 * details and the recipient cache, and picking one writes fromAccount, toAccount or toRecipient
 * plus the matching list index. The transfer button validates the form and sends a request chosen
 * by overpaymentType. Success and error callbacks, dispatched on the session's requestType, drive
 * the confirmation dialog, the detail screen and recipient list updates. Recipient load state
 * lives in RecipientLoader, UI updates from callbacks go through ActivityHandler messages, and
 * form state is saved to and restored from the instance Bundle.
 */
package com.banking.activities.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.AddIntraFIRecipientActivity;
import com.banking.activities.TransferDetailActivity;
import com.banking.activities.fragment.dialog.ConfirmationDialogFragment;
import com.banking.adapters.RowCollapseEndListener;
import com.banking.adapters.RowCollapseUpdateListener;
import com.banking.adapters.TransferRowAdapter;
import com.banking.adapters.transfer.EmptyTransferItem;
import com.banking.adapters.transfer.RecipientAccountItem;
import com.banking.adapters.transfer.RecipientTransferItem;
import com.banking.adapters.transfer.RowTrackingStruct;
import com.banking.adapters.transfer.TransferItem;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.components.BottomSheetDialog;
import com.banking.components.MoneyControl;
import com.banking.components.SwipeItemTouchCallback;
import com.banking.config.ConfigProvider;
import com.banking.controller.BaseServiceFragment;
import com.banking.events.TransferPayoffConfirmationEvent;
import com.banking.model.JSON.userConfiguration.AccountsConfiguration;
import com.banking.model.JSON.userConfiguration.TransferConfiguration;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.model.datacontainer.AppSettingsDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.TransferDetailDataContainer;
import com.banking.model.datacontainer.common.Account;
import com.banking.model.datacontainer.intraFI.IntraFIRecipientDataContainer;
import com.banking.model.datacontainer.intraFI.IntraFIRecipientsDataContainer;
import com.banking.model.request.beans.AccountDetailsInfoObj;
import com.banking.model.request.beans.IntraFIRecipientInfoObj;
import com.banking.model.request.beans.IntraFITransferMoneyInfoObj;
import com.banking.model.request.beans.TransferMoneyInfoObj;
import com.banking.session.AppSession;
import com.banking.tab.components.AccountTextFormatter;
import com.banking.tab.components.MyEditText;
import com.banking.utils.AccessibilityUtil;
import com.banking.utils.AccountHelper;
import com.banking.utils.AlertDialogUtil;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.ConfigCache;
import com.banking.utils.ContextUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.DisplayUtils;
import com.banking.utils.DisplayUtils.OverpaymentType;
import com.banking.utils.TextFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as the RowListener for TransferRowAdapter, which calls back on row pick, remove,
 * add-recipient and confirmed removal. It also serves as the SwipeListener that decides whether a
 * swiped row may be removed. Requests go out through the inherited sendRequest, and results come
 * back in onTransferSuccess or onServerError.
 */
public class TransferAmountFragment extends BaseServiceFragment implements TransferRowAdapter.RowListener, SwipeItemTouchCallback.SwipeListener
{

	/**
	 * Created in onCreateView and set to null in onDestroy. It holds the fragment only weakly, so
	 * messages still queued after the fragment is gone are dropped in handleMessage.
	 */
	private ActivityHandler handler;

	/**
	 * Used when no amount has been entered yet, and saved in place of the input text when
	 * amountInput does not exist at save time.
	 */
	private static final String DEFAULT_TRANSFER_AMOUNT = "0.00";
	/**
	 * 0 means no sheet is open; 100 is the source account sheet, 101 the destination sheet and 102
	 * the overpayment type sheet. It is written as a side effect of building a sheet's view, and
	 * it is reset to 0 by resetSelection.
	 */
	int sheetType;
	private BottomSheetDialog bottomSheet;
	/**
	 * Backing list of the open account sheet, shared by reference with rowAdapter.
	 * refreshRecipientRows therefore refills it in place instead of assigning a new list.
	 */
	List<TransferItem> sheetRows;
	TransferRowAdapter rowAdapter;
	/**
	 * Row awaiting removal confirmation. It is set by onRowRemoveRequested, read by dialog 99, and
	 * cleared after confirm or cancel. It is saved in the Bundle so the question survives
	 * recreation.
	 */
	RowTrackingStruct deleteTarget;
	private RecipientLoader recipientLoader;
	/**
	 * Swiped row restored from the Bundle. The next addRecipientRows call shows its remove button
	 * again and then clears this field, so it is applied only once.
	 */
	private RowTrackingStruct pendingRemoveRow;

	protected boolean toItemSelected = false;
	protected boolean fromItemSelected = false;
	protected boolean amountEntered = false;
	/**
	 * Positions in the lists that getToRows and getFromRows produce, with -1 meaning nothing is
	 * selected. After recreation these indices are used against freshly built lists, so the row
	 * order must be the same both times.
	 */
	protected int toItemIndex = -1;
	protected int fromItemIndex = -1;
	protected Account fromAccount = null;
	protected Account toAccount = null;
	private IntraFIRecipientDataContainer toRecipient = null;
	/**
	 * Amount text. It is stripped of the currency symbol and commas before it goes into a request;
	 * for example "$1,250.00" becomes "1250.00".
	 */
	protected String amount = null;
	/**
	 * Formatted fee, or null when none. It is cleared at the start of every button press, and the
	 * confirmation dialog shows it only when it is non-empty.
	 */
	protected String transferFee = null;
	/**
	 * When true, eligible accounts are filtered with it and validateAmount checks the amount
	 * against the source balance instead of against the configured maximum.
	 */
	private boolean verifySourceFunds;
	/**
	 * Account type of the chosen destination row; the overpayment sheet builds its option list
	 * from this value.
	 */
	private String selectedToAccountType;
	private LinearLayout contextMsgRow;
	private ImageView contextMsgIcon;

	protected OverpaymentType overpaymentType = OverpaymentType.REGULAR;
	protected boolean showOverpaymentRow = false;
	protected MoneyControl amountInput;
	protected Button transferButton;
	/**
	 * Mirrors the button's enabled state so that it can be saved and applied again by
	 * setupTransferButton after recreation.
	 */
	protected boolean transferButtonEnabled;
	/**
	 * Guard that stops transferToAccount and transferToRecipient from sending a second request
	 * while one is pending. It is cleared by the transfer and fee success cases and by the default
	 * error path.
	 */
	protected boolean transferInProgress;
	protected TransferConfiguration.TransferMemoConfiguration memoConfiguration;
	protected LinearLayout fromRow;
	protected LinearLayout toRow;
	protected LinearLayout amountRow;
	protected LinearLayout transferTypeRow;
	protected LinearLayout memoRow;
	protected MyEditText memoText;

	private AccountDetailsDataContainer accountDetails;

	/**
	 * Inflates the layout, creates the handler and recipient loader, wires the memo row and memo
	 * watcher, and restores the three values that must exist before onActivityCreated runs.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = getThemedInflater(inflater)
				.inflate(R.layout.transfer_amount_layout, container, false);

		// Per-view state is reset here before any saved value is read, so a fresh view never
		// inherits values from an earlier one.
		sheetType = 0;
		handler = new ActivityHandler();
		// The reference is assigned after construction; until this line runs, handleMessage would
		// fail on a null activityRef.
		handler.activityRef = new WeakReference<>(this);
		recipientLoader = new RecipientLoader();
		deleteTarget = null;
		pendingRemoveRow = null;
		transferInProgress = false;

		contextMsgRow = (LinearLayout) rootView.findViewById(R.id.tr_context_msg_row);
		contextMsgIcon = (ImageView) rootView.findViewById(R.id.context_msg_icon);

		MemoRowListener memoRowListener = new MemoRowListener();
		memoRow = (LinearLayout) rootView.findViewById(R.id.tr_memo_row);
		memoRow.setOnClickListener(memoRowListener);
		memoRow.setOnTouchListener(memoRowListener);

		memoText = (MyEditText) rootView.findViewById(R.id.tr_memo_text);
		// The memo label view is passed only when accessibility is on, so the watcher updates the
		// row's spoken description only in that case.
		LinearLayout announceMemoAfterText = AccessibilityUtil.isAccessibilityEnabled(getActivity()) ? memoRow : null;
		memoText.addTextChangedListener(new MemoTextWatcher(memoText, announceMemoAfterText));

		// Only the loader state, the pending delete target and the in-progress flag are restored
		// here. The remaining saved values are read by restoreState in onActivityCreated.
		if (savedInstanceState != null) {
			recipientLoader.loadState = savedInstanceState.getInt("LOAD_MANAGER_STATE_KEY");
			deleteTarget = (RowTrackingStruct) savedInstanceState.getParcelable("DELETE_TARGET_KEY");
			transferInProgress = savedInstanceState.getBoolean("TRANSFER_IN_PROGRESS_KEY");
		}

		return rootView;
	}

	/**
	 * Restores the selection state, binds the rows and the button, fills the amount and reopens
	 * any sheet that was open at save time. It also fetches fresh account details when the launch
	 * intent asks for another transfer.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		updateTitle(0);

		// Must run before the block below that shows the saved selections, because that block
		// reads fromItemSelected, toItemIndex, sheetType and amountEntered.
		restoreState(savedInstanceState);
		if (savedInstanceState != null) {
			overpaymentType = (OverpaymentType) savedInstanceState.getSerializable("TRANSFER_OVERPAYMENT_TYPE");
			selectedToAccountType = savedInstanceState.getString("SELECTED_TO_ACCOUNT_TYPE");
			showOverpaymentRow = savedInstanceState.getBoolean("SHOW_OVERPAYMENT_ROW");
		}

		transferButton = (Button) findView(R.id.Btn_TransferAmt);
		// Android drops touches that arrive while another window covers the button.
		transferButton.setFilterTouchesWhenObscured(true);

		fromRow = (LinearLayout) findView(R.id.tr_from_row);
		toRow = (LinearLayout) findView(R.id.tr_to_row);
		amountRow = (LinearLayout) findView(R.id.tr_amount_row);
		transferTypeRow = (LinearLayout) findView(R.id.tr_transfer_type);
		amountInput = (MoneyControl) findView(R.id.tfrAmntEditTxt);

		FromRowListener fromRowListener = new FromRowListener();
		fromRow.setOnClickListener(fromRowListener);
		fromRow.setOnTouchListener(fromRowListener);

		ToRowListener toRowListener = new ToRowListener();
		toRow.setOnClickListener(toRowListener);
		toRow.setOnTouchListener(toRowListener);

		AmountRowListener amountRowListener = new AmountRowListener();
		amountRow.setOnClickListener(amountRowListener);
		amountRow.setOnTouchListener(amountRowListener);
		// The text watcher and the spoken amount description are attached only when accessibility
		// is on.
		if (AccessibilityUtil.isAccessibilityEnabled(getActivity())) {
			amountInput.addTextChangedListener(amountRowListener);
			amountRow.setContentDescription(getAmountDescription());
		}

		transferTypeRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public
			void onClick(final View view) {
				view.requestFocus();
				showBottomSheet(createOverpaymentListView());
			}
		});

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

		// Limits entry to the range from 0 to the configured maximum amount string.
		amountInput.setMinMaxFilter("0", AppUtils.resolveStringId(R.string.tranfer_max_amount));

		accountDetails = (AccountDetailsDataContainer) AppSession.getInstance().getDataContainer(AccountDetailsDataContainer.class.getName());
		setupTransferButton();

		List<Account> accountList = sortedAccounts(accountDetails);
		boolean emptyAccountList = (null == accountList) || accountList.isEmpty();
		// With no accounts the amount field is fully disabled and the button is hidden. The
		// no-account layout is shown here only on a fresh start, because onResume also calls
		// showNoAccountIfEmpty.
		if (emptyAccountList) {
			if (null == savedInstanceState) {
				showNoAccountIfEmpty();
			}
			amountInput.setClickable(false);
			amountInput.setOnEditorActionListener(null);

			amountInput.setEnabled(false);
			amountInput.setKeyListener(null);
			hideTransferButton();
		}
		else {
			// re-select any previously selected
			if (fromItemSelected) {
				// The saved index must still be inside the rebuilt list; get() is called without a
				// bounds check.
				showSelectedAccount(getFromRows().get(fromItemIndex), 100);
			}
			if (toItemSelected) {
				// For a recipient selection the rebuilt destination list contains recipient rows
				// only when the loader state restored in onCreateView is LOAD_DONE.
				showSelectedAccount(getToRows().get(toItemIndex), 101);
			}
		}

		// Without an entered amount the field is reset to the default, so a saved input value is
		// shown only after the amount row has been used.
		if (amountEntered) {
			amountInput.setVisibility(View.VISIBLE);
			amountInput.setAmount(amount);
		}
		else {
			amount = DEFAULT_TRANSFER_AMOUNT;
			amountInput.setAmount(amount);
		}

		setOverpaymentRowVisible(showOverpaymentRow);


		switch (sheetType) {
			case 100: {
				showBottomSheet(createAccountListView(100));
				break;
			}
			// The swiped row is read from the Bundle before showRecipientSheet builds the rows, so
			// addRecipientRows can show its remove button again.
			case 101: {
				if (null != savedInstanceState) {
					pendingRemoveRow = (RowTrackingStruct) savedInstanceState.getParcelable("BOTTOM_SHEET_REMOVE_ROW");
				}
				showRecipientSheet();
				break;
			}
			case 102: {
				showBottomSheet(createOverpaymentListView());
				break;
			}
			default: {
				break;
			}
		}

		memoConfiguration = ConfigProvider.get(TransferConfiguration.class).getTransferMemoConfiguration();
		if (memoConfiguration.isTransferMemoEnabled()) {
			memoRow.setVisibility(View.VISIBLE);
		}

		// Asks for fresh account details. The extra is removed right away so that a later
		// onActivityCreated with the same intent does not send the request again.
		if (getLaunchIntent().getBooleanExtra("MAKE_ANOTHER_TRANSFER_KEY", false)) {
			AccountDetailsInfoObj infoObj = new AccountDetailsInfoObj();
			infoObj.setFIID(AppUtils.resolveStringId(R.string.fiid));
			infoObj.setFICustomerId(AppSession.getInstance().customerId);

			sendRequest(infoObj);
			getLaunchIntent().removeExtra("MAKE_ANOTHER_TRANSFER_KEY");
		}
	}

	/**
	 * Saves every value that restoreState and onCreateView read back, plus the sheet type and the
	 * swiped recipient row when a sheet is open.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putBoolean("FROM_ITEM_SELECTED_BOOL", fromItemSelected);
		outState.putBoolean("TO_ITEM_SELECTED_BOOL", toItemSelected);
		outState.putInt("FROM_ITEM_SELECTED", fromItemIndex);
		outState.putInt("TO_ITEM_SELECTED", toItemIndex);
		outState.putBoolean("VERIFY_SOURCE_FUND_BOOL", verifySourceFunds);
		outState.putSerializable("TRANSFER_OVERPAYMENT_TYPE", overpaymentType);
		outState.putString("SELECTED_TO_ACCOUNT_TYPE", selectedToAccountType);
		outState.putBoolean("SHOW_OVERPAYMENT_ROW", showOverpaymentRow);
		outState.putBoolean("TRANSFER_BUTTON_ENABLED_KEY", transferButtonEnabled);
		outState.putBoolean("TRANSFER_IN_PROGRESS_KEY", transferInProgress);

		// Store any active row selection
		if ((null != bottomSheet) && bottomSheet.isShowing()) {
			outState.putInt("BOTTOM_SHEET_TYPE_KEY", sheetType);
		}

		if (null != amountInput) {
			outState.putString("TRANSFER_AMOUNT", amountInput.getText().toString());
		}
		else {
			outState.putString("TRANSFER_AMOUNT", DEFAULT_TRANSFER_AMOUNT);
		}
		outState.putBoolean("AMOUNT_ENTERED", amountEntered);
		outState.putString("TRANSFER_FEE", transferFee);

		if (null != deleteTarget) {
			outState.putParcelable("DELETE_TARGET_KEY", deleteTarget);
		}

		if (null != recipientLoader) {
			// Read under the same lock that the loader callbacks use when they write loadState.
			synchronized ("LOAD_MANAGER_STATE_KEY") {
				outState.putInt("LOAD_MANAGER_STATE_KEY", recipientLoader.loadState);
			}
		}

		if (sheetType > 0) {
			RowTrackingStruct selected = null;
			// Only the destination sheet can hold a swiped recipient. The loop keeps the first row
			// whose remove button is visible and stores its type, id and display name.
			if ((101 == sheetType) && (null != sheetRows)) {
				int selectedRowIndex = -1;
				String selectedRowId = null;
				String selectedAccountType = null;
				Iterator<TransferItem> itr = sheetRows.iterator();
				while (((-1) == selectedRowIndex) && itr.hasNext()) {
					TransferItem row = itr.next();
					if (row.isRemoveVisible()) {
						selectedRowIndex = row.getRowType();
						selectedRowId = row.getId();
						selectedAccountType = row.getDisplayName();
					}
				}
				// A row with an empty id is not stored, so reopening the sheet then shows no
				// remove button.
				if ((-1 != selectedRowIndex) && !TextUtils.isEmpty(selectedRowId)) {
					selected = new RowTrackingStruct(selectedRowIndex, selectedRowId, selectedAccountType);
				}
			}
			if (null != selected) {
				outState.putParcelable("BOTTOM_SHEET_REMOVE_ROW", selected);
			}
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Registers with the cache instance so that the Subscribe method receives confirmation events
	 * only between onResume and onPause.
	 */
	@Override
	public void onResume() {
		AppUtils.getCacheInstance().register(this);
		// Runs again on every resume, so the no-account layout also appears after a restore, which
		// onActivityCreated does not cover.
		showNoAccountIfEmpty();

		AppPrefs.putInt("currentSelectedMenuId", R.drawable.icon_transfers);
		super.onResume();
	}

	@Override
	public void onPause() {
		AppUtils.getCacheInstance().unregister(this);
		super.onPause();
	}

	/**
	 * Clearing the handler first stops further UI messages; resetSelection then dismisses any open
	 * sheet.
	 */
	@Override
	public void onDestroy() {
		handler = null;
		if (null != bottomSheet) {
			resetSelection();
		}

		super.onDestroy();
	}

	/**
	 * Branches on the session's requestType, which tells which kind of request just succeeded.
	 */
	@Override
	public void onTransferSuccess() {
		switch (AppSession.getInstance().requestType) {
			case 1002: {
				getLaunchIntent().removeExtra("MAKE_ANOTHER_TRANSFER_KEY");
				AppPrefs.putBoolean("updateAcc", false);
				break;
			}
			// A recipient list load completed. The state becomes LOAD_DONE, and when the cache
			// holds a list, message 1 refreshes the open sheet; otherwise onLoadError marks the
			// load as failed.
			case 1061: {
				boolean recipientLoadOK = false;
				// Update our recipient list
				if (DisplayUtils.hasRecipientSupport()) {
					synchronized ("LOAD_MANAGER_STATE_KEY") {
						recipientLoader.loadState = RecipientLoader.LOAD_DONE;

						IntraFIRecipientsDataContainer result = DisplayUtils.getRecipientCache();
						if (null != result) {
							new StringBuilder("Recipients list loaded. Count= ").append(result.size());
							recipientLoadOK = true;
							AppUtils.vibrateOnError();
						}
					}
					if (recipientLoadOK) {
						handler.sendEmptyMessage(1);
					}
					else {
						recipientLoader.onLoadError(null);
					}
				}
				break;
			}
			// A recipient was added. The new container is taken out of the session so it is not
			// used twice, and it is added to the cache only when the list has been loaded.
			case 1062: {
				IntraFIRecipientDataContainer newRecipient = (IntraFIRecipientDataContainer) AppSession.getInstance()
						.getDataContainer(IntraFIRecipientDataContainer.class.getName());
				AppSession.getInstance().remove(IntraFIRecipientDataContainer.class.getName());

				boolean recipientAddOK = false;
				// Make sure we have a recipient list to add the new item
				synchronized ("LOAD_MANAGER_STATE_KEY") {
					if (RecipientLoader.LOAD_DONE == recipientLoader.loadState) {
						IntraFIRecipientsDataContainer result = DisplayUtils.getRecipientCache();

						// addRecipient returning false means the id was already cached; this is
						// still treated as success, so the recipient is still selected.
						if (!result.addRecipient(newRecipient)) {
							new StringBuilder("New recipient ID is already in the recipient cache: ").append(newRecipient.getId());
							AppUtils.vibrateOnError();
						}
						recipientAddOK = true;
					}
				}
				if (recipientAddOK) {
					String selectedRecipientId = newRecipient.getId();
					if ((null != handler) && !TextUtils.isEmpty(selectedRecipientId)) {
						// NOTE: We prefer to use the handler message queue so that any request to drive the UI can be
						// executed on the UI thread.
						Message m = new Message();
						// Message 6 makes handleMessage rebuild the destination rows and select
						// the row whose type and id match the values in the bundle.
						m.what = 6;

						Bundle b = new Bundle();
						b.putInt("NEW_RECIPIENT_TYPE_KEY", 1);
						b.putString("NEW_RECIPIENT_ID_KEY", selectedRecipientId);

						m.setData(b);

						handler.sendMessage(m);
					}
				}
				break;
			}
			// Removal succeeded on the server. onRecipientRemoved already updated the cache and
			// the list, so nothing more is done here.
			case 1063: {
				// Nothing else needed - recipient is removed locally from the cache
				AppUtils.vibrateOnError();
				break;
			}
			// The transfer itself succeeded. updateAcc is set so accounts are refreshed, and the
			// detail screen gets names, numbers and the amount before the host closes.
			case 1005:
			case 1064: {
				transferInProgress = false;
				AppPrefs.putBoolean("updateAcc", true);

				Intent transferDetailsIntent = new Intent(hostContext, TransferDetailActivity.class);
				transferDetailsIntent.putExtra("from Account", DisplayUtils.getAccountName(fromAccount));
				transferDetailsIntent.putExtra("Transfer Account", amount);
				transferDetailsIntent.putExtra("displayFromAccNumber",
						fromAccount.getDisplayAccNumber());
				if (null != toAccount) {
					transferDetailsIntent.putExtra("to Account", DisplayUtils.getAccountName(toAccount));
					transferDetailsIntent.putExtra("displayToAccNumber",
							toAccount.getDisplayAccNumber());
				}
				else {
					// A recipient destination is passed under the same extras as an account, with
					// its nickname as the account name.
					if (null != toRecipient) {
						// The recipient is represented in the transaction details page as an account.
						transferDetailsIntent.putExtra("to Account", toRecipient.getNickName());
						transferDetailsIntent.putExtra("displayToAccNumber", toRecipient.getDisplayAccountNumber());
					}
				}
				startActivity(transferDetailsIntent);
				finishHost();
				break;
			}
			// Compares the entered amount with the payoff amount once both are formatted. When
			// they differ, the input and amount are replaced by the payoff value and a
			// confirmation dialog is shown. For example, 100.00 entered and 120.50 payoff shows
			// both figures. When they match, the transfer starts at once.
			case 1045: { // For fetching the Pay Off amount
				transferInProgress = false;
				TransferDetailDataContainer transferDetailDataContainer = (TransferDetailDataContainer) AppSession.getInstance()
						.getDataContainer(TransferDetailDataContainer.class.getName());
				if ((null == transferDetailDataContainer) || TextUtils.isEmpty(transferDetailDataContainer.getToAcctPayOffAmount())) {
					showAlert(R.string.AlertMessage_BackendServerError,
							R.string.AlertTitle_BackendServerError);
				}
				else {
					String formattedAmount = AppUtils.formatCurrency(amount);
					String formattedPayoffAmount = AppUtils.formatCurrency(transferDetailDataContainer.getToAcctPayOffAmount());

					if (!formattedAmount.equalsIgnoreCase(formattedPayoffAmount)) {
						amountInput.setAmount(transferDetailDataContainer.getToAcctPayOffAmount());
						amount = transferDetailDataContainer.getToAcctPayOffAmount();

						String alertMsg = overpaymentType == OverpaymentType.PAYOFF
								? AppUtils.getString2(R.string.payoff_confirmation_message, new Object[]{formattedAmount, formattedPayoffAmount})
								: AppUtils.getString2(R.string.paydown_confirmation_message, new Object[]{formattedAmount, formattedPayoffAmount});
						// Confirming posts a TransferPayoffConfirmationEvent, which
						// onTransferConfirmationClick receives while the fragment is registered.
						ConfirmationDialogFragment.newInstance(AppUtils.resolveStringId(R.string.payoff_confirmation_title),
								alertMsg,
								AppUtils.resolveStringId(R.string.payoff_confirmation_button),
								new TransferPayoffConfirmationEvent(), AppUtils.resolveStringId(R.string.AlertButton_Cancel), null)
								.show(getFragmentManager(), getClass().getName());
					}
					else {
						startTransfer();
					}
				}
				break;
			}
			// A fee response: transferFee becomes the formatted fee, or null when the response has
			// none. Dialog 104 is then built, and populateConfirmation shows the fee row only for
			// a non-empty fee.
			case 1065:
			case 1066: {
				transferInProgress = false;
				TransferDetailDataContainer transferDetailDataContainer = (TransferDetailDataContainer) AppSession.getInstance()
						.getDataContainer(TransferDetailDataContainer.class.getName());
				if (null != transferDetailDataContainer) {
					String feeTxt = transferDetailDataContainer.getTransferFee();
					if (!TextUtils.isEmpty(feeTxt)) {
						transferFee = AppUtils.formatCurrency(feeTxt);

						new StringBuilder(" Transfer fee: ").append(transferFee);
						AppUtils.vibrateOnError();
					}
					else {
						transferFee = null;
						AppUtils.vibrateOnError();
					}
				}
				showDialogById(104);
				break;
			}
			default: {
				// NO OP.

				break;
			}
		}
	}

	/**
	 * Recipient requests handle their own errors unless the shared handler has already dealt with
	 * them. Any other request may be mapped to a localized message. Errors left unhandled go to
	 * the superclass, and the button is enabled again in every case.
	 */
	@Override
	public void onServerError(final Message message) {
		ErrorDataContainer errorDataContainer = AppSession.getInstance().getError(message.arg2);
		boolean isErrorHandled = false;
		switch (AppSession.getInstance().requestType) {
			// A failed list load sets LOAD_FAILED and refreshes the sheet, which then shows the
			// error row.
			case 1061: {
				if (!isCommonErrorHandled(errorDataContainer)) {
					recipientLoader.onLoadError(errorDataContainer);
					isErrorHandled = true;
				}
				break;
			}
			case 1062: {
				if (!isCommonErrorHandled(errorDataContainer)) {
					ErrorDataContainer addError = AppSession.getInstance().getError(message.arg2);
					AppUtils.vibrateOnError();
					if (null != addError) {
						new StringBuilder("Error type: ").append(addError.getErrorType()).append(", status code: ")
								.append(addError.getHttpStatusCode()).append(", error code: ")
								.append(addError.getErrorCode()).append(", ").append(addError.getErrorMessage())
								.append(", ").append(addError.getStatusMessage());
						AppUtils.vibrateOnError();
					}

					// Closes whatever dialog is current before showing the add-recipient failure
					// alert.
					dismissCurrentDialog();
					AlertDialogUtil.showAlert(getActivity(), R.string.intra_fi_unable_to_load_recipient);

					isErrorHandled = true;
				}
				break;
			}
			case 1063: {
				if (!isCommonErrorHandled(errorDataContainer)) {
					ErrorDataContainer removeError = AppSession.getInstance().getError(message.arg2);
					AppUtils.vibrateOnError();
					if (null != removeError) {
						new StringBuilder("Error type: ").append(removeError.getErrorType()).append(", status code: ")
								.append(removeError.getHttpStatusCode()).append(", error code: ")
								.append(removeError.getErrorCode()).append(", ").append(removeError.getErrorMessage())
								.append(", ").append(removeError.getStatusMessage());
						AppUtils.vibrateOnError();
					}
					// The recipient was already dropped from the local cache, so reload the list
					// from the server and tell the user the removal did not go through.
					synchronized ("LOAD_MANAGER_STATE_KEY") {
						recipientLoader.loadRecipients();
					}
					showAlert(R.string.AlertMessage_BackendServerError, R.string.AlertTitle_BackendServerError);
					isErrorHandled = true;
				}
				break;
			}
			default: {
				// Any other request clears the in-progress flag so the user can try again.
				transferInProgress = false;

				// check for payment error codes that need to get translated
				if ((message.arg1 == 2008)
						&& (null != errorDataContainer) && !isCommonErrorHandled(errorDataContainer)) {
					// map to a localized message
					String errorTag = errorDataContainer.getErrorType();
					String errorCode = errorDataContainer.getErrorCode();
					ErrorDialogInfo errorDialogInfo = null;
					if (!TextUtils.isEmpty(errorCode)) {
						// check for a string matching the type+code
						int messageId = getResources().getIdentifier(errorTag + errorCode, "string", getActivity().getPackageName());
						if (0 != messageId) {
							String message2 = getString(messageId);
							int title = R.string.AlertTitle_Sorry;
							// Codes listed in the overpay_error_codes array get the overpayment
							// title instead of the generic one.
							if (Arrays.asList(getResources().getStringArray(R.array.overpay_error_codes)).contains(errorCode)) {
								title = R.string.overpayment_error_amount_incorrect_dialog_title;
							}
							errorDialogInfo = new ErrorDialogInfo(title, message2);
						}
					}

					if (null != errorDialogInfo) {
						showErrorAlert(errorDialogInfo.messageText, errorDialogInfo.titleResId);
						isErrorHandled = true;
					}
				}

				break;
			}
		}
		if (!isErrorHandled) {
			super.onServerError(message);
		}

		setTransferButtonEnabled(true);
	}

	/**
	 * Runs when the payoff confirmation is accepted. The amount is validated again from the input,
	 * which now holds the payoff value, before the transfer starts.
	 */
	@com.squareup.otto.Subscribe
	public
	void onTransferConfirmationClick(TransferPayoffConfirmationEvent event) {
		if (validateAmount()) {

			startTransfer();

		}
	}

	/**
	 * The dialog id is recorded in currentDialogId. Case 99 asks whether to remove a recipient,
	 * and case 104 shows the transfer summary; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int limitDialogType) {
		BaseServiceFragment.currentDialogId = limitDialogType;
		Dialog dialog;

		switch (limitDialogType) {
			case 99: {
				Context context  = ContextUtils.getThemedContext(getActivity());
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				String dialogMessage;
				// The dialog names the recipient when a delete target is known and falls back to a
				// generic question otherwise.
				if (null != deleteTarget) {
					dialogMessage = AppUtils.getString2(R.string.intra_fi_delete_recipient_remove_message, new Object[]{deleteTarget.description});
				}
				else {
					dialogMessage = AppUtils.resolveStringId(R.string.intra_fi_delete_recipient_message);
				}
				builder.setMessage(dialogMessage);

				builder.setCancelable(false)
						.setPositiveButton(AppUtils.resolveStringId(R.string.intra_fi_remove_positive_button), new DialogInterface.OnClickListener()
						{
							@Override
							public
							void onClick(final DialogInterface dialog, final int which) {
								dismissCurrentDialog();
								// Confirming starts the row collapse; the removal itself happens
								// in onRecipientRemoved.
								collapseRemovedRow();
							}
						})
						.setNegativeButton(AppUtils.resolveStringId(R.string.intra_fi_remove_negative_button), new DialogInterface.OnClickListener()
						{
							@Override
							public
							void onClick(final DialogInterface dialog, final int which) {
								dismissCurrentDialog();
								// Declining puts the swiped row back and forgets the target.
								cancelRecipientRemoval();
							}
						});

				dialog = builder.create();
				break;
			}
			case 104: {
				Context context = ContextUtils.getThemedContext(getActivity());
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View customDialogView = LayoutInflater.from(context).inflate(R.layout.transfer_dialog, null);
				TextView fromAcc = (TextView) customDialogView.findViewById(R.id.Txt_DialogFrom);
				fromAcc.setText(DisplayUtils.getAccountName(fromAccount));

				TextView fromAccNum = (TextView) customDialogView.findViewById(R.id.txt_fromAccNumber);
				fromAccNum.setText(fromAccount.getDisplayAccNumber());

				if (null != toAccount) {
					TextView toAccNum = (TextView) customDialogView.findViewById(R.id.txt_toAccNumber);
					toAccNum.setVisibility(View.VISIBLE);
					toAccNum.setText(toAccount.getDisplayAccNumber());

					TextView toAcc = (TextView) customDialogView.findViewById(R.id.Txt_DialogTo);
					toAcc.setText(DisplayUtils.getAccountName(toAccount));
				}
				else {
					if (null != toRecipient) {
						TextView toAccNum = (TextView) customDialogView.findViewById(R.id.txt_toAccNumber);
						toAccNum.setVisibility(View.VISIBLE);
						toAccNum.setText(toRecipient.getDisplayAccountNumber());

						TextView toAcc = (TextView) customDialogView.findViewById(R.id.Txt_DialogTo);
						toAcc.setText(toRecipient.getNickName());
					}
				}

				String currencySymbol = AppUtils.getCurrencySymbol();
				// When amount is null it is taken from the input and stripped the same way as in
				// the button handler.
				if (null == amount) {
					amount = getAmountText().replace(currencySymbol, "").replace(",", "").trim();
				}
				TextView amtTxt = (TextView) customDialogView.findViewById(R.id.Txt_DialogAmount);
				amtTxt.setText(AppUtils.formatCurrency(amount));

				// The type row appears only for non-regular types and shows the enum's text.
				if (overpaymentType != OverpaymentType.REGULAR) {
					((TextView) customDialogView.findViewById(R.id.transfer_type_value))
							.setText(overpaymentType.toString());
					View transferTypeRow = customDialogView.findViewById(R.id.transfer_confirmation_type_row);
					transferTypeRow.setVisibility(View.VISIBLE);
				}

				populateConfirmation(customDialogView, context);

				builder.setView(customDialogView);

				builder.setCancelable(false)
						.setPositiveButton(AppUtils.resolveStringId(R.string.AlertButton_Yes), new DialogInterface.OnClickListener()
						{
							@Override
							public
							void onClick(final DialogInterface dialog, final int which) {
								dismissCurrentDialog();

								// For LOC_PAYDOWN and PAYOFF a mode-1 request is sent, and only
								// when the destination is an account; transferToAccount gives it
								// the TEST_LOC_PAYDOWN transfer type. All other types send the
								// real transfer through startTransfer.
								if (overpaymentType == OverpaymentType.LOC_PAYDOWN ||
										overpaymentType == OverpaymentType.PAYOFF) {
									if ((overpaymentType == OverpaymentType.LOC_PAYDOWN ||
											overpaymentType == OverpaymentType.PAYOFF)) {
										if (null != toAccount) {
											transferToAccount(1);
										}
									}
								}
								else {
									startTransfer();
								}
								// The button is enabled again whichever branch ran;
								// transferInProgress alone guards against duplicate sends.
								setTransferButtonEnabled(true);
							}
						}).setNegativeButton(AppUtils.resolveStringId(R.string.AlertButton_No), new DialogInterface.OnClickListener()
						{
							@Override
							public
							void onClick(final DialogInterface dialog, final int which) {
								dismissCurrentDialog();
								setTransferButtonEnabled(true);
							}
						});

				builder.setTitle(AppUtils.resolveStringId(R.string.transfer_confirmation_dialog_title));
				dialog = builder.create();
				break;
			}
			default: {
				dialog = super.onCreateDialog(limitDialogType);
				break;
			}
		}

		return dialog;
	}

	/**
	 * With no Bundle the selection, amount, fee and sheet are cleared, the button is enabled and
	 * the funds check is read from config. With a Bundle each value is read from the key
	 * onSaveInstanceState used; a missing key gives false, 0 or null.
	 */
	protected void restoreState(final Bundle savedInstanceState) {
		if (null == savedInstanceState) {
			toItemIndex = -1;
			fromItemIndex = -1;
			toItemSelected = false;
			fromItemSelected = false;
			amount = DEFAULT_TRANSFER_AMOUNT;
			transferFee = null;
			sheetType = 0;
			transferButtonEnabled = true;

			initVerifySourceFunds();
		}
		else {
			toItemIndex = savedInstanceState.getInt("TO_ITEM_SELECTED");
			fromItemIndex = savedInstanceState.getInt("FROM_ITEM_SELECTED");
			verifySourceFunds = savedInstanceState.getBoolean("VERIFY_SOURCE_FUND_BOOL");
			toItemSelected = savedInstanceState.getBoolean("TO_ITEM_SELECTED_BOOL");
			fromItemSelected = savedInstanceState.getBoolean("FROM_ITEM_SELECTED_BOOL");
			amountEntered = savedInstanceState.getBoolean("AMOUNT_ENTERED");
			// The saved value is the raw input text and may still contain the currency symbol and
			// commas; the sending code strips them.
			amount = savedInstanceState.getString("TRANSFER_AMOUNT");
			transferFee = savedInstanceState.getString("TRANSFER_FEE");
			sheetType = savedInstanceState.getInt("BOTTOM_SHEET_TYPE_KEY");
			transferButtonEnabled = savedInstanceState.getBoolean("TRANSFER_BUTTON_ENABLED_KEY");
		}
	}

	/**
	 * A null or empty memo leaves the current memo text as it is.
	 */
	protected void setMemoText(String transferMemo) {
		if (null != memoText && !TextUtils.isEmpty(transferMemo)) {
			memoText.setText(transferMemo);
		}

	}

	/**
	 * True only when the settings container exists and the config value is present and parses as
	 * true; Boolean.parseBoolean ignores case.
	 */
	protected final
	void initVerifySourceFunds() {
		verifySourceFunds = (null != AppSettingsDataContainer.getInstance())
				&& (null != ConfigCache.getValue(R.bool.default_verify_source_funds, "transferVerifySourceFunds")) &&
				Boolean.parseBoolean(ConfigCache.getValue(R.bool.default_verify_source_funds, "transferVerifySourceFunds"));
	}

	/**
	 * Fills the source or destination summary for a picked row and records it as the selection.
	 * Row type 0 is an account and row type 1 is a recipient; the rowType argument, 100 or 101,
	 * chooses which view set is used. Any other combination returns without changes.
	 */
	private void showSelectedAccount(final TransferItem row, final int rowType) {
		if (0 == row.getRowType()) {
			TextView regdLine = (TextView) findView(R.id.tr_from_regd_line);
			TextView payoffLine = (TextView) findView(R.id.tr_to_payoff_amount_line);

			TextView topLine, middleLine, bottomLine;

			switch (rowType) {
				case 101: {
					topLine = (TextView) findView(R.id.tr_to_top_line);
					middleLine = (TextView) findView(R.id.tr_to_middle_line);
					bottomLine = (TextView) findView(R.id.tr_to_bottom_line);
					break;
				}
				case 100: {
					topLine = (TextView) findView(R.id.tr_from_top_line);
					middleLine = (TextView) findView(R.id.tr_from_middle_line);
					bottomLine = (TextView) findView(R.id.tr_from_bottom_line);
					break;
				}
				// An unknown sheet type returns before any field or view is changed.
				default: {
					return;
				}
			}

			String topText = row.getDisplayName();
			topLine.setVisibility(View.VISIBLE);
			topLine.setText(topText);
			topLine.setContentDescription(topText);

			String ownershipType;
			Account account = (Account) row.getData();

			String payoffText;

			String accessibilityText = "";

			switch (rowType) {
				// This case falls through into case 100 once the payoff line is hidden, so source
				// and destination accounts share the rendering below.
				case 101: {
					if (null != payoffLine) {
						payoffLine.setVisibility(View.GONE);
					}
				}
				case 100: {
					middleLine.setVisibility(View.VISIBLE);
					// A joint deposit shows the primary holder and member number on the middle
					// line, or the member number alone when the name is empty. Other deposits hide
					// the middle line; every deposit shows its balance at the bottom.
					if ("DEPOSIT".equalsIgnoreCase(account.getCategory())) {
						ownershipType = Account.AccountOwnershipEnum.JOINT.toString();
						if (ownershipType.equals(account.getOwnershipType())) {
							middleLine.setVisibility(View.GONE);
							String joinMember = account.getPrimaryHolderName();
							String memberNumber = account.getDisplayPrimaryMemberNumber();
							if (!TextUtils.isEmpty(joinMember)) {
								middleLine.setVisibility(View.VISIBLE);
								middleLine.setText(String.format("%s %s", joinMember, TextUtils.isEmpty(memberNumber) ? "" : memberNumber));
							}
							else {
								if (!TextUtils.isEmpty(memberNumber)) {
									middleLine.setVisibility(View.VISIBLE);
									String text = String.format("%s", memberNumber);
									middleLine.setText(text);
									middleLine.setContentDescription(text);
								}
							}
						}
						else {
							middleLine.setVisibility(View.GONE);
						}

						if (null != bottomLine) {
							bottomLine.setVisibility(View.VISIBLE);

							String balance = TextFormatter.formatAmount(AccountTextFormatter.getDepositBalance(account));
							bottomLine.setText(balance);
							bottomLine.setContentDescription(balance);
						}
					}
					else if ("LOAN".equalsIgnoreCase(row.getCategory())
							&& Account.AccountTypeEnum.CREDIT_CARD_LOAN != account.getAccountTypeEnum()) {

						// A destination loan shows the due date as "MMM d", the loan balance and,
						// when allowed, the payoff amount. A source loan shows its available
						// balance, or the current balance when none is available.
						if (rowType == 101) {
							if (!TextUtils.isEmpty(account.getDueDate())) {
								String text = AppUtils.getString2(R.string.due_prefix, new Object[]{DateUtils.formatDate(account.getDueDate(), "MMM d")});
								middleLine.setText(text);
								middleLine.setContentDescription(text);
							}
							else {
								middleLine.setVisibility(View.GONE);
							}

							if (null != bottomLine) {
								bottomLine.setVisibility(View.VISIBLE);

								String balance = TextFormatter.formatAmount(AccountTextFormatter.getLoanBalance(account));
								bottomLine.setText(balance);
								bottomLine.setContentDescription(balance);
							}

							AccountsConfiguration accountsConfiguration = ConfigProvider.get(AccountsConfiguration.class);
							boolean shouldHidePayOff = accountsConfiguration.getSuppressedFields().contains("payOffAmount");
							// The payoff line is shown only for a non-empty amount that does not
							// format the same as 0.00 and when payOffAmount is not in the
							// suppressed fields; "0" therefore stays hidden.
							if (!TextUtils.isEmpty(account.getPayOffAmount()) && payoffLine != null
									&& !AppUtils.formatCurrency(account.getPayOffAmount()).equals(AppUtils.formatCurrency("0.00"))
									&& !shouldHidePayOff) {
								payoffLine.setVisibility(View.VISIBLE);
								payoffText = AppUtils.getString2(R.string.transfer_to_account_payoff_text, new Object[]{AppUtils.formatCurrency(account.getPayOffAmount())});
								payoffLine.setText(payoffText);
								payoffLine.setContentDescription(payoffText);
							}

						}
						else {
							middleLine.setVisibility(View.GONE);
							if (null != bottomLine) {
								if (account.hasAvailableBalance()) {
									bottomLine.setVisibility(View.VISIBLE);
									String balance = TextFormatter.formatAmount(account.getAvailableBalance());
									bottomLine.setText(balance);
									bottomLine.setContentDescription(balance);
								}
								else {
									bottomLine.setVisibility(View.VISIBLE);
									String balance = TextFormatter.formatAmount(account.getCurrentBalance());
									bottomLine.setText(balance);
									bottomLine.setContentDescription(balance);
								}
							}
						}
					}
					else if ("LOAN".equalsIgnoreCase(row.getCategory())
							&& Account.AccountTypeEnum.CREDIT_CARD_LOAN == account.getAccountTypeEnum()) {
						if (rowType == 101) {
							// The middle line has one of three messages, depending on whether the
							// next payment, the last statement balance or both are present; with
							// neither it is hidden. The bottom line shows the current balance.
							if (!TextUtils.isEmpty(account.getNextPayment()) && !TextUtils.isEmpty(account.getLastStateMentBal())) {
								middleLine.setVisibility(View.VISIBLE);
								String text = String.format(AppUtils.resolveStringId(
										R.string.Tranfer_min_due_of_message), TextFormatter.formatAmount(account.getNextPayment()), TextFormatter.formatAmount(account.getLastStateMentBal()));
								middleLine.setText(text);
								middleLine.setContentDescription(text);
							}
							else if (TextUtils.isEmpty(account.getNextPayment()) && !TextUtils.isEmpty(account.getLastStateMentBal())) {
								middleLine.setVisibility(View.VISIBLE);
								String text = String.format(AppUtils.resolveStringId(
										R.string.Tranfer_stmt_bal_message), TextFormatter.formatAmount(account.getLastStateMentBal()));
								middleLine.setText(text);
								middleLine.setContentDescription(text);
							}
							else if (TextUtils.isEmpty(account.getLastStateMentBal()) && !TextUtils.isEmpty(account.getNextPayment())) {
								middleLine.setVisibility(View.VISIBLE);
								String text = String.format(AppUtils.resolveStringId(
										R.string.Tranfer_min_due_message), TextFormatter.formatAmount(account.getNextPayment()));
								middleLine.setText(text);
								middleLine.setContentDescription(text);
							}
							else {
								middleLine.setVisibility(View.GONE);
							}

							if (null != bottomLine) {
								bottomLine.setVisibility(View.VISIBLE);

								String balance = TextFormatter.formatAmount(account.getCurrentBalance());
								bottomLine.setText(balance);
								bottomLine.setContentDescription(balance);
							}

							AccountsConfiguration accountsConfiguration = ConfigProvider.get(AccountsConfiguration.class);
							boolean shouldHidePayOff = accountsConfiguration.getSuppressedFields().contains("payOffAmount");
							if (!TextUtils.isEmpty(account.getPayOffAmount()) && payoffLine != null
									&& !AppUtils.formatCurrency(account.getPayOffAmount()).equals(AppUtils.formatCurrency("0.00"))
									&& !shouldHidePayOff) {
								payoffLine.setVisibility(View.VISIBLE);
								payoffText = AppUtils.getString2(R.string.transfer_to_account_payoff_text, new Object[]{AppUtils.formatCurrency(account.getPayOffAmount())});
								payoffLine.setText(payoffText);
								payoffLine.setContentDescription(payoffText);
							}

						}
						else {
							middleLine.setVisibility(View.GONE);
							if (null != bottomLine) {
								if (account.hasAvailableBalance()) {
									bottomLine.setVisibility(View.VISIBLE);
									String balance = TextFormatter.formatAmount(account.getAvailableBalance());
									bottomLine.setText(balance);
									bottomLine.setContentDescription(balance);
								}
								else {
									bottomLine.setVisibility(View.VISIBLE);
									String balance = TextFormatter.formatAmount(account.getCurrentBalance());
									bottomLine.setText(balance);
									bottomLine.setContentDescription(balance);
								}
							}
						}
					}
					else if ("INVESTMENT".equalsIgnoreCase(account.getCategory())) {
						// Investment accounts follow the same joint-holder rule as deposits but
						// always show the current balance.
						ownershipType = Account.AccountOwnershipEnum.JOINT.toString();
						if (ownershipType.equals(account.getOwnershipType())) {
							middleLine.setVisibility(View.GONE);
							String joinMember = account.getPrimaryHolderName();
							String memberNumber = account.getDisplayPrimaryMemberNumber();
							if (!TextUtils.isEmpty(joinMember)) {
								middleLine.setVisibility(View.VISIBLE);
								String text = String.format("%s %s", joinMember, TextUtils.isEmpty(memberNumber) ? "" : memberNumber);
								middleLine.setText(text);
								middleLine.setContentDescription(text);
							}
							else {
								if (!TextUtils.isEmpty(memberNumber)) {
									middleLine.setVisibility(View.VISIBLE);
									String text = String.format("%s", memberNumber);
									middleLine.setText(text);
									middleLine.setContentDescription(text);
								}
							}
						}
						else {
							middleLine.setVisibility(View.GONE);
						}

						if (null != bottomLine) {
							bottomLine.setVisibility(View.VISIBLE);
							String balance = TextFormatter.formatAmount(account.getCurrentBalance());
							bottomLine.setText(balance);
							bottomLine.setContentDescription(balance);
						}
					}
					else if ("CROSS_USER_ACCOUNT".equalsIgnoreCase(account.getCategory())) {
						// NO primary holder info.
						if (TextUtils.isEmpty(account.getPrimaryHolderName())) {
							// Cross-user accounts show the holder name when present and a fixed
							// linked label in place of a balance.
							middleLine.setVisibility(View.GONE);
						}
						else {
							middleLine.setText(account.getPrimaryHolderName());
							middleLine.setVisibility(View.VISIBLE);
						}

						if (null != bottomLine) {
							bottomLine.setVisibility(View.VISIBLE);
							String linked = AppUtils.resolveStringId(R.string.Transfer_linked);
							bottomLine.setText(linked);
							bottomLine.setContentDescription(linked);
						}
					}
					// Builds the spoken summary from visible lines in the order top, bottom,
					// middle, payoff, each separated by a carriage return.
					if (AccessibilityUtil.isAccessibilityEnabled(AppUtils.getContext())) {
						if (null != topLine) {
							int visibility = topLine.getVisibility();
							if (View.VISIBLE == visibility) {
								accessibilityText += (" " + topLine.getText() + "\r");
							}
						}
						if (null != bottomLine) {
							int visibility = bottomLine.getVisibility();
							if (View.VISIBLE == visibility) {
								accessibilityText += (" " + bottomLine.getText() + "\r");
							}
						}
						if ((null != middleLine) && (View.VISIBLE == middleLine.getVisibility())) {
							accessibilityText += (" " + middleLine.getText() + "\r");
						}
						if ((null != payoffLine) && (View.VISIBLE == payoffLine.getVisibility())) {
							accessibilityText += (" " + payoffLine.getText());
						}
					}
				}
			}

			if (100 == rowType) {
				findView(R.id.tr_from_layout).setVisibility(View.VISIBLE);

				fromAccount = account;
				// The index comes from a fresh list matched with equals. A row missing from that
				// list gives -1 and leaves fromItemSelected false.
				fromItemIndex = indexOfRow(getFromRows(), row);
				fromItemSelected = (-1) != fromItemIndex;

				onSelectionChanged();

				regdLine.setVisibility(View.GONE);
				// The RegD line is hidden first and shown again only when the account has
				// non-empty RegD text.
				if (account.hasRegDInfo()) {
					final String regDInfo = AccountHelper.getRegDInfo(account);
					if (!TextUtils.isEmpty(regDInfo)) {
						regdLine.setText(regDInfo);
						regdLine.setVisibility(View.VISIBLE);
					}
				}

				announce(AppUtils.resolveStringId(R.string.from_account_prefix).concat(accessibilityText));
			}
			else {
				findView(R.id.tr_to_layout).setVisibility(View.VISIBLE);
				findView(R.id.tr_to_recipient_layout).setVisibility(View.GONE);

				toAccount = account;
				// Choosing an account clears any recipient so that only one destination is ever
				// set.
				toRecipient = null;

				toItemIndex = indexOfRow(getToRows(), row);
				toItemSelected = (-1) != toItemIndex;

				onSelectionChanged();
				announce(AppUtils.resolveStringId(R.string.to_account_prefix).concat(accessibilityText));

				// Manage context msg display
				String contextMsg = null;
				String accountType = account.getAccountType();
				TransferConfiguration.ContextualMessageConfiguration config = ConfigProvider.get(TransferConfiguration.class).getContextualMessageConfiguration();
				// The contextual message comes from config for this account type; with the feature
				// off or no message configured, the row is hidden.
				if (null != config && config.isContextMessageEnabled()) {
					contextMsg = config.getContextualMessagesByAccountType(accountType);
				}

				if (null == contextMsg) {
					contextMsgRow.setVisibility(View.GONE);
				}
				else {
					contextMsgRow.setVisibility(View.VISIBLE);
					TextView contextMsgLabel = (TextView) findView(R.id.transfer_context_msg_label);
					contextMsgLabel.setText(contextMsg);

					contextMsgIcon.setContentDescription(contextMsg);
				}

			}
		}
		else if ((101 == rowType)
				&& 1 == row.getRowType()) {
			// A recipient shows only its display name. The account layout and context message are
			// hidden, and toAccount is cleared.
			findView(R.id.tr_to_layout).setVisibility(View.GONE);
			findView(R.id.tr_to_recipient_layout).setVisibility(View.VISIBLE);
			contextMsgRow.setVisibility(View.GONE);

			// Populate the recipient display
			TextView recipientLine = (TextView) findView(R.id.tr_to_recipient_line);
			String text = row.getDisplayName();
			recipientLine.setText(text);
			recipientLine.setContentDescription(text);

			toRecipient = (IntraFIRecipientDataContainer) row.getData();
			toAccount = null;

			toItemIndex = indexOfRow(getToRows(), row);
			toItemSelected = (-1) != toItemIndex;

			onSelectionChanged();

			announce(AppUtils.resolveStringId(R.string.to_recipient_prefix).concat(row.getDisplayName()));
		}
	}

	/**
	 * Linear search with equals. It returns the first matching position, or -1 when nothing
	 * matches or the list is empty.
	 */
	private static int indexOfRow(final List<TransferItem> rows, final TransferItem target) {
		int index = 0;
		while ((index < rows.size()) && !rows.get(index).equals(target)) {
			++index;
		}
		return (index < rows.size()) ? index : -1;
	}

	/**
	 * Hook that runs after every source or destination selection; subclasses override it to react.
	 */
	protected void onSelectionChanged() {
		// default implementation does nothing
	}

	/**
	 * Only when accessibility is on and the text is non-empty, posts message 99, and the handler
	 * announces the text through fromRow on the UI thread.
	 */
	private void announce(final CharSequence text) {
		if (AccessibilityUtil.isAccessibilityEnabled(hostContext)) {
			if ((null != handler) && !TextUtils.isEmpty(text)) {
				Bundle b = new Bundle();
				b.putString("ACCESSIBILITY_STRING_KEY", text.toString());

				Message m = new Message();
				m.what = 99;

				m.setData(b);

				handler.sendMessage(m);
			}
		}
	}

	/**
	 * Rebuilt from the session on each call. With no eligible account the list holds one message
	 * row of type 91, so its size is never zero.
	 */
	protected final List<TransferItem> getFromRows() {
		List<Account> accounts = getAccountsFor(100);
		List<TransferItem> rows = new ArrayList<>(accounts.size());
		DisplayUtils.addAccountRows(rows, accounts);

		if (rows.isEmpty()) {
			DisplayUtils.addMessageRow(rows, 91, AppUtils.resolveStringId(R.string.no_eligible_account));
		}
		return rows;
	}

	/**
	 * Account rows, or the message row, come first and recipient rows are appended after them.
	 * Recipient indices therefore shift whenever the eligible account count changes.
	 */
	protected final List<TransferItem> getToRows() {
		List<Account> accounts = getAccountsFor(101);
		List<TransferItem> rows = new ArrayList<>(accounts.size());
		DisplayUtils.addAccountRows(rows, accounts);

		if (rows.isEmpty()) {
			DisplayUtils.addMessageRow(rows, 91, AppUtils.resolveStringId(R.string.no_eligible_account));
		}

		addRecipientRows(rows);
		return rows;
	}

	/**
	 * Recipient rows are added only when loadState is LOAD_DONE; the first test also accepts
	 * LOAD_FAILED, but hasLoadFailed then excludes it. A failed load adds a type 92 error row, and
	 * an idle or loading state adds an empty placeholder. A loaded list also ends with the
	 * add-recipient row.
	 */
	protected
	void addRecipientRows(final List<TransferItem> rows) {
		if (DisplayUtils.hasRecipientSupport()) {
			boolean isRecipientLoaded = (RecipientLoader.LOAD_DONE == recipientLoader.loadState)
					|| (RecipientLoader.LOAD_FAILED == recipientLoader.loadState);

			if (isRecipientLoaded && !recipientLoader.hasLoadFailed()) {
				IntraFIRecipientsDataContainer recipients = DisplayUtils.getRecipientCache();
				List<IntraFIRecipientDataContainer> list = (null != recipients) ? recipients.getRecipients() : new ArrayList<IntraFIRecipientDataContainer>();

				for (IntraFIRecipientDataContainer recipient : list) {
					rows.add(new RecipientAccountItem(recipient));
				}

				rows.add(new RecipientTransferItem());

				// The restored swiped row is marked once and then dropped.
				if (null != pendingRemoveRow) {
					selectRecipientRow(rows, pendingRemoveRow);
					pendingRemoveRow = null;
				}
			}
			else {
				if (recipientLoader.hasLoadFailed()) {
					String errorText = AppUtils.resolveStringId(R.string.intra_fi_error_recipients);
					DisplayUtils.addMessageRow(rows, 92, errorText);
				}
				else {
					// recipients are not loaded yet
					rows.add(new EmptyTransferItem());
				}
			}
		}
	}

	/**
	 * Shows the remove button on the first row whose type and id match; a null argument does
	 * nothing.
	 */
	private static void selectRecipientRow(final List<TransferItem> rows, final RowTrackingStruct selectedInfo) {
		if (null != selectedInfo) {
			boolean found = false;
			Iterator<TransferItem> iterator = rows.iterator();
			while (!found && iterator.hasNext()) {
				TransferItem row = iterator.next();
				if ((row.getRowType() == selectedInfo.rowType)
						&& (row.getId().equals(selectedInfo.rowId))) {
					row.setRemoveVisible(true);
					found = true;
				}
			}
		}
	}

	/**
	 * Reads the account container from the session on every call, so it reflects data fetched
	 * after onActivityCreated, unlike the accountDetails field.
	 */
	private List<Account> getAccountsFor(final int rowType) {
		AccountDetailsDataContainer accounts = (AccountDetailsDataContainer) AppSession.getInstance().getDataContainer(AccountDetailsDataContainer.class.getName());
		List<Account> accountList = sortedAccounts(accounts);
		return AccountHelper.getEligibleAccounts(accountList, rowType, verifySourceFunds);
	}

	/**
	 * Builds the source (100) or destination (101) sheet. As side effects it sets sheetType,
	 * sheetRows and rowAdapter, which the swipe and removal code rely on. It returns null when no
	 * inflater is available.
	 */
	@SuppressLint("InflateParams")
	private View createAccountListView(final int rowType) {
		String listTitle = (100 == rowType) ? getString(R.string.transfer_sheet_title_from)
				: getString(R.string.transfer_sheet_title_to);

		LayoutInflater systemService = (LayoutInflater) getHostContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null != systemService) {

			View sListView = systemService.inflate(R.layout.transfers_account_list_layout, null);
			RecyclerView list = (RecyclerView) sListView.findViewById(R.id.list);
			list.setHasFixedSize(false);

			LinearLayoutManager llm = new LinearLayoutManager(getActivity());
			llm.setOrientation(LinearLayoutManager.VERTICAL);
			list.setLayoutManager(llm);
			list.addItemDecoration(new DividerItemDecoration(list.getContext(), llm.getOrientation()));

			TextView title = (TextView) sListView.findViewById(R.id.title);

			Drawable gradientDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.dialog_header_gradient_background, null);
			if (null != gradientDrawable) {
				// The header gradient is drawn at alpha 80 of 255.
				gradientDrawable.setAlpha(80);
			}
			title.setText(listTitle);

			title.setBackground(gradientDrawable);

			sheetType = rowType;

			sheetRows = (100 == rowType) ? getFromRows() : getToRows();
			rowAdapter = new TransferRowAdapter(hostContext, this, sheetRows, rowType);
			list.setAdapter(rowAdapter);
			// Swipe-to-remove is on and long-press drag is off; onSwipeProgress decides whether a
			// swiped row may be removed.
			SwipeItemTouchCallback callback = new SwipeItemTouchCallback(rowAdapter, this);
			callback.swipeEnabled = true;
			callback.longPressDragEnabled = false;
			new ItemTouchHelper(callback).attachToRecyclerView(list);

			list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			if (AccessibilityUtil.isAccessibilityEnabled(getHostContext())) {
				title.setClickable(true);
				announce(title.getText());
			}

			return sListView;
		}

		return null;
	}

	/**
	 * Once a swipe in sub-state 1 goes beyond 100 pixels, the holder becomes removable only if its
	 * row is a recipient (row type 1), so account rows can never be removed. It always returns
	 * true.
	 */
	@Override
	public final boolean onSwipeProgress(final RecyclerView.ViewHolder vh, final float dX, final int dxSubState) {
		if ((1 == dxSubState) && (100.0F < Math.abs(dX))) {
			TransferRowAdapter.RowViewHolder holder = (TransferRowAdapter.RowViewHolder) vh;

			holder.removable = 1 == holder.item.getRowType();
		}
		return true;
	}

	/**
	 * Reuses an existing sheet. The dismiss listener clears the field, so the next call after a
	 * dismiss creates a new dialog.
	 */
	private void showBottomSheet(final View content) {
		if (null == bottomSheet) {
			bottomSheet = new BottomSheetDialog(getActivity());
		}

		bottomSheet.setContentView(content);
		bottomSheet.setOnDismissListener(dismissListener);
		bottomSheet.show();
	}

	/**
	 * Shows the row and closes the sheet. Each new destination resets the overpayment type to
	 * REGULAR. For a destination account the type row appears only when the payment rule is
	 * UNKNOWN_TO_CLIENT, the FI account type is non-empty, loan overpayment is enabled and there
	 * is at least one option. Recipients never show it, and source picks leave it alone.
	 */
	@Override
	public final void onRowSelected(final int rowType, final TransferItem row) {
		showSelectedAccount(row, rowType);
		resetSelection();

		if (0 == row.getRowType()) {
			if (101 == rowType) {

				selectedToAccountType = row.getAccountType();
				overpaymentType = OverpaymentType.REGULAR;
				Account account = (Account) row.getData();
				boolean showRow = false;
				if (account != null) {
					TransferConfiguration configuration = ConfigProvider.get(TransferConfiguration.class);
					String accountCode = account.getFiAccountType();
					if (account.getPaymentRule() == Account.PaymentRule.UNKNOWN_TO_CLIENT && !TextUtils.isEmpty(accountCode) && configuration.getLoanOverPayment().isEnabled()) {
						List<OverpaymentType> overpaymentTypeList = DisplayUtils.getOverpaymentTypes(accountCode);
						showRow = !overpaymentTypeList.isEmpty();
					}
				}
				setOverpaymentRowVisible(showRow);
			}
		}
		else {
			if (1 == row.getRowType()) {

				selectedToAccountType = row.getAccountType();
				overpaymentType = OverpaymentType.REGULAR;
				setOverpaymentRowVisible(false);
			}
		}
	}

	/**
	 * Acts only in the destination sheet. It records the row as the delete target and asks for
	 * confirmation with dialog 99.
	 */
	@Override
	public final void onRowRemoveRequested(final TransferItem rowToRemove) {
		if ((101 == sheetType) && (null != sheetRows) && (null != rowAdapter)) {
			int rowType = rowToRemove.getRowType();
			String recipientId = rowToRemove.getId();
			String accountNickname = rowToRemove.getDisplayName();

			deleteTarget = new RowTrackingStruct(rowType, recipientId, accountNickname);
			showDialogById(99);
		}
	}

	/**
	 * Closes any sheet and starts the add screen through the host activity with request code 99.
	 */
	@Override
	public final void onAddRecipientRequested() {
		AppUtils.vibrateOnError();

		resetSelection();

		Intent intent = new Intent(getHostContext(), AddIntraFIRecipientActivity.class);
		getActivity().startActivityForResult(intent, 99);
	}

	/**
	 * Runs after a confirmed removal. It finds the target in the open sheet and notes whether it
	 * was the selected recipient. The recipient is dropped from the cache and a removal request is
	 * sent only when the list is loaded and the row is a recipient. The sheet is then refreshed
	 * with message 3, which also clears the selection, or message 5.
	 */
	@Override
	public final void onRecipientRemoved() {
		boolean updateList = false;
		boolean resetSelection = false;
		if (null != deleteTarget) {
			if ((101 == sheetType) && (null != sheetRows)) {
				boolean found = false;
				Iterator<TransferItem> itr = sheetRows.iterator();
				while (!found && itr.hasNext()) {
					TransferItem row = itr.next();
					if ((row.getRowType() == deleteTarget.rowType)
							&& (row.getId().equals(deleteTarget.rowId))) {
						found = true;
						updateList = true;

						new StringBuilder("Removed recipient: ").append(deleteTarget.rowId);
						AppUtils.vibrateOnError();

						// Clear the selection when the removed recipient is the selected one
						if ((null != toRecipient) && row.getId().equals(toRecipient.getId())) {
							resetSelection = true;
						}
					}
				}
			}

			if ((null != recipientLoader) && recipientLoader.removeCachedRecipient(deleteTarget.rowType, deleteTarget.rowId)
					&& (1 == deleteTarget.rowType)) {
				String recipientId = deleteTarget.rowId;

				if (!TextUtils.isEmpty(recipientId)) {
					AppUtils.vibrateOnError();

					IntraFIRecipientInfoObj obj = new IntraFIRecipientInfoObj(1063);
					obj.setFIID(AppUtils.resolveStringId(R.string.fiid));
					obj.setFICustomerId(AppSession.getInstance().customerId);
					obj.setRecipientId(recipientId);
					// The request is sent after the local cache update. On failure onServerError
					// reloads the whole list so the cache matches the server again.
					sendRequest(obj, true);

					Analytics.track(AnalyticsEvent.TRANSFER_RECIPIENT_REMOVED);
				}
			}

			deleteTarget = null;

			if (updateList) {
				if (resetSelection) {
					handler.sendEmptyMessage(3);
				}
				else {
					handler.sendEmptyMessage(5);
				}
			}
		}
	}

	/**
	 * Undoes a swipe the user declined. The matching row loses its swiped and remove-button flags
	 * and is redrawn; the target is cleared even when no row matched.
	 */
	private void cancelRecipientRemoval() {
		if ((null != deleteTarget) && (101 == sheetType) && (null != sheetRows)) {
			Iterator<TransferItem> itr = sheetRows.iterator();
			TransferItem row = null;
			boolean found = false;
			while (!found && itr.hasNext()) {
				row = itr.next();
				if ((row.getRowType() == deleteTarget.rowType) && row.getId().equals(deleteTarget.rowId)) {
					found = true;
				}
			}
			if (found) {
				row.setSwiped(false);
				row.setRemoveVisible(false);
				new StringBuilder("Denied removal of recipient: ").append(deleteTarget.rowId);
				AppUtils.vibrateOnError();
				rowAdapter.updateRow(row);
			}
		}
		deleteTarget = null;
	}

	/**
	 * With no row view to animate, the removal callback runs at once. Otherwise the row height is
	 * animated down to 1 pixel over 200 ms and the collapse listeners take over from there.
	 */
	private void collapseRemovedRow() {
		if (null != rowAdapter) {
			TransferRowAdapter adapter = rowAdapter;
			View removedRow = adapter.removeTarget.rowView;
			if (null == removedRow) {
				adapter.listener.onRecipientRemoved();
			}
			else {
				// Shrink the removed row before the list is refreshed
				adapter.collapsedRow = removedRow;
				TransferRowAdapter.RowCollapser collapser = adapter.new RowCollapser(removedRow);
				ValueAnimator animator = ValueAnimator.ofInt(collapser.rowView.getHeight(), 1).setDuration(200L);
				animator.addListener(new RowCollapseEndListener(collapser));
				animator.addUpdateListener(new RowCollapseUpdateListener(collapser));
				animator.start();
			}
		}
	}

	/**
	 * Only in the destination sheet. The shared list is refilled in place so the adapter keeps the
	 * same reference. A collapsed row gets its height back because its view may be reused for
	 * another item.
	 */
	private void refreshRecipientRows() {
		if ((101 == sheetType) && (null != rowAdapter) && (null != sheetRows)) {
			sheetRows.clear();
			sheetRows.addAll(getToRows());
			TransferRowAdapter adapter = rowAdapter;
			if (null != adapter.collapsedRow) {
				ViewGroup.LayoutParams layoutParams = adapter.collapsedRow.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				adapter.collapsedRow.setLayoutParams(layoutParams);
				adapter.collapsedRow = null;
			}
			rowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides both destination layouts and clears every destination field, so validateAmount asks
	 * for a destination again.
	 */
	private void clearSelectedRecipient() {
		findView(R.id.tr_to_layout).setVisibility(View.GONE);
		findView(R.id.tr_to_recipient_layout).setVisibility(View.GONE);
		toRecipient = null;
		toAccount = null;
		toItemSelected = false;
		toItemIndex = -1;
	}

	/**
	 * Shows the no-account layout when there are no accounts or exactly one account whose status
	 * is CLOSED in any letter case. It hides the transfer form but never shows it again.
	 */
	private void showNoAccountIfEmpty() {
		View noAccountLayout = null;

		List<Account> accounts = sortedAccounts(accountDetails);
		boolean emptyList = (null == accounts) || accounts.isEmpty();
		if (emptyList || ((1 == accounts.size()) && accounts.get(0).getAccountStatus().equalsIgnoreCase(
				"CLOSED"))) {
			noAccountLayout = findView(R.id.no_account_layout);
			TextView line1 = (TextView) noAccountLayout.findViewById(R.id.no_data_line_1);
			String text = AppUtils.resolveStringId(R.string.no_account_found);
			TextView line2 = (TextView) noAccountLayout.findViewById(R.id.no_data_line_2);
			line2.setText(text);
			line1.setVisibility(View.GONE);
		}

		if (null != noAccountLayout) {
			findView(R.id.transfer_container).setVisibility(View.GONE);

			noAccountLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns null, not an empty list, when the container is null; callers check for both.
	 */
	private static List<Account> sortedAccounts(AccountDetailsDataContainer accounts) {
		List<Account> accountList = null;
		if (null != accounts) {
			accountList = accounts.getSortedList();
		}
		return accountList;
	}

	protected final String getAmountText() {
		return amountInput.getText().toString();
	}

	/**
	 * Takes the user to the first missing step by clicking its row: source, then destination, then
	 * amount. It then checks the amount against the minimum and then against either the source
	 * balance or the configured maximum. Finally it rejects the same account on both sides. It
	 * returns true only when every check passes and the text parsed as a float.
	 */
	protected boolean validateAmount() {
		boolean validated = false;
		String currencySymbol = AppUtils.getCurrencySymbol();
		// Strips the symbol and commas, so "$1,234.50" parses as 1234.5. Text that does not parse
		// counts as 0, which normally fails the minimum check.
		String amount = getAmountText().replace(currencySymbol, "").replace(",", "").trim();
		boolean parsed = false;
		float floatAmount;
		try {
			floatAmount = Float.parseFloat(amount);
			parsed = true;
		}
		catch (Exception e) {
			floatAmount = 0.0f;
		}

		String errorMessage;
		int errorTitleId = 0;

		if (!fromItemSelected) {
			fromRow.performClick();
		}
		else {
			if (!toItemSelected) {
				toRow.performClick();
			}
			else {
				if (!amountEntered) {
					amountRow.performClick();
				}
				else {
					if (TextUtils.isEmpty(amount) || floatAmount < Float.parseFloat(AppUtils.resolveStringId(R.string.transfer_min_amount))) {
						errorMessage = AppUtils.getString2(R.string.Invalid_ammount_filled, new Object[]{AppUtils.formatCurrency(AppUtils.resolveStringId(R.string.transfer_min_amount))});
						errorTitleId = R.string.Dialog_Information_Title;

						showInfoAlert(errorMessage, errorTitleId);
					}
					else {
						boolean amountError = false;
						float availableAmount = 0;
						if (verifySourceFunds) {
							// The available balance is used unless it is null or "0.00", in which
							// case the current balance is used instead. With available "0.00" and
							// current "50.00", an amount of 60 is rejected. If both are missing or
							// zero the limit stays 0.
							if ((null != fromAccount.getAvailableBalance()) && !fromAccount.getAvailableBalance().equalsIgnoreCase("0.00")) {
								availableAmount = Float.parseFloat(fromAccount.getAvailableBalance());
							}
							else {
								if ((null != fromAccount.getCurrentBalance()) && !fromAccount.getCurrentBalance().equalsIgnoreCase("0.00")) {
									availableAmount = Float.parseFloat(fromAccount.getCurrentBalance());
								}
							}

							if (floatAmount > availableAmount) {
								errorMessage = AppUtils.resolveStringId(R.string.dialog_insufficient_amount);
								errorTitleId = R.string.Dialog_Information_Title;

								showInfoAlert(errorMessage, errorTitleId);
								amountError = true;
							}
						}
						else {
							if (floatAmount > Float.parseFloat(AppUtils.resolveStringId(R.string.tranfer_max_amount))) {
								errorMessage = AppUtils.getString2(R.string.Invalid_max_ammount_filled,
										new Object[]{AppUtils.formatCurrency(AppUtils.resolveStringId(R.string.tranfer_max_amount))});
								errorTitleId = R.string.Dialog_Information_Title;

								showInfoAlert(errorMessage, errorTitleId);
								amountError = true;
							}
						}

						if (!amountError) {
							// Compares only accounts; a recipient destination always passes this
							// check.
							if ((null != fromAccount) && fromAccount.equals(toAccount)) {
								showAlert(R.string.Select_dif_account, R.string.Dialog_Information_Title);
							}
							else {
								validated = parsed;
							}
						}
					}
				}
			}
		}

		return validated;
	}

	/**
	 * Shows the fee row, with a tinted alert icon and HTML-formatted text, only when a fee is set.
	 * The configured notice is shown when non-empty, and its scroll container is made visible only
	 * in portrait.
	 */
	protected final void populateConfirmation(final View fragmentView, final Context context) {
		if (!TextUtils.isEmpty(transferFee)) {
			TextView feeText = (TextView) fragmentView.findViewById(R.id.transfer_fee_text);
            
            Drawable icon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.icon_alert_transfer_fee, null);
            if (null != icon) {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.transfer_alert_icon), PorterDuff.Mode.SRC_ATOP);
            }
            
            feeText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

			String feeAmountText = AppUtils.getString2(R.string.dialog_transfer_fee_text, new Object[]{transferFee});
			feeText.setText(Html.fromHtml(feeAmountText));

			View feeRow = fragmentView.findViewById(R.id.transfer_fee_row);
			feeRow.setVisibility(View.VISIBLE);
		}

		// Transfer notice
		String feeNotice = ConfigProvider.get(TransferConfiguration.class).getConfirmationMessage().getString();
		if (!TextUtils.isEmpty(feeNotice)) {
			TextView noticeText = (TextView) fragmentView.findViewById(R.id.confirmation_message_text);
			noticeText.setText(feeNotice);
			noticeText.setVisibility(View.VISIBLE);

			if (!AppUtils.isLandscape()) {
				fragmentView.findViewById(R.id.confirmation_message_scroll).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends the real transfer: mode 0 for an account, or the non-test request for a recipient. It
	 * does nothing when no destination is set.
	 */
	private void startTransfer() {
		if (null != toAccount) {
			transferToAccount(0);
		}
		else {
			if (null != toRecipient) {
				transferToRecipient(false);
			}
		}
	}

	/**
	 * For any type other than LOC_PAYDOWN or PAYOFF it clears the fee and sends the test variant,
	 * mode 2 or the recipient test request, and returns true. For those two types, or with no
	 * destination, it returns false and the button handler opens dialog 104 directly.
	 */
	protected boolean startTransferRequest() {
		boolean transferStarted = false;
		if ((overpaymentType != OverpaymentType.LOC_PAYDOWN && overpaymentType != OverpaymentType.PAYOFF)) {
			transferFee = null;
			if (null != toAccount) {

				transferToAccount(2);
				transferStarted = true;
			}
			else {
				if (null != toRecipient) {
					transferToRecipient(true);
					transferStarted = true;
				}
			}
		}
		return transferStarted;
	}

	/**
	 * Sends a recipient transfer unless one is already pending. The test flag chooses the test or
	 * real transfer type name and is also passed to the request object. The memo is added only
	 * when the feature is on and the text is non-empty.
	 */
	private void transferToRecipient(final boolean testRequest) {
		if (!transferInProgress) {
			transferInProgress = true;

			String transferTypeName;
			if (testRequest) {
				transferTypeName = DisplayUtils.TransferType.TEST_LUCKY_TRANSFER.name();
			}
			else {
				transferTypeName = DisplayUtils.TransferType.LUCKY_TRANSFER.name();
			}

			IntraFITransferMoneyInfoObj info = new IntraFITransferMoneyInfoObj(testRequest);
			String currencySymbol = AppUtils.getCurrencySymbol();
			info.setAmount(null != amount ? amount.replace(currencySymbol, "").replace(",", "").trim() : "");
			info.setFromAccount(fromAccount.getAcctIdentifier());
			info.setUserId(AppSession.getInstance().customerId);
			info.setTransferType(transferTypeName);
			info.setToRecipientId(toRecipient.getId());

			if (memoConfiguration.isTransferMemoEnabled() && !TextUtils.isEmpty(memoText.getText())) {
				info.setTransferMemo(memoText.getText().toString());
			}

			sendRequest(info);
		}
	}

	/**
	 * Mode 0 sets TRANSFER and mode 2 sets TEST_TRANSFER; mode 1 sets no type of its own. The
	 * overpayment type then adds a payment option, such as PRINCIPAL_ONLY, or replaces the
	 * transfer type. Mode 1 with PAYOFF or LOC_PAYDOWN gives TEST_LOC_PAYDOWN; other modes give
	 * PAYOFF or LOC_PAYDOWN.
	 */
	private void transferToAccount(final int requestMode) {
		if (!transferInProgress) {
			transferInProgress = true;
			TransferMoneyInfoObj info = new TransferMoneyInfoObj(requestMode);
			String currencySymbol = AppUtils.getCurrencySymbol();
			info.setAmount(null != amount ? amount.replace(currencySymbol, "").replace(",", "").trim() : "");
			info.setFromAccount(fromAccount.getAcctIdentifier());
			info.setToAccount(toAccount.getAcctIdentifier());
			info.setUserId(AppSession.getInstance().customerId);
			if (0 == requestMode) {
				info.setTransferType(DisplayUtils.TransferType.TRANSFER.name());
			}
			else {
				if (2 == requestMode) {
					info.setTransferType(DisplayUtils.TransferType.TEST_TRANSFER.name());
				}
			}

			if (memoConfiguration.isTransferMemoEnabled() && !TextUtils.isEmpty(memoText.getText())) {
				info.setTransferMemo(memoText.getText().toString());
			}

			switch (overpaymentType) {
				case EXCESS_TO_PRINCIPAL: {
					info.setPaymentOptionType(DisplayUtils.PaymentOptionType.EXCESS_TO_PRINCIPAL.name());
					break;
				}
				case EXCESS_TO_INTEREST: {
					info.setPaymentOptionType(DisplayUtils.PaymentOptionType.EXCESS_TO_INTEREST.name());
					break;
				}
				case PRINCIPAL_ONLY: {
					info.setPaymentOptionType(DisplayUtils.PaymentOptionType.PRINCIPAL_ONLY.name());
					break;
				}
				case INTEREST_ONLY: {
					info.setPaymentOptionType(DisplayUtils.PaymentOptionType.INTEREST_ONLY.name());
					break;
				}
				case ESCROW_ONLY: {
					info.setPaymentOptionType(DisplayUtils.PaymentOptionType.ESCROW_ONLY.name());
					break;
				}
				case FEES_ONLY: {
					info.setPaymentOptionType(DisplayUtils.PaymentOptionType.FEES_ONLY.name());
					break;
				}
				case LOC_PAYDOWN:
					if (1 == requestMode) {
						info.setTransferType(DisplayUtils.TransferType.TEST_LOC_PAYDOWN.name());
					}
					else {
						info.setTransferType(DisplayUtils.TransferType.LOC_PAYDOWN.name());
					}
					break;
				case PAYOFF:
					if (1 == requestMode) {
						info.setTransferType(DisplayUtils.TransferType.TEST_LOC_PAYDOWN.name());
					}
					else {
						info.setTransferType(DisplayUtils.TransferType.PAYOFF.name());
					}
					break;
				default:
					break;
			}

			sendRequest(info);
		}
	}

	/**
	 * Shows the current type in the row and announces it with its prefix.
	 */
	private void showTransferTypeText() {
		TextView transferType = (TextView) findView(R.id.tr_transfer_type_input);
		transferType.setText(overpaymentType.toString());
		announce(AppUtils.resolveStringId(R.string.transfer_type_prefix).concat(overpaymentType.toString()));
	}

	/**
	 * Keeps showOverpaymentRow in step with the row so that the state can be saved. Showing the
	 * row also refreshes its text.
	 */
	protected void setOverpaymentRowVisible(boolean visible) {
		if (visible) {
			transferTypeRow.setVisibility(View.VISIBLE);
			showTransferTypeText();
			showOverpaymentRow = true;
		}
		else {
			transferTypeRow.setVisibility(View.GONE);
			showOverpaymentRow = false;
		}
	}

	/**
	 * Builds the overpayment sheet from the types listed for the chosen destination's account type
	 * and sets sheetType to 102. A tap stores the type, updates the row and closes the sheet.
	 */
	@SuppressLint("InflateParams")
	final View createOverpaymentListView() {
		sheetType = 102;

		String title = AppUtils.resolveStringId(R.string.overpayment_selection_popup_title);
		LayoutInflater systemService = (LayoutInflater) getHostContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View sView = systemService.inflate(R.layout.transfer_overpayment_layout, null);
		ListView list = (ListView) sView.findViewById(R.id.list);

		TextView titleText = (TextView) sView.findViewById(R.id.title);
		Drawable gradientDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.dialog_header_gradient_background, null);
		if (null != gradientDrawable) {
			gradientDrawable.setAlpha(80);
		}
		titleText.setText(title);
		titleText.setContentDescription(title);

		titleText.setBackground(gradientDrawable);

		ArrayAdapter<OverpaymentType> adapter = new ArrayAdapter<OverpaymentType>(getActivity(), R.layout.transfer_overpayment_row, DisplayUtils.getOverpaymentTypes(selectedToAccountType)) {
			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				OverpaymentType item = getItem(position);
				if (null != item) {
					view.setContentDescription(item.toString());
				}
				return view;
			}
		};

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public
			void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				overpaymentType = (OverpaymentType) parent.getItemAtPosition(position);
				showTransferTypeText();
				resetSelection();
			}
		});

		if (AccessibilityUtil.isAccessibilityEnabled(systemService.getContext())) {
			titleText.setClickable(true);
			announce(titleText.getText());
		}

		return sView;
	}

	/**
	 * Forgets the open sheet's rows and adapter, redraws any swiped row first so it does not stay
	 * open, dismisses the sheet and puts the soft input mode back to pan.
	 */
	protected final void resetSelection() {
		sheetType = 0;
		sheetRows = null;

		if (null != rowAdapter) {
			TransferRowAdapter adapter = rowAdapter;
			if (null != adapter.swipedItem) {
				adapter.updateRow(adapter.swipedItem);
			}
		}
		rowAdapter = null;

		if (null != bottomSheet) {
			bottomSheet.dismiss();
		}

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Looks at the recipient load state under the lock. With nothing cached it starts a load, and
	 * a filled cache marks the state LOAD_DONE. A failed state reloads only when the cache is
	 * empty. The sheet is always shown afterwards, with whatever rows addRecipientRows can build
	 * at that moment.
	 */
	private void showRecipientSheet() {
		RecipientLoader recipientManager = recipientLoader;
		if (DisplayUtils.hasRecipientSupport()) {
			synchronized ("LOAD_MANAGER_STATE_KEY") {
				switch (recipientManager.loadState) {
					case RecipientLoader.IDLE:
					case RecipientLoader.LOAD_DONE: {
						IntraFIRecipientsDataContainer recipients = DisplayUtils.getRecipientCache();
						if (null == recipients) {
							// Nothing cached yet: request the recipient list
							recipientManager.loadRecipients();
							break;
						}
						recipientManager.loadState = RecipientLoader.LOAD_DONE;

						new StringBuilder("Recipients list loaded. Count= ").append(recipients.size());
						AppUtils.vibrateOnError();
						break;
					}
					case RecipientLoader.LOADING: {
						AppUtils.vibrateOnError();
						IntraFIRecipientsDataContainer recipients = DisplayUtils.getRecipientCache();
						if (null != recipients) {
							new StringBuilder("Recipients list loaded. Count= ").append(recipients.size());
							AppUtils.vibrateOnError();
							recipientManager.loadState = RecipientLoader.LOAD_DONE;
						}
						break;
					}
					case RecipientLoader.LOAD_FAILED: {
						AppUtils.vibrateOnError();
						if (null == DisplayUtils.getRecipientCache()) {
							recipientManager.loadRecipients();
						}
						break;
					}
					default: {
						break;
					}
				}
			}
		}

		showBottomSheet(createAccountListView(101));
	}

	/**
	 * On each press the fee is cleared and the keyboard hidden. When validation passes, the button
	 * is disabled, amount is taken from the stripped input and the test request is tried. When no
	 * request was sent, the confirmation dialog opens directly.
	 */
	protected void setupTransferButton() {
		transferButton.setEnabled(transferButtonEnabled);
		transferButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public
			void onClick(final View v) {
				transferFee = null;
				Analytics.track(AnalyticsEvent.MAKE_TRANSFER);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
				if (validateAmount()) {
					setTransferButtonEnabled(false);
					String currencySymbol = AppUtils.getCurrencySymbol();
					amount = amountInput.getText().toString().replace(currencySymbol, "").replace(",", "").trim();

					boolean transferMade = startTransferRequest();
					if (!transferMade) {
						showDialogById(104);
					}
				}
			}
		});
	}

	/**
	 * Keeps the saved flag equal to the button's real state.
	 */
	protected void setTransferButtonEnabled(boolean isEnabled) {
		transferButton.setEnabled(isEnabled);
		transferButtonEnabled = isEnabled;
	}

	/**
	 * Invisible keeps the button's layout space; the saved flag becomes false so that a restore
	 * leaves it disabled.
	 */
	protected void hideTransferButton() {
		transferButton.setVisibility(View.INVISIBLE);
		transferButtonEnabled = false;
	}

	/**
	 * Spoken text for the amount row: the label, a carriage return and the amount as formatted for
	 * accessibility.
	 */
	protected final CharSequence getAmountDescription() {
		return AppUtils.resolveStringId(R.string.Transfer_amount).concat("\r" + AccessibilityUtil.formatAmount(getAmountText()));
	}

	// Inner classes

	private final
	class RecipientLoader
	{
		/**
		 * Load states: IDLE before any request, LOADING once a request has been sent, LOAD_DONE
		 * when the cache holds a list, and LOAD_FAILED after an error, which also empties the
		 * session cache.
		 */
		static final int IDLE = 0;
		static final int LOADING = 1;
		static final int LOAD_DONE = 2;
		static final int LOAD_FAILED = 3;

		/**
		 * Read and written under the same string-literal lock from the success, error and sheet
		 * code, and saved in the Bundle.
		 */
		int loadState;

		RecipientLoader() {
			loadState = IDLE;
		}

		// Callbacks
		void onLoadError(final ErrorDataContainer errorDataContainer) {
			// Marks the load as failed, removes the recipient list from the session so the next
			// sheet opening starts a new load, then posts message 2 to refresh the sheet with the
			// error row.
			AppUtils.vibrateOnError();
			if (null != errorDataContainer) {
				new StringBuilder("Error type: ").append(errorDataContainer.getErrorType()).append(", status code: ")
						.append(errorDataContainer.getHttpStatusCode()).append(", error code: ").append(errorDataContainer.getErrorCode())
						.append(", ").append(errorDataContainer.getErrorMessage()).append(", ")
						.append(errorDataContainer.getStatusMessage());
				AppUtils.vibrateOnError();
			}

			synchronized ("LOAD_MANAGER_STATE_KEY") {
				loadState = LOAD_FAILED;
				AppSession.getInstance().remove(IntraFIRecipientsDataContainer.class.getName());
			}

			handler.sendEmptyMessage(2);
		}

		/**
		 * True only in the LOAD_FAILED state; addRecipientRows relies on it to exclude failed
		 * loads.
		 */
		boolean hasLoadFailed() {
			return LOAD_FAILED == loadState;
		}

		/**
		 * Sets LOADING before sending, so a sheet opened before the response sees the pending
		 * state.
		 */
		void loadRecipients() {
			AppUtils.vibrateOnError();
			IntraFIRecipientInfoObj loadRecipientsRequest = new IntraFIRecipientInfoObj(1061);
			loadRecipientsRequest.setFIID(AppUtils.resolveStringId(R.string.fiid));
            loadRecipientsRequest.setFICustomerId(AppSession.getInstance().customerId);
			loadState = LOADING;
			sendRequest(loadRecipientsRequest, true);
		}

		/**
		 * Removes the id from the cache only when the list is loaded and the row is a recipient
		 * (type 1); otherwise it returns false and onRecipientRemoved sends no server request.
		 */
		boolean removeCachedRecipient(int recipientType, String recipientId) {
			boolean removedIt = false;
			synchronized ("LOAD_MANAGER_STATE_KEY") {
				if ((LOAD_DONE == loadState)
						&& (1 == recipientType)) {
					removedIt = DisplayUtils.getRecipientCache().removeRecipient(recipientId);
				}
			}
			return removedIt;
		}
	}

	/**
	 * Runs UI work that the service callbacks request. Codes 1, 2 and 5 refresh the recipient
	 * rows. Code 3 also clears the selected destination, code 6 selects a newly added recipient,
	 * and code 99 speaks an accessibility message.
	 */
	private static final
	class ActivityHandler extends Handler
	{
		WeakReference<TransferAmountFragment> activityRef;

		@Override
		public final
		void handleMessage(final Message m) {
			TransferAmountFragment activity = activityRef.get();
			if (null != activity) {
				switch (m.what) {
					case 1:
					case 2: {
						activity.refreshRecipientRows();
						break;
					}
					case 3: {
						activity.refreshRecipientRows();
						activity.clearSelectedRecipient();
						break;
					}
					case 5: {
						activity.refreshRecipientRows();
						break;
					}
					case 6: {
						// Select the newly added recipient
						Bundle b = m.getData();
						// Searches freshly built destination rows for the added recipient's type
						// and id. A match goes through onRowSelected with sheet type 101, just
						// like a tap, and no match leaves the selection unchanged.
						if (null != b) {
							int recipientType = b.getInt("NEW_RECIPIENT_TYPE_KEY");
							String recipientId = b.getString("NEW_RECIPIENT_ID_KEY");

							TransferItem selected = null;
							if (DisplayUtils.hasRecipientSupport()) {
								Iterator<TransferItem> itr = activity.getToRows().iterator();
								while ((null == selected) && itr.hasNext()) {
									TransferItem row = itr.next();
									if ((row.getRowType() == recipientType)
											&& row.getId().equals(recipientId)) {
										selected = row;
									}
								}
							}

							if (null != selected) {
								activity.onRowSelected(101, selected);
							}
						}
						break;
					}
					case 99: {
						Bundle b = m.getData();
						if (null != b) {
							String message = b.getString("ACCESSIBILITY_STRING_KEY");

							// Announces through fromRow; a null row or empty text skips the
							// announcement.
							if (null != activity.fromRow && !TextUtils.isEmpty(message)) {
								activity.fromRow.announceForAccessibility(message);
							}
						}

						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * Restores the previous memo text when the input fails any configured validator.
	 */
	private static final class MemoTextWatcher implements TextWatcher
	{
		/**
		 * previousText is captured before every edit so that an invalid edit can be rolled back to
		 * it. labelText is empty when no label view was given.
		 */
		private final EditText editText;
		private final String labelText;
		private final View labelView;
		private CharSequence previousText;

		MemoTextWatcher(final EditText editText, final View labelView) {
			this.editText = editText;
			this.labelView = labelView;
			this.labelText = (null != labelView) ? AppUtils.resolveStringId(R.string.transfer_memo_label) : "";
		}

		@Override
		public final
		void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			//do nothing
		}

		@Override
		public final
		void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			// Taken before each change and used as the rollback value in afterTextChanged.
			previousText = s.toString();
		}

		@Override
		public final
		void afterTextChanged(final Editable s) {
			// The watcher detaches itself while it may rewrite the text, so setText and append do
			// not call it again, and attaches itself again at the end.
			editText.removeTextChangedListener(MemoTextWatcher.this);

			boolean valid = true;
			List<TransferConfiguration.ValidatorConfiguration> validators = ConfigProvider.get(TransferConfiguration.class).getTransferMemoConfiguration().getValidators();
			// Each non-empty pattern must match the whole text; one failure is enough to reject
			// the edit. With pattern [A-Za-z ]*, typing "ab1" after "ab" is rolled back to "ab".
			// Empty text is always kept.
			if (null != validators && !validators.isEmpty()) {
				for (int i = 0; i < validators.size(); i++) {
					TransferConfiguration.ValidatorConfiguration validator = validators.get(i);
					String text = validator.getValidatorPattern();
					if (!TextUtils.isEmpty(text)) {
						Pattern pattern = Pattern.compile(text);
						if (!pattern.matcher(s).matches()) {
							valid = false;

						}
					}
				}
			}

			if (!valid && !TextUtils.isEmpty(s.toString())) {
				editText.setText("");
				editText.append(previousText);
			}

			// With a label view, its description becomes the memo label plus the current text, so
			// screen readers read the memo after each edit.
			if (null != labelView) {
				labelView.setContentDescription(labelText.concat("\r" + editText.getText()));
			}

			editText.addTextChangedListener(MemoTextWatcher.this);
		}
	}

	/**
	 * Passes a tap on the memo row to the memo field and focuses it. The touch handler turns
	 * ACTION_UP into a click, as the source and destination row listeners also do.
	 */
	private final
	class MemoRowListener implements View.OnClickListener, View.OnTouchListener
	{

		@Override
		public final
		void onClick(View v) {
			memoText.callOnClick();
			memoText.requestFocus();
		}

		/**
		 * Consumes only ACTION_UP, after turning it into a click; every other action returns false
		 * and goes on to the view.
		 */
		@Override
		public final
		boolean onTouch(final View v, final MotionEvent event) {
			boolean consumed = true;
			if (MotionEvent.ACTION_UP == event.getAction()) {
				v.performClick();
			}
			else {
				consumed = false;
			}
			return consumed;
		}
	}

	private final
	class FromRowListener implements View.OnClickListener, View.OnTouchListener
	{

		@Override
		public final
		void onClick(View v) {
			v.requestFocus();

			// Focuses the row and opens the source sheet, which rebuilds the source rows from the
			// session.
			showBottomSheet(createAccountListView(100));
		}

		@Override
		public final
		boolean onTouch(final View v, final MotionEvent event) {
			boolean consumed = true;
			if (MotionEvent.ACTION_UP == event.getAction()) {
				v.performClick();
			}
			else {
				consumed = false;
			}
			return consumed;
		}
	}

	private final
	class ToRowListener implements View.OnClickListener, View.OnTouchListener
	{
		@Override
		public final
		void onClick(View v) {
			// Focuses the row and goes through showRecipientSheet, so a recipient load can start
			// before the destination sheet opens.
			v.requestFocus();
			showRecipientSheet();
		}

		@Override
		public final
		boolean onTouch(final View v, final MotionEvent event) {
			boolean consumed = true;
			if (MotionEvent.ACTION_UP == event.getAction()) {
				v.performClick();
			}
			else {
				consumed = false;
			}
			return consumed;
		}
	}

	/**
	 * Opens the amount field and its keyboard on tap and keeps the row's spoken description in
	 * step with the amount as it changes.
	 */
	private final
	class AmountRowListener implements TextWatcher, View.OnClickListener, View.OnTouchListener
	{

		@Override
		public final
		void onClick(View v) {
			amountRow.setContentDescription(getAmountDescription());
			v.requestFocus();
			if (amountInput.getVisibility() != View.VISIBLE) {
				amountInput.setVisibility(View.VISIBLE);
			}
			amountInput.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(amountInput, 0);
			// Set on every tap, even if nothing is typed; validateAmount then goes on to check
			// whatever the field holds.
			amountEntered = true;
		}

		@Override
		public final
		boolean onTouch(final View v, final MotionEvent event) {
			boolean consumed = true;
			if (MotionEvent.ACTION_UP == event.getAction()) {
				// The description is updated before the click so that the announcement matches the
				// current amount.
				amountRow.setContentDescription(getAmountDescription());
				v.performClick();
			}
			else {
				consumed = false;
			}
			return consumed;
		}

		@Override
		public final
		void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			// NO OP.
		}

		@Override
		public final
		void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			// NO OP.
		}

		/**
		 * Registered only when accessibility is on; every edit updates the row's spoken amount.
		 */
		@Override
		public final
		void afterTextChanged(final Editable s) {
			amountRow.setContentDescription(getAmountDescription());
		}
	}

	private final
	class ErrorDialogInfo
	{
		/**
		 * Title and message for dialog display
		 */

		String messageText;
		/**
		 * Resource id for the title; the message is already resolved text.
		 */
		int titleResId;

		ErrorDialogInfo(final int titleResourceId, final String messageText) {
			this.titleResId = titleResourceId;
			this.messageText = messageText;
		}
	}

	/**
	 * Clears the field whenever the sheet closes, so showBottomSheet creates a new dialog next
	 * time and the save code sees no open sheet.
	 */
	private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public final void onDismiss(DialogInterface dialogInterface) {
			bottomSheet = null;
		}
	};
}
