/*
 * Shows a form for the mailing address and phone number of an expedited check payment, and returns
 * the entered values to the calling screen. onActivityCreated loads an
 * ExpeditedCheckPaymentAddress from saved state or from the launch intent, then wires each input.
 * Text watchers copy every edit into that shared paymentAddress object, and focus listeners
 * validate a field when it loses focus. validateField checks only the model object, never the
 * views. The Done button validates the fields in order and returns the object as a RESULT_OK extra
 * under the same key used for input and saved state.
 */
package com.banking.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;

import com.banking.R;
import com.banking.controller.BaseFragment;
import com.banking.model.beans.ExpeditedCheckPaymentAddress;
import com.banking.utils.AppUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Fragment class for overnighted check payment address fragment.
 */
public class BillPayExpeditedCheckPaymentAddressFragment extends BaseFragment
{
    /**
     * Address Line 1 layout.
     */
    private TextInputLayout line1Layout;

    /**
     * Address Line 1 element.
     */
    private TextInputEditText line1Input;

    /**
     * Address Line 2 layout.
     */
    private TextInputLayout line2Layout;

    /**
     * Address Line 2 element.
     */
    private TextInputEditText line2Input;

    /**
     * City layout.
     */
    private TextInputLayout  cityLayout;

    /**
     * City element.
     */
    private TextInputEditText cityInput;

    /**
     * State layout.
     */
    private TextInputLayout  stateLayout;

    /**
     * State element.
     */
    private AutoCompleteTextView stateInput;

    /**
     * Zip code layout.
     */
    private TextInputLayout zipLayout;

    /**
     * Zip code element.
     */
    private TextInputEditText zipInput;

    /**
     * Phone layout.
     */
    private TextInputLayout phoneLayout;

    /**
     * Phone element.
     */
    private TextInputEditText phoneInput;

    /**
     * Done button element.
     */
    private Button doneButton;

    /**
     * Instance of payment address object this fragment used to populate.
     */
    private ExpeditedCheckPaymentAddress paymentAddress =
            new ExpeditedCheckPaymentAddress();

