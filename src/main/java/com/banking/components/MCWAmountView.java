package com.banking.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.events.AmountSelectedEvent;
import com.banking.utils.AppUtils;
import com.banking.utils.MobileCashUtils;
import com.banking.utils.TextFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * A custom view which controls and represents the UI and data behind the MobileCash Withdrawal (MCW) amount
 * selector.
 */
public class MCWAmountView extends LinearLayout {
	
	private View amountLayout;
	private EditTextWithEventListener amountEditor;
	private AmountRowClickListener amountRowListener;
	private MobileCashUtils utils = new MobileCashUtils();
	private Context context;
	private boolean editorActive;
	private int availableFunds;
	private int selectedDollarId;
	
	/** The collection of DollarButton IDs, indexed by the amount they represent. */
	private static final Map<Float, Integer> DOLLAR_ID_BY_AMOUNT = new HashMap<Float, Integer>();
	
	/** The dollar button static id for 20 dollar. */
	private static final int DOLLAR20_ID = R.id.dollar20;
	
	/** The dollar button static id for 40 dollar. */
	private static final int DOLLAR40_ID = R.id.dollar40;
	
	/** The dollar button static id for 60 dollar. */
	private static final int DOLLAR60_ID = R.id.dollar60;

	/** The dollar button static id for 80 dollar. */
	private static final int DOLLAR80_ID = R.id.dollar80;

	/** The dollar button static id for 100 dollar. */
	private static final int DOLLAR100_ID = R.id.dollar100;

	/** The dollar button static id for 200 dollar. */
	private static final int DOLLAR200_ID = R.id.dollar200;
	
	/** The value which represents 20 dollars. */
	private static final int DOLLAR20_VALUE = 20;
	
	/** The value which represents 40 dollars. */
	private static final int DOLLAR40_VALUE = 40;
	
	/** The value which represents 60 dollars. */
	private static final int DOLLAR60_VALUE = 60;
	
	/** The value which represents 80 dollars. */
	private static final int DOLLAR80_VALUE = 80;
	
	/** The value which represents 100 dollars. */
	private static final int DOLLAR100_VALUE = 100;
	
	/** The value which represents 200 dollars. */
	private static final int DOLLAR200_VALUE = 200;
	
	/** The available dollar amounts. */
	private static final int[] DOLLAR_OPTIONS = new int[] {DOLLAR20_VALUE, DOLLAR40_VALUE, DOLLAR60_VALUE,
		DOLLAR80_VALUE, DOLLAR100_VALUE, DOLLAR200_VALUE};
	
	// initialize the dollar button ID map
	static {
		// Keys are Float so setAmount can look up its argument directly; only the exact values
		// 20f, 40f, 60f, 80f, 100f and 200f match.
		DOLLAR_ID_BY_AMOUNT.put(Float.valueOf(DOLLAR20_VALUE), DOLLAR20_ID);
		DOLLAR_ID_BY_AMOUNT.put(Float.valueOf(DOLLAR40_VALUE), DOLLAR40_ID);
		DOLLAR_ID_BY_AMOUNT.put(Float.valueOf(DOLLAR60_VALUE), DOLLAR60_ID);
		DOLLAR_ID_BY_AMOUNT.put(Float.valueOf(DOLLAR80_VALUE), DOLLAR80_ID);
		DOLLAR_ID_BY_AMOUNT.put(Float.valueOf(DOLLAR100_VALUE), DOLLAR100_ID);
		DOLLAR_ID_BY_AMOUNT.put(Float.valueOf(DOLLAR200_VALUE), DOLLAR200_ID);
	}
	
