package com.banking.components;

import android.content.Context;
import android.util.AttributeSet;

import com.banking.R;

/**
 * The button's original text color is saved in a separate field. The visible text color is
 * the original text color if the button is enabled, or a disabled color if the button is not.
 */
public class IFSFixedTextColorButton extends IFSButton {

	/**
	 * The value of the button's original text color.
	 */
	protected int savedTextColor;
	
	/**
	 * Class constructor.
	 * 
	 * @param context the application context
	 */
	public IFSFixedTextColorButton(Context context) {
		super(context);
		applyColors(context);
	}
	
	/**
	 * Class constructor.
	 * 
	 * @param context the application context
	 * @param attrs the attributes
	 */
	public IFSFixedTextColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyColors(context);
	}
	
	/**
	 * Class constructor.
	 * 
	 * @param context the application context
	 * @param attrs the attributes
	 * @param defStyle the default style attribute
	 */
	public IFSFixedTextColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyColors(context);
	}
	
	/** {@inheritDoc} */
	@Override
	protected final void applyColors(Context context) {
		// This is read before super.applyColors runs, so the color the button had on entry is kept
		// as the enabled color.
		savedTextColor = getCurrentTextColor();
		super.applyColors(context);
	}
	
	/** {@inheritDoc} */
	@Override
	protected final void applyTextColor(int color) {
		// The color argument is ignored. An enabled button shows the saved color, and a disabled
		// one always shows disabled_btn_text.
		if(isEnabled()) {
			setTextColor(savedTextColor);
		} else {
			setTextColor(getResources().getColor(R.color.disabled_btn_text));
		}
	}
}