    /**
     * Only inflates and stores the layout in rootView. View lookups and wiring wait until
     * onActivityCreated, which reads the same rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = getThemedInflater(inflater).inflate(
                    R.layout.bill_pay_expedited_check_payment_address_fragment_layout,
                    container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes priority over the launch intent. On first creation the intent's
        // parcel, if present, replaces the default empty address. Without that extra, the freshly
        // constructed empty instance stays.
        if (savedInstanceState == null)
        {
            Intent i = getLaunchIntent();
            if (i != null)
            {
                if (i.hasExtra("KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS"))
                {
                    paymentAddress = (ExpeditedCheckPaymentAddress) i.getParcelableExtra("KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS");
                }
            }
        }
        else
        {
            // If the key is absent, the default empty instance from the field initializer is kept.
            if (savedInstanceState.containsKey("KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS"))
            {
                paymentAddress = (ExpeditedCheckPaymentAddress) savedInstanceState.getParcelable(
                        "KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS");
            }
        }

        // Get reference to layout.
        View rootView = this.rootView;

        // The layouts are stored so validateField can show and clear error messages on them later.
        line1Layout = (TextInputLayout) rootView.findViewById(R.id.overnight_check_address_line1_layout);

        // Get reference to first line of address.
        line1Input = (TextInputEditText) rootView.findViewById(R.id.overnight_check_address_line1);
        // The watcher is attached before the prefill setText below. Prefilled text therefore runs
        // back through the watcher into paymentAddress, which keeps the model and view in sync.
        line1Input.addTextChangedListener(new AddressTextWatcher(
                R.id.overnight_check_address_line1));
        line1Input.setOnFocusChangeListener(
                new FocusFieldListener(R.id.overnight_check_address_line1));

        // Only non-empty model values are pushed into the view, so an empty or null field leaves
        // the input blank.
        if (!TextUtils.isEmpty(paymentAddress.addressLine1))
        {
            line1Input.setText(paymentAddress.addressLine1);
        }

        line2Layout = (TextInputLayout) rootView.findViewById(R.id.overnight_check_address_line2_layout);

        // Get reference to second line of address.
        line2Input = (TextInputEditText) rootView.findViewById(R.id.overnight_check_address_line2);
        line2Input.addTextChangedListener(new AddressTextWatcher(
                R.id.overnight_check_address_line2));
        line2Input.setOnFocusChangeListener(
                new FocusFieldListener(R.id.overnight_check_address_line2));

        if (!TextUtils.isEmpty(paymentAddress.addressLine2))
        {
            line2Input.setText(paymentAddress.addressLine2);
        }

        cityLayout = (TextInputLayout) rootView.findViewById(R.id.overnight_check_address_city_layout);

        // Get reference to city address.
        cityInput = (TextInputEditText) rootView.findViewById(R.id.overnight_check_address_city);
        cityInput.addTextChangedListener(new AddressTextWatcher(
                R.id.overnight_check_address_city));
        cityInput.setOnFocusChangeListener(
                new FocusFieldListener(R.id.overnight_check_address_city));

        if (!TextUtils.isEmpty(paymentAddress.city))
        {
            cityInput.setText(paymentAddress.city);
        }

        stateLayout = (TextInputLayout) rootView.findViewById(R.id.overnight_check_address_state_layout);

        // Get reference to state address.
        stateInput = (AutoCompleteTextView) rootView.findViewById(R.id.overnight_check_address_state);
        // The state field cannot take focus, so the keyboard cannot type into it and values come
        // from the dropdown. Because of this, no FocusFieldListener is attached, and a missing
        // state is only flagged when Done is pressed.
        stateInput.setClickable(true);
        stateInput.setFocusable(false);
        stateInput.setTextIsSelectable(false);

        AutoCompleteTextView stateTextView = stateInput;
        // The cast assumes the drop-down arrow resource is a BitmapDrawable. The bitmap is scaled
        // to a square of iconSize by iconSize pixels with filtering before it is tinted.
        Bitmap icon = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.drop_down_arrow_icon)).getBitmap();
        int iconSize = getResources().getInteger(R.integer.drop_down_arrow_icon_dimension);
        Drawable scaledIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon,
                iconSize, iconSize, true));

        scaledIcon.setTint(
                getResources().getColor(R.color.bill_pay_text_secondary_color));

        // The arguments are left, top, right and bottom, so the arrow is drawn only at the right
        // edge of the field.
        stateTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, scaledIcon, null);
        stateInput.setOnClickListener(dropDownClickListener);

        stateInput.addTextChangedListener(new AddressTextWatcher(
                R.id.overnight_check_address_state));

        // StateAdapter's filter does nothing, so the full state list is offered whatever text the
        // field holds.
        final StateAdapter adapter = new StateAdapter(getActivity(),
                ExpeditedCheckPaymentAddress.getStates());
        stateInput.setAdapter(adapter);

        if (!TextUtils.isEmpty(paymentAddress.state))
        {
            // Passing false sets the text without running the adapter filter, so restoring a value
            // does not pop up the dropdown.
            stateInput.setText(paymentAddress.state, false);
        }

        zipLayout = (TextInputLayout) rootView.findViewById(R.id.overnight_check_address_zip_layout);

        // Get reference to zipcode.
        zipInput = (TextInputEditText) rootView.findViewById(R.id.overnight_check_address_zip);
        // Only digits and hyphens can be typed. The zip watcher strips hyphens from the stored
        // value and inserts one into the display after the fifth digit.
        zipInput.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        zipInput.addTextChangedListener(new AddressTextWatcher(
                R.id.overnight_check_address_zip));
        zipInput.setOnFocusChangeListener(
                new FocusFieldListener(R.id.overnight_check_address_zip));

        if (!TextUtils.isEmpty(paymentAddress.zip))
        {
            zipInput.setText(paymentAddress.zip);
        }

        phoneLayout = (TextInputLayout) rootView.findViewById(R.id.overnight_check_address_phone_layout);

        // Get reference to phone number.
        phoneInput = (TextInputEditText) rootView.findViewById(R.id.overnight_check_address_phone);
        // Digits, hyphens, parentheses and spaces are accepted because PhoneFormatWatcher inserts
        // formatting characters. The model keeps only the stripped number.
        phoneInput.setKeyListener(DigitsKeyListener.getInstance("0123456789-() "));
        phoneInput.addTextChangedListener(new PhoneFormatWatcher());
        phoneInput.setOnFocusChangeListener(
                new FocusFieldListener(R.id.overnight_check_address_phone));

        if (!TextUtils.isEmpty(paymentAddress.phone))
        {
            phoneInput.setText(paymentAddress.phone);
        }

        // Get reference to done button.
        doneButton = (Button) rootView.findViewById(R.id.overnight_check_address_done_button);
        doneButton.setOnClickListener(doneClickListener);
    }


    /**
     * Saves the model object rather than the view text, under the same key that onActivityCreated
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS",
                paymentAddress);
    }

    /**
     * Validate the address field with the given id and show an error on its layout if invalid.
     * @return Whether the field is valid.
     */
    private boolean validateField(int fieldId)
    {
        // Reads only from paymentAddress, so it relies on the watchers having copied the latest
        // text. Each case sets or clears the error on its layout. An id not listed here returns
        // true.
        boolean isFieldValid = true;
        switch (fieldId)
        {
            case R.id.overnight_check_address_line1:
                if (TextUtils.isEmpty(paymentAddress.addressLine1))
                {
                    line1Layout.setErrorEnabled(true);
                    line1Layout.setError(AppUtils.resolveStringId(
                            R.string.bill_pay_overnight_check_address_is_required));
                    isFieldValid = false;
                }
                else
                {
                    line1Layout.setErrorEnabled(false);
                }
                break;
            case R.id.overnight_check_address_line2:

                // The second address line is always valid.
                isFieldValid = true;
                break;
            case R.id.overnight_check_address_city:
                if (TextUtils.isEmpty(paymentAddress.city))
                {
                    cityLayout.setErrorEnabled(true);
                    cityLayout.setError(AppUtils.resolveStringId(
                            R.string.bill_pay_overnight_check_address_is_required));
                    isFieldValid = false;
                }
                else
                {
                    cityLayout.setErrorEnabled(false);
                }
                break;
            case R.id.overnight_check_address_state:
                if (TextUtils.isEmpty(paymentAddress.state))
                {
                    stateLayout.setErrorEnabled(true);
                    stateLayout.setError(AppUtils.resolveStringId(
                            R.string.bill_pay_overnight_check_address_is_required));
                    isFieldValid = false;
                }
                else
                {
                    stateLayout.setErrorEnabled(false);
                }
                break;
            case R.id.overnight_check_address_zip:
                if (TextUtils.isEmpty(paymentAddress.zip))
                {
                    zipLayout.setErrorEnabled(true);
                    zipLayout.setError(AppUtils.resolveStringId(
                            R.string.bill_pay_overnight_check_address_is_required));
                    isFieldValid = false;
                }
                else
                {
                    // Accepts exactly five digits, optionally followed by four more. Since hyphens
                    // are stripped before storing, "12345-6789" is held as "123456789" and passes.
                    // "1234" and "123456" both fail.
                    if (!Pattern.matches("^[0-9]{5}(?:[0-9]{4})?$",
                            paymentAddress.zip))
                    {
                        zipLayout.setErrorEnabled(true);
                        zipLayout.setError(AppUtils.resolveStringId(
                                R.string.bill_pay_overnight_check_address_invalid_zip));
                        isFieldValid = false;
                    }
                    else
                    {
                        zipLayout.setErrorEnabled(false);
                    }
                }
                break;
            case R.id.overnight_check_address_phone:
                if (TextUtils.isEmpty(paymentAddress.phone))
                {
                    phoneLayout.setErrorEnabled(true);
                    phoneLayout.setError(AppUtils.resolveStringId(
                            R.string.bill_pay_overnight_check_address_is_required));
                    isFieldValid = false;
                }
                else
                {
                    // Accepts either 11 digits starting with 1, or 10 digits whose first digit is
                    // neither 0 nor 1. For example, "15551234567" and "5551234567" pass, while
                    // "1551234567" (10 digits starting with 1) and "0551234567" fail.
                    if (!Pattern.matches("^(?!0.)([1][0-9]{10}|(?!1.)[0-9]{10})$",
                            paymentAddress.phone))
                    {
                        phoneLayout.setErrorEnabled(true);
                        phoneLayout.setError(AppUtils.resolveStringId(
                                R.string.bill_pay_overnight_check_address_invalid_phone));
                        isFieldValid = false;
                    }
                    else
                    {
                        phoneLayout.setErrorEnabled(false);
                    }
                }
                break;
        }

        return isFieldValid;
    }