	/**
	 * Class constructor.
	 * 
	 * @param context the application context
	 * @param attrs the xml attribute set
	 */
	public MCWAmountView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mcw_amount_layout, this);
		// This is read once here, so later changes to the maximum are not picked up by this view.
		availableFunds = MobileCashUtils.getMaxWithdrawalAmount();
		// -1 means no dollar button is selected.
		selectedDollarId = -1;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		amountLayout = findViewById(R.id.mcw_amnt_layout);
		amountEditor = (EditTextWithEventListener) findViewById(R.id.mcw_amnt_edit);
		amountEditor.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The filter length is the digit count of availableFunds, e.g. 3 for 500.
		int filterLength = Integer.toString(availableFunds).length(); // get available funds string length
		amountEditor.setFilters(new InputFilter[] {new DigitLengthFilter(filterLength)});
		amountEditor.addTextChangedListener(new AmountTextWatcher());
		setAmountEditorText(0);// initialize the amount edittext
		
		// Buttons are capped at $200; with availableFunds of 150 the cap is 150.
		int mostAvailable = Math.min(availableFunds, DOLLAR200_VALUE);
		// Below $80, e.g. availableFunds of 70, the second row of buttons is hidden.
		boolean onlyShowOne80s = mostAvailable < DOLLAR80_VALUE;

		if(onlyShowOne80s) {
			View amountRow2 = findViewById(R.id.mcw_amnt_row_2);
			amountRow2.setVisibility(View.GONE);
		}
				
		DollarButtonClickListener buttonListener = new DollarButtonClickListener();
		
		// loop through the dollar options and install their click listeners if they should have one
		for(int amount : DOLLAR_OPTIONS) {
			// Ids and strings are looked up by name, so every entry in DOLLAR_OPTIONS needs a
			// matching dollarN id and mcw_dollars_N string.
			TextView dollarOption = (TextView) findViewById(getResources().getIdentifier("id/dollar" + amount, null, context.getPackageName()));
			dollarOption.setVisibility(VISIBLE); // show by default
			
			// Amounts above the cap get no listener. Those below $100 are hidden, while $100 and
			// $200 stay visible but do nothing. With a cap of 90, only 20 to 80 are selectable.
			if(amount <= mostAvailable) { // install the listener if the amount can be selected
				dollarOption.setText(MobileCashUtils.formatCurrency(AppUtils.resolveStringId(getResources()
						.getIdentifier("string/mcw_dollars_" + amount, null, context.getPackageName()))));
				dollarOption.setOnClickListener(buttonListener);
			} else if(amount < DOLLAR100_VALUE) { // hide the option entirely if the amount is less then $100
				dollarOption.setVisibility(GONE);
			}
		}
		
		// hide the "other amount" option when the available funds are below 120
		boolean onlyShowOtherAmount = availableFunds < 120;
		
		// In this case amountRowListener stays null, which setAmount checks for.
		if(onlyShowOtherAmount) {
			findViewById(R.id.mcw_other_amt).setVisibility(GONE);
			findViewById(R.id.mcw_amnt_layout).setVisibility(GONE);
		} else {
			// configure the amount row click listener for selecting an "other amount" option
			View amountRow = findViewById(R.id.mcw_amnt_row);
			amountRowListener = new AmountRowClickListener();
			amountRow.setOnClickListener(amountRowListener);
			
			if(editorActive) {
				amountRowListener.onClick(amountRow);
			}
		}
	}

	/**
	 * Format the given number as a currency amount, and update the currently enabled amount editor. Note: this method
	 * should be called on the UI thread.
	 * @param amount the new amount editor amount
	 */
	private void setAmountEditorText(final float amount) {
		// The formatted text is expected to end in a separator and two cent digits, which the next
		// line cuts off, e.g. 45.0f gives "45.00" and then "45".
		String amntText = TextFormatter.fromDisplayText(Float.toString(amount));
		amntText = amntText.substring(0, amntText.length() - 3); // truncate the cents
		amountEditor.setText(amntText);
		amountEditor.setSelection(amntText.length());
	}
	
	/**
	 * Set the contents of the amount view to display and represent the given amount.
	 * @param amount the amount to select in the status view
	 */
	public void setAmount(final float amount) {
		// Only an exact float match selects a button: 60f does, while 60.5f goes to the editor
		// branch.
		boolean isDollarOptionAmount = DOLLAR_ID_BY_AMOUNT.get(Float.valueOf(amount)) != null;
		
		// The button's listener posts the amount event. A button with no listener ignores
		// callOnClick. The listener deselects an already selected button, so that selection is
		// cleared first.
		if(isDollarOptionAmount) {
			// there is a static dollar amount option for the given amount; select it like its handled internally
			if (selectedDollarId == DOLLAR_ID_BY_AMOUNT.get(Float.valueOf(amount))) {
				selectedDollarId = -1;
			}
			findViewById(DOLLAR_ID_BY_AMOUNT.get(Float.valueOf(amount))).callOnClick();

			// apply the highlight bg to the selected dollar button
			if (selectedDollarId >= 0) {
				// The listener has already styled the button; this reapplies only the background.
				findViewById(selectedDollarId).setBackground(ContextCompat.getDrawable(context,
						R.drawable.mcw_amount_select));
			}
		} else if (amount > 0) {
			// A custom amount shows the editor with that value, but posts no event and leaves
			// editorActive unchanged.
			clearSelection();
			selectedDollarId = -1;
			setAmountEditorText(amount);
			amountLayout.setVisibility(VISIBLE);
		} else { 
			//reset the selected dollar id
			selectedDollarId = -1;

			// clear all the dollar button highlights
			clearSelection();
			// Zero or a negative amount resets everything, and reopens the editor only if it was
			// active.
			setAmountEditorText(0);

			if (editorActive && amountRowListener != null) {
                amountRowListener.onClick(findViewById(R.id.mcw_amnt_row));
            }
		}
	}

	/**
	 * Remove the built in highlight background from all the dollar selection buttons.
	 */
	private void clearSelection() {
		// All six buttons are reset, hidden ones included.
		Drawable unselected = ContextCompat.getDrawable(context, R.drawable.mcw_amount_unselect);
		int normalTextColor = ContextCompat.getColor(context, R.color.mcw_amount_text);
		setDollarButtonStyle(DOLLAR200_ID, unselected, normalTextColor);
		setDollarButtonStyle(DOLLAR100_ID, unselected, normalTextColor);
		setDollarButtonStyle(DOLLAR80_ID, unselected, normalTextColor);
		setDollarButtonStyle(DOLLAR60_ID, unselected, normalTextColor);
		setDollarButtonStyle(DOLLAR40_ID, unselected, normalTextColor);
		setDollarButtonStyle(DOLLAR20_ID, unselected, normalTextColor);
	}

	/**
	 * Set the textView's backgroung and textcolor as given in params.
	 * @param textId TextView id. 
	 * @param background Background drawable.
	 * @param color Text color.
	 */
	private void setDollarButtonStyle(final int textId, final Drawable background, final int color) {
		TextView textView = (TextView) findViewById(textId);
		textView.setBackground(background);
		textView.setTextColor(color);
	}
	
	/**
	 * {@inheritDoc}
	 */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Only editorActive is stored beside the superclass state; the chosen dollar button is
        // not.
        bundle.putParcelable("SuperclassState", super.onSaveInstanceState());
        bundle.putBoolean("EditorActive", editorActive);
        return bundle;
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The key must match the one used in onSaveInstanceState.
            super.onRestoreInstanceState(bundle.getParcelable("SuperclassState"));
            editorActive = bundle.getBoolean("EditorActive", false);
            
            if (editorActive) {
            	amountRowListener.onClick(findViewById(R.id.mcw_amnt_row));
            }
            
            return;
        }
        
        // States not produced by onSaveInstanceState go straight to the superclass.
        super.onRestoreInstanceState(state);
    }
    
    /**
     * A class which implements TextWatcher and is used to filter out initial zeros from the amount editor when the
     * "other amount" option is selected.
     */
    private final class AmountTextWatcher implements TextWatcher {
    	
		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, 
				final int after) {
			// do nothing
		}
		
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, 
				final int count) {
			// do nothing
		}
		
		@Override
		public void afterTextChanged(final Editable s) {
			// foundNonZero is set when a leading '0' is skipped, and containsNonZero when the
			// first other digit is reached. Non-digit characters before that digit are skipped
			// too.
			boolean foundNonZero = false;
			boolean containsNonZero = false;
			CharSequence stringValue = s.toString();
			int offset = 0;
			int size = stringValue.length();
			
			// evaluate the entered value to see if it may be stripped of preceding zeros or not
			while(size > offset && !containsNonZero) {
				char atIndex = stringValue.charAt(offset);
				
				if(Character.isDigit(atIndex)) {
					if('0' == atIndex) {
						offset++;
						foundNonZero = true;
					} else {
						containsNonZero = true;
					}
				} else {
					offset++;
				}
			}
			
			// Zeros are stripped only when a non-zero digit follows them: "007" becomes "7", while
			// "0" and "000" stay as typed.
			if(foundNonZero && containsNonZero) {
				// if the field contains preceding zeros and a non-zero digit, strip  preceding zeros from value
				CharSequence cleanedValue = s.subSequence(offset, s.length()).toString();
				// Replacing the text re-enters afterTextChanged. The second pass finds no leading
				// zero, so it stops there.
				s.delete(0, s.length()).append(cleanedValue);
			}
		}
    }
    
    /**
     * A click listener implementation which configures the amount selection view to display and
     * allow entry of an "other amount".
     */
	private final class AmountRowClickListener implements OnClickListener {
		
		@Override
		public final void onClick(final View v) {
			// Before onFinishInflate the editor is null, so a click does nothing.
			if(amountEditor != null) {
				clearSelection();
				selectedDollarId = -1;
				amountLayout.setVisibility(VISIBLE);
				editorActive = true;
				// enable the amount editor
				amountEditor.setClickable(true); // set clickable
				amountEditor.setEnabled(true); // set enabled
				amountEditor.requestFocus(); // request focus on edittext
				InputMethodManager imm = (InputMethodManager) context.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(amountEditor, 0); // show the soft keyboard
				// Each click installs a new listener that replaces the earlier one, so listeners
				// do not stack.
				FocusEditorListener focusEditorListener = new FocusEditorListener(); // create listener
				amountEditor.setOnFocusChangeListener(focusEditorListener); // register focus change listener
				amountEditor.setOnEditorActionListener(focusEditorListener); //listener for the enter-key on keyboard
				amountEditor.setEventListener(focusEditorListener); //listener for the back-key on keyboard
				// The editor's current value is posted at once, so switching from a button reports
				// the typed amount instead of the button's.
				float amount = MobileCashUtils.parseCurrencyAmount(amountEditor.getText().toString());
				setAmountEditorText(amount);
				String standardFormat = TextFormatter.formatAmount(Float.toString(amount));
				AppUtils.getCacheInstance().post(new AmountSelectedEvent(standardFormat));
			}
		}
	}
	
	/**
	 * An <code>OnClickListener</code> implementation which configures
	 * and routes the dollar amount choice.
	 *
	 */
	private final class DollarButtonClickListener implements OnClickListener {
		
		/** 
		 * {@inheritDoc}
		 */
		@Override
		public final void onClick(final View view) {
			clearSelection();
			
			// A second click on the selected button deselects it, and a zero amount is posted.
			if (view == null || selectedDollarId == view.getId()) {
				selectedDollarId = -1;
			} else {
				// set dollar background view as selected.
				selectedDollarId = view.getId();
				if(context != null) {
					setDollarButtonStyle(selectedDollarId, ContextCompat.getDrawable(context,
							R.drawable.mcw_amount_select), ContextCompat.getColor(context, R.color.white));
				}
			}

			if (amountEditor != null) {
				int visibility = amountLayout.getVisibility();
				int inVisible = 4; // INVISIBLE = 4 as per android.view.View;
				
				if (inVisible != visibility) {
					amountLayout.setVisibility(INVISIBLE);
				}
				
				// disable the amount editor
				editorActive = false;
				amountEditor.setClickable(false); // set not clickable
				amountEditor.setEnabled(false); // set disabled
				// Listeners are removed before focus moves to the grid below, so the editor losing
				// focus does not post its amount over the button's.
				amountEditor.setOnFocusChangeListener(null); // unregister focus change listener
				amountEditor.setOnEditorActionListener(null); //remove listener for the enter-key on keyboard
				amountEditor.setEventListener(null); //remove listener for the back-key on keyboard
				setAmountEditorText(0);
			}

			findViewById(R.id.mcw_amnt_grid).requestFocus(); // request focus on grid container, no need to focus on any editText
			String amount;
			
			// get the final amount and post it as the selected amount
            switch (selectedDollarId) {
            	// A switch on these ids requires the R.id values to be compile-time constants.
            	case DOLLAR20_ID:
            		amount = AppUtils.resolveStringId(R.string.mcw_dollars_20);
            		break;
            	case DOLLAR40_ID:
            		amount = AppUtils.resolveStringId(R.string.mcw_dollars_40);
            		break;
            	case DOLLAR60_ID:
            		amount = AppUtils.resolveStringId(R.string.mcw_dollars_60);
            		break;
            	case DOLLAR80_ID:
            		amount = AppUtils.resolveStringId(R.string.mcw_dollars_80);
            		break;
            	case DOLLAR100_ID:
            		amount = AppUtils.resolveStringId(R.string.mcw_dollars_100);
            		break;
            	case DOLLAR200_ID:
            		amount = AppUtils.resolveStringId(R.string.mcw_dollars_200);
            		break;
            	default:
            		amount = Float.toString(0);
            		break;
            }

			String standardFormat = TextFormatter.formatAmount(amount);
            AppUtils.getCacheInstance().post(new AmountSelectedEvent(standardFormat));
		}
	}
	
	/**
	 * A class which captures the focus change event from the amount editor field.
	 *
	 */
	private final class FocusEditorListener implements OnFocusChangeListener,
															   TextView.OnEditorActionListener,
															   EditTextWithEventListener.KeyEventListener {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public final void onFocusChange(final View v, final boolean hasFocus) {
			// Losing focus normalises the text and posts the typed amount.
			if (!hasFocus) {
				float amount = MobileCashUtils.parseCurrencyAmount(amountEditor.getText().toString());
				setAmountEditorText(amount);
				String standardFormat = TextFormatter.formatAmount(Float.toString(amount));
				AppUtils.getCacheInstance().post(new AmountSelectedEvent(standardFormat));
			}
		}

		/** {@inheritDoc} */
		@Override
		public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
			// If the grid takes focus, the editor's onFocusChange posts the amount. Returning
			// false leaves the action to its default handling.
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(amountEditor.getWindowToken(), 0);
				findViewById(R.id.mcw_amnt_grid).requestFocus(); // request focus on grid container, no need to focus on any editText
			}
			return false; // the editor action is not consumed here
		}

		@Override
		public final boolean onKeyEvent(final EditText view, final KeyEvent event) {
			// Only the release of the back key moves focus, which posts the amount. Returning
			// false lets the back key keep its normal effect.
			if (view != null && event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && 
					event.getAction() == KeyEvent.ACTION_UP) {
				findViewById(R.id.mcw_amnt_grid).requestFocus(); // request focus on grid container, no need to focus on any editText
			}
			return false;
		}
	}
}
