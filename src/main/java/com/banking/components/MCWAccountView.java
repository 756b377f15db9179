/*
 * MCWAccountView inflates the account selector layout into itself and shows one chosen account in
 * four text lines. Clicking the selector row only posts an AccountSelectorClickEvent on the shared
 * bus from AppUtils.getCacheInstance(). bindAccount fills the lines according to the account's
 * category, records the index and posts an AccountSelectedEvent. setAccount looks up an identifier
 * among MobileCashUtils' deposit accounts and hands the match to bindAccount.
 */
package com.banking.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.events.AccountSelectedEvent;
import com.banking.events.AccountSelectorClickEvent;
import com.banking.model.datacontainer.common.Account;
import com.banking.utils.AppUtils;
import com.banking.utils.MobileCashUtils;
import com.banking.utils.TextFormatter;

import java.util.List;

/**
 * A custom view which controls and represents the UI and data behind the MobileCash Withdrawal (MCW) account
 * selector.
 */
public class MCWAccountView extends LinearLayout {
	
	private MobileCashUtils accountStore = new MobileCashUtils();
	private Context context;
	/**
	 * Set to the index passed to bindAccount, or reset to 0 when bindAccount gets a null account.
	 */
	private int selectedIndex;
	
	/**
	 * Class constructor.
	 * 
	 * @param context the application context
	 * @param attrs the xml attribute set
	 */
	public MCWAccountView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Kept so the cross-user branch of bindAccount can resolve its linked-account string.
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children directly here, so
		// findViewById on this view finds the rows used below.
		inflater.inflate(R.layout.mcw_account_layout, this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The row can be found here because the constructor inflated the layout before
		// onFinishInflate runs.
		View accountRow = findViewById(R.id.account_selector);
		accountRow.setOnClickListener(getAccountRowClickListener());
	}
	
	/** 
	 * Retrieve the account selection click listener. When the account row is clicked, an account selector
	 * click event is posted.
	 * 
	 * @return the click listener
	 */
	private OnClickListener getAccountRowClickListener() {
		return new OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				// The view does not change itself on click; it only posts the event.
				AppUtils.getCacheInstance().post(new AccountSelectorClickEvent());
			}
		};
	}
	
	/** 
	 * Bind the given account to the MobileCash Withdrawal account selection view.
	 * 
	 * @param account the account to bind
	 * @param index the index of the selected account
	 */
	public final void bindAccount(final Account account, final int index) {
		// With a null account only the index is reset; the text lines keep their previous content
		// and no event is posted.
		if(account == null) {
			selectedIndex = 0;
		} else {
			TextView topLineName = (TextView)findViewById(R.id.account_name_top_line);
			TextView topLineNumber = (TextView)findViewById(R.id.account_num_top_line);
			TextView middleLine  = (TextView)findViewById(R.id.account_middle_line);
			TextView bottomLine  = (TextView)findViewById(R.id.account_bottom_line);

			// TextUtils.isEmpty treats null and "" alike, so a missing nickname falls back to the
			// description.
			if (TextUtils.isEmpty(account.getNickName())) {
				topLineName.setText(account.getDescription());
			} else {
				topLineName.setText(account.getNickName());
			}

			if (TextUtils.isEmpty(account.getDisplayAccNumber())) {
				topLineNumber.setVisibility(View.GONE);
			} else {
				topLineNumber.setText(account.getDisplayAccNumber());
				topLineNumber.setVisibility(View.VISIBLE);
			}

			// Categories are matched ignoring case; any other category leaves the middle and
			// bottom lines as the previous bind left them.
			if ("DEPOSIT".equalsIgnoreCase(account.getCategory())) {
				if (Account.AccountOwnershipEnum.JOINT.toString().equals(account.getOwnershipType())) {
					middleLine.setText(account.getPrimaryHolderName());
					middleLine.setVisibility(View.VISIBLE);
				} else {
					middleLine.setVisibility(View.GONE);
				}

				// This is a string comparison, so "0.00" falls back to the current balance but "0"
				// or "0.0" does not.
				if (!TextUtils.isEmpty(account.getAvailableBalance()) &&
						!account.getAvailableBalance().equals("0.00")) {
					bottomLine.setText(TextFormatter.formatAmount(account.getAvailableBalance()));
				} else {
					bottomLine.setText(TextFormatter.formatAmount(account.getCurrentBalance()));
				}

			} else if ("LOAN".equalsIgnoreCase(account.getCategory()) && !account.getAccountTypeEnum().equals(
					Account.AccountTypeEnum.CREDIT_CARD_LOAN)) {
				// Loans hide the middle line and show the available balance when
				// hasAvailableBalance is true, otherwise the current balance.
				middleLine.setVisibility(View.GONE);

				if (account.hasAvailableBalance()) {
					bottomLine.setText(TextFormatter.formatAmount(account.getAvailableBalance()));
				} else {
					bottomLine.setText(TextFormatter.formatAmount(account.getCurrentBalance()));
				}

			} else if ("LOAN".equalsIgnoreCase(account.getCategory()) && account.getAccountTypeEnum().equals(
					Account.AccountTypeEnum.CREDIT_CARD_LOAN)) {
				middleLine.setVisibility(View.GONE);

				if (account.hasAvailableBalance()) {
					bottomLine.setText(TextFormatter.formatAmount(account.getAvailableBalance()));
				} else {
					bottomLine.setText(TextFormatter.formatAmount(account.getCurrentBalance()));
				}

			} else if ("INVESTMENT".equalsIgnoreCase(account.getCategory())) {
				// Only joint ownership shows the primary holder; the bottom line always shows the
				// current balance.
				if (Account.AccountOwnershipEnum.JOINT.toString().equals(account.getOwnershipType())) {
					middleLine.setText(account.getPrimaryHolderName());
					middleLine.setVisibility(View.VISIBLE);
				} else {
					middleLine.setVisibility(View.GONE);
				}

				bottomLine.setText(TextFormatter.formatAmount(account.getCurrentBalance()));
			} else if ("CROSS_USER_ACCOUNT".equalsIgnoreCase(account.getCategory())) {
				if (TextUtils.isEmpty(account.getPrimaryHolderName())) {
					middleLine.setVisibility(View.GONE);
				} else {
					middleLine.setText(account.getPrimaryHolderName());
					middleLine.setVisibility(View.VISIBLE);
				}

				// Cross-user accounts show the linked text instead of a balance.
				bottomLine.setText(context.getString(R.string.Transfer_linked));
			}

			// The index is recorded and the event posted only after the lines are filled.
			selectedIndex = index;

			AppUtils.getCacheInstance().post(new AccountSelectedEvent(account.getAcctIdentifier()));
		}
	}
	
	/**
	 * Set the view to reflect the account with the
	 * specified identifier as the currently selected
	 * account.
	 * 
	 * @param identifier - the identifier for the account
	 */
	public void setAccount(final String identifier) {
		// Only deposit accounts are searched; the first match is bound at the position indexOf
		// reports, and no match leaves the view unchanged.
		List<Account> accounts = MobileCashUtils.getDepositAccounts();

		for(Account account : accounts) {
			if(account.getAcctIdentifier().equals(identifier)) {
				bindAccount(account, accounts.indexOf(account));
				break;
			}
		}
	}
}