    /**
     * Listener for done button press.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener()
    {
        // The && chain short-circuits, so validation stops at the first invalid field. Only that
        // field's error is refreshed, and later fields keep whatever error state they already had.
        @Override
        public final void onClick(final View arg0)
        {
            // Check if all fields are valid.
            if (validateField(R.id.overnight_check_address_line1) &&
                validateField(R.id.overnight_check_address_line2) &&
                validateField(R.id.overnight_check_address_city) &&
                validateField(R.id.overnight_check_address_state) &&
                validateField(R.id.overnight_check_address_zip) &&
                validateField(R.id.overnight_check_address_phone))
            {
                // Build result intent and complete this activity.
                Intent intent = new Intent();
                intent.putExtra(
                        "KEY_EXPEDITED_CHECK_PAYMENT_ADDRESS",
                        paymentAddress);
                // Sets the result before finishScreen so the caller receives RESULT_OK with the
                // address extra.
                getActivity().setResult(Activity.RESULT_OK, intent);
                finishScreen();
            }
        }
    };

    /**
     * Listener displays the drop down on dropdown click.
     */
    private View.OnClickListener dropDownClickListener =
            new View.OnClickListener()
    {

        // The instanceof check guards the cast. Clicking opens the complete list because
        // StateAdapter never filters it.
        @Override
        public void onClick(View v)
        {
            if (v instanceof AutoCompleteTextView)
            {
                ((AutoCompleteTextView) v).showDropDown();
            }
        }
    };

    /**
     * Back key press closes this screen.
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Back closes the screen through finishScreen without calling setResult. Edits are
        // therefore returned only through the Done button.
        boolean isConsumed = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            finishScreen();
            isConsumed = true;
        }
        else
        {
            isConsumed = super.onKeyDown(keyCode, event);
        }

        return isConsumed;
    }

    /**
     * Adapter class to provide functionality to display US state dropdown.
     */
    private final class StateAdapter extends ArrayAdapter<String>
    {
        /**
         * Constructor to construct the adapter.
         * @param context Context for the current component.
         * @param states List of US states.
         */
        private StateAdapter(final Context context,
                             final List<String> states)
        {
            // Each row inflates dropdown_item_layout and puts the state string into its
            // dropdown_text view.
            super(context, R.layout.dropdown_item_layout,
                    R.id.dropdown_text, states);
        }

        /**
         * Returns a filter that does no filtering, so the list is never narrowed down.
         */
        @Override
        public final Filter getFilter()
        {
            // performFiltering returns null and publishResults does nothing. Typed or restored
            // text therefore never narrows the list, and the adapter's data never changes.
            return new Filter()
            {
                @Override
                protected final FilterResults performFiltering(final CharSequence constraint)
                {
                    return null;
                }

                @Override
                protected final void publishResults(final CharSequence constraint, final FilterResults results)
                {
                    // Purposely empty.
                }
            };
        }
    };

    /**
     * Listener object to listen to focus change event of input field.
     */
    private final class FocusFieldListener implements View.OnFocusChangeListener
    {
        /**
         * Id of the field this listener is observing.
         */
        private int fieldId;

        /**
         * Constructor receiving the field id to observe.
         * @param fieldId Id of the field this listener should do validation on.
         */
        public FocusFieldListener(int fieldId)
        {
            this.fieldId = fieldId;
        }

        /**
         * Interface callback when focus changes.
         * @param view View component that changed.
         * @param hasFocus True if field got focus. False if it lost focus.
         */
        @Override
        public final void onFocusChange(View view, boolean hasFocus)
        {
            // Check if focus is lost.
            if (!hasFocus)
            {
                // Validation runs only on focus loss, so an error appears when the user leaves a
                // field, not while they type into it.
                validateField(fieldId);
            }
        }
    }

    /**
     * Text watchers for address tags.
     */
    private final class AddressTextWatcher implements TextWatcher
    {
        /**
         * ID of which textview this listener is attached to.
         */
        private int fieldId;

        /**
         * Constructor to force passing of the id that reference this string
         * object.
         * @param tagId ID referencing this tag.
         */
        private AddressTextWatcher(int tagId)
        {
            fieldId = tagId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Every field except the zip is copied into the model exactly as typed. The phone
            // field uses PhoneFormatWatcher instead and has no case here.
            switch (fieldId)
            {
                case R.id.overnight_check_address_line1:
                    paymentAddress.addressLine1 = editable.toString();
                    break;
                case R.id.overnight_check_address_line2:
                    paymentAddress.addressLine2 = editable.toString();
                    break;
                case R.id.overnight_check_address_city:
                    paymentAddress.city = editable.toString();
                    break;
                case R.id.overnight_check_address_state:
                    paymentAddress.state = editable.toString();
                    break;
                case R.id.overnight_check_address_zip:
                    // The model stores the zip without hyphens so the validation pattern sees
                    // plain digits. For example, typing "123456" stores "123456", and the insert
                    // changes the display to "12345-6".
                    paymentAddress.zip = editable.toString().replaceAll("-", "");

                    // Inserting into the editable re-enters afterTextChanged. The contains check
                    // stops the second pass from inserting again, and that pass stores the same
                    // hyphen-free value.
                    if (!editable.toString().contains("-") && editable.length() > 5)
                    {
                        editable.insert(5, "-");
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Formatter to format the phone number.
     */
    private final class PhoneFormatWatcher extends PhoneNumberFormattingTextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            super.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // The super call formats the number in place as the user types. The model then
            // receives it with separators removed, for example "(555) 123-4567" becomes
            // "5551234567", which is the form the phone pattern in validateField checks.
            super.afterTextChanged(editable);
            paymentAddress.phone = PhoneNumberUtils.stripSeparators(editable.toString());
        }
    }
}
