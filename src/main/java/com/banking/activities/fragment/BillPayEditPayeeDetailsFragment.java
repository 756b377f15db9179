/*
 * Lets the user edit an existing bill pay payee and submit the changes. The payee comes from the
 * saved state or the launch intent, and a PayeeViewModel built from it fills the form. The payee
 * type decides whether only the account number and nickname are editable or the name, address and
 * phone fields as well. Text watchers recheck for unsaved changes after each edit to enable the
 * save button, and focus listeners validate a field when it loses focus. On save the form is
 * validated, the field values are written into the payee and an update request is sent;
 * handleMessage returns the updated payee to the calling activity, while handleErrorMessage shows
 * an error dialog or handles a session timeout.
 */
package com.banking.activities.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.banking.R;
import com.banking.adapters.StateAdapter;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.analytics.Analytics;
import com.banking.components.errorhandler.ErrorDialog;
import com.banking.components.errorhandler.ErrorHandlerFactory;
import com.banking.components.errorhandler.ErrorResult;
import com.banking.components.errorhandler.ServiceErrorHandler;
import com.banking.controller.BaseFragment;
import com.banking.callbacks.MessageHandler;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.model.request.beans.BillPayPayeeUpdateInfoObj;
import com.banking.session.AppSession;
import com.banking.tab.components.TextView;
import com.banking.utils.AppUtils;
import com.banking.utils.FeatureFlags;
import com.banking.utils.ViewAnimations;
import com.banking.viewmodel.PayeeViewModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Edit bill pay payee details entry fragment.
 */
public class BillPayEditPayeeDetailsFragment extends BaseFragment {

    /** The header text view. */
    private TextView headerTextView;

    /** The account number field layout. */
    private TextInputLayout accountNumberLayout;

    /** The account number field. */
    private TextInputEditText accountNumberEditText;

    /** The confirm account number field layout. */
    private TextInputLayout confirmAccountNumberLayout;

    /** The confirm account number field. */
    private TextInputEditText confirmAccountNumberEditText;

    /** The nick name field layout. */
    private TextInputLayout nicknameLayout;

    /** The address layout. Only visible for {@link Payee.PayeeType#MANAGED} payees. */
    private LinearLayout managedAddressLayout;

    /** The nick name field. */
    private TextInputEditText nicknameEditText;

    /** The name of the payee field layout. */
    private TextInputLayout nameLayout;

    /** The name of the payee field. */
    private TextInputEditText nameEditText;

    /** The address 1 field layout / */
    private TextInputLayout address1Layout;

    /** The address 1 field. */
    private TextInputEditText address1EditText;

    /** The address 2 field layout. */
    private TextInputLayout address2Layout;

    /** The address 2 field. */
    private TextInputEditText address2EditText;

    /** The city field layout. */
    private TextInputLayout cityLayout;

    /** The city field. */
    private TextInputEditText cityEditText;

    /** The state field layout. */
    private TextInputLayout stateLayout;

    /** The state field. */
    private AutoCompleteTextView stateTextView;

    /** The zip field layout. */
    private TextInputLayout zipLayout;

    /** The zip field. */
    private TextInputEditText zipEditText;

    /** The phone field layout. */
    private TextInputLayout phoneLayout;

    /** The phone field. */
    private TextInputEditText phoneEditText;

    /** The save payee floating action button. */
    private FloatingActionButton saveButton;

    /** The view model for the payee. */
    private PayeeViewModel payeeViewModel;

    /** The payee that was passed in. */
    private Payee payee;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // Inflates without attaching, because the container attaches the returned view itself; the
        // child views are looked up later in onActivityCreated through rootView.
        rootView = inflater.inflate(R.layout.bill_pay_edit_payee_details_fragment, container, false);

        return rootView;
    }
    /** The save button click listener. */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            // isFormValid stops at the first failing field and shows that field's error, so
            // nothing is copied or sent until every checked field passes; the reply to the update
            // request arrives in handleMessage or handleErrorMessage.
            if (isFormValid()) {
                savePayeeFields();
                sendRequest(new BillPayPayeeUpdateInfoObj(payee));
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state takes precedence over the launch intent, so a recreated fragment uses the
        // payee stored by onSaveInstanceState under selected_payee rather than reading
        // editing_payee again.
        if (savedInstanceState != null) {
            payee = savedInstanceState.getParcelable("selected_payee");
        } else {
            Intent intent = getLaunchIntent();
            // Without the editing_payee extra, payee stays null and none of the views below are
            // bound.
            if (intent.hasExtra("editing_payee")) {
                payee = intent.getParcelableExtra("editing_payee");
            }
        }

        if (payee != null) {
            // The view model supplies both the initial field values and the values that
            // hasUnsavedChanges and isAccountNumberChanged compare the form against.
            payeeViewModel = new PayeeViewModel(payee);
            View view = rootView;
            headerTextView = (TextView) view.findViewById(R.id.bill_pay_payee_header_text);
            accountNumberLayout = (TextInputLayout) view.findViewById(R.id.edit_payee_account_number_layout);
            confirmAccountNumberLayout = (TextInputLayout) view.findViewById(R.id.edit_payee_confirm_account_number_layout);
            nicknameLayout = (TextInputLayout) view.findViewById(R.id.edit_payee_nickname_layout);
            managedAddressLayout = (LinearLayout) view.findViewById(R.id.bill_pay_managed_payee_address_layout);
            nameLayout = (TextInputLayout) view.findViewById(R.id.edit_payee_name_layout);
            address1Layout = (TextInputLayout) view.findViewById(R.id.edit_payee_address1_layout);
            address2Layout = (TextInputLayout) view.findViewById(R.id.edit_payee_address2_layout);
            cityLayout = (TextInputLayout) view.findViewById(R.id.edit_payee_address_city_layout);
            stateLayout = (TextInputLayout) view.findViewById(R.id.edit_payee_address_state_layout);
            zipLayout = (TextInputLayout) view.findViewById(R.id.edit_payee_address_zip_layout);
            phoneLayout = (TextInputLayout) view.findViewById(R.id.edit_payee_address_phone_layout);
            accountNumberEditText = (TextInputEditText) view.findViewById(R.id.edit_payee_account_number_editText);
            confirmAccountNumberEditText = (TextInputEditText) view.findViewById(R.id.edit_payee_confirm_account_number_editText);
            nicknameEditText = (TextInputEditText) view.findViewById(R.id.edit_payee_nickname_editText);
            nameEditText = (TextInputEditText) view.findViewById(R.id.edit_payee_name_editText);
            address1EditText = (TextInputEditText) view.findViewById(R.id.edit_payee_address1_editText);
            address2EditText = (TextInputEditText) view.findViewById(R.id.edit_payee_address2_editText);
            cityEditText = (TextInputEditText) view.findViewById(R.id.edit_payee_address_city_editText);
            stateTextView = (AutoCompleteTextView) view.findViewById(R.id.edit_payee_address_state_textView);
            zipEditText = (TextInputEditText) view.findViewById(R.id.edit_payee_address_zip_editText);
            phoneEditText = (TextInputEditText) view.findViewById(R.id.edit_payee_address_phone_editText);
            saveButton = (FloatingActionButton) view.findViewById(R.id.edit_payee_fab_btn);
            saveButton.setOnClickListener(saveClickListener);
            headerTextView.setText(payeeViewModel.getName());

            //Account Number
            accountNumberEditText.addTextChangedListener(new FieldTextWatcher(R.id.edit_payee_account_number_editText));
            // Watchers are attached before setText, so filling each field already runs
            // afterTextChanged and recomputes the save button; that is why the button is disabled
            // again once the whole form is filled.
            accountNumberEditText.setOnFocusChangeListener(new FocusValidationListener(R.id.edit_payee_account_number_editText));
            accountNumberEditText.setText(payeeViewModel.getPayeeAccountNumber());
            // Puts the cursor after the prefilled number; getPayeeAccountNumber must not return
            // null here, since its length is read.
            accountNumberEditText.setSelection(payeeViewModel.getPayeeAccountNumber().length());

            // Confirm Account Number
            confirmAccountNumberEditText.addTextChangedListener(new FieldTextWatcher(R.id.edit_payee_confirm_account_number_editText));
            // The confirm field gets no initial text; FieldTextWatcher only shows it once the
            // account number differs from the view model's value.
            confirmAccountNumberEditText.setOnFocusChangeListener(new FocusValidationListener(R.id.edit_payee_confirm_account_number_editText));

            // Nickname
            nicknameEditText.addTextChangedListener(new FieldTextWatcher(R.id.edit_payee_nickname_editText));
            // Nickname has a watcher so edits can enable saving, but no focus listener, since
            // validateField accepts any nickname.
            nicknameEditText.setText(payeeViewModel.getPayeeNickName());

            // Switches on the view model's enum type; any other type leaves the layouts as
            // inflated and attaches no watchers to the address fields.
            switch (payeeViewModel.getPayeeType()) {

                case MANAGED:
                    // Managed payees show only the managed address block; the editable name,
                    // address and phone fields are hidden and never receive watchers or text.
                    managedAddressLayout.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.GONE);
                    address1Layout.setVisibility(View.GONE);
                    address2Layout.setVisibility(View.GONE);
                    cityLayout.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.GONE);
                    zipLayout.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                    break;

                case UNMANAGED:
                    managedAddressLayout.setVisibility(View.GONE);
                    // The account number is optional for unmanaged payees, matching validateField,
                    // which requires it only for managed payees; the hint appends the optional
                    // label.
                    accountNumberLayout.setHint(getString(R.string.edit_payee_account_number_label) + " " +
                            getString(R.string.edit_payee_optional_label));

                    // Name
                    nameLayout.setVisibility(View.VISIBLE);
                    nameEditText.addTextChangedListener(new FieldTextWatcher(R.id.edit_payee_name_editText));
                    nameEditText.setOnFocusChangeListener(new FocusValidationListener(R.id.edit_payee_name_editText));
                    nameEditText.setText(payeeViewModel.getPayeeNameForEditing());

                    // Address 1
                    address1Layout.setVisibility(View.VISIBLE);
                    address1EditText.addTextChangedListener(new FieldTextWatcher(R.id.edit_payee_address1_editText));
                    address1EditText.setOnFocusChangeListener(new FocusValidationListener(R.id.edit_payee_address1_editText));
                    address1EditText.setText(payeeViewModel.getAddress1());

                    // Address 2
                    address2Layout.setVisibility(View.VISIBLE);
                    address2EditText.addTextChangedListener(new FieldTextWatcher(R.id.edit_payee_address2_editText));
                    // Address 2 is optional, no focus listener
                    address2EditText.setText(payeeViewModel.getAddress2());

                    // City
                    cityLayout.setVisibility(View.VISIBLE);
                    cityEditText.addTextChangedListener(new FieldTextWatcher(R.id.edit_payee_address_city_editText));
                    cityEditText.setOnFocusChangeListener(new FocusValidationListener(R.id.edit_payee_address_city_editText));
                    cityEditText.setText(payeeViewModel.getCity());

                    // State
                    stateLayout.setVisibility(View.VISIBLE);
                    // Clickable but neither focusable nor selectable, so a tap opens the list
                    // through showDropDownListener instead of a keyboard; because the field never
                    // takes focus it gets no FocusValidationListener and is checked only from
                    // isFormValid.
                    stateTextView.setClickable(true);
                    stateTextView.setFocusable(false);
                    stateTextView.setTextIsSelectable(false);
                    // The cast requires drop_down_arrow_icon to resolve to a BitmapDrawable; the
                    // bitmap is scaled to a d by d square, tinted with the secondary text color,
                    // and placed at the end of the field.
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.drop_down_arrow_icon)).getBitmap();
                    int d = getResources().getInteger(R.integer.drop_down_arrow_icon_dimension);
                    Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, d, d, true));
                    drawable.setTint(getResources().getColor(R.color.bill_pay_text_secondary_color));
                    stateTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    stateTextView.setOnClickListener(showDropDownListener);
                    // The adapter gets its own ArrayList built from FeatureFlags.getStates().
                    stateTextView.setAdapter(new StateAdapter(getActivity(), new ArrayList<>(FeatureFlags.getStates())));
                    stateTextView.addTextChangedListener(new FieldTextWatcher(R.id.edit_payee_address_state_textView));
                    // The field shows the name FeatureFlags.getStateName returns for the view
                    // model's state value; hasUnsavedChanges and savePayeeFields map the shown
                    // name back with getStateCode.
                    String stateCode = FeatureFlags.getStateName(payeeViewModel.getState());
                    stateTextView.setText(stateCode);

                    // Zip
                    zipLayout.setVisibility(View.VISIBLE);
                    // Only digits and hyphens can be typed; FieldTextWatcher inserts the hyphen
                    // after the fifth digit, and it is stripped again before validating, comparing
                    // and saving.
                    zipEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
                    zipEditText.addTextChangedListener(new FieldTextWatcher(R.id.edit_payee_address_zip_editText));
                    zipEditText.setOnFocusChangeListener(new FocusValidationListener(R.id.edit_payee_address_zip_editText));
                    zipEditText.setText(payeeViewModel.getPostalCode());

                    // Phone
                    phoneLayout.setVisibility(View.VISIBLE);
                    // PhoneNumberWatcher formats the number while typing and also updates the save
                    // button, so it stands in for a FieldTextWatcher on this field.
                    phoneEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789-() "));
                    phoneEditText.addTextChangedListener(new PhoneNumberWatcher());
                    phoneEditText.setOnFocusChangeListener(new FocusValidationListener(R.id.edit_payee_address_phone_editText));
                    // The phone is shown formatted, while validation, comparison and saving all
                    // use the number with separators stripped.
                    phoneEditText.setText(AppUtils.formatPhoneNumber(payeeViewModel.getPhoneNumber()));
                    break;
                default:
                break;
            }
        } else {
            // With no payee the form stays unbound; the device only vibrates.
            AppUtils.vibrateOnError();
            // Fail gracefully
        }
        if (payee != null) {
            // The setText calls above may have enabled the button, since for an unmanaged payee
            // earlier fields are filled while later ones are still empty, which counts as a
            // change; disabling it here starts the screen with nothing to save. The guard is
            // needed because saveButton is bound only when a payee exists.
            saveButton.setEnabled(false);
        }
       // Tracked whether or not a payee was loaded.
       Analytics.track(AnalyticsEvent2.TRACK_EDIT_PAYEE);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onActivityCreated reads first, so the payee survives recreation of
        // the fragment.
        outState.putParcelable("selected_payee", payee);
    }

    /**
     * Click listener for state selection.
     */
    private View.OnClickListener showDropDownListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            // The listener is attached only to the state field; the type check keeps the cast from
            // failing on any other view.
            if (v instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) v).showDropDown();
            }
        }
    };

    /**
     * Check if the payee account number field has changed.
     *
     * @return true if changed false if not
     */
    private boolean isAccountNumberChanged() {
        // Exact, case-sensitive comparison with the view model's value; with an original of 1234,
        // text 1234 gives false and 12345 gives true.
        return !payeeViewModel.getPayeeAccountNumber().
                equals(accountNumberEditText.getText().toString());
    }

    /**
     * Validate the given field.
     *
     * @param fieldId The field id.
     * @return true if valid false if not
     */
    private boolean validateField(final int fieldId) {
        // Each case either shows an error on the field's layout and leaves valid false, or clears
        // the error and sets valid true; ids without a case fall to default and count as valid.
        boolean valid = false;

        switch (fieldId) {
            case R.id.edit_payee_account_number_editText:
                // Required only when the payee's type string equals MANAGED ignoring case; for any
                // other type an empty account number is accepted.
                if (payee.getPayeeType().equalsIgnoreCase(Payee.PayeeType.MANAGED.toString())
                        && TextUtils.isEmpty(accountNumberEditText.getText().toString())) {
                    accountNumberLayout.setErrorEnabled(true);
                    accountNumberLayout.setError(
                            AppUtils.resolveStringId(R.string.bill_pay_edit_payee_field_is_required));
                } else {
                    accountNumberLayout.setErrorEnabled(false);
                    valid = true;
                }
                break;
            case R.id.edit_payee_confirm_account_number_editText: {
                String accountNumber = accountNumberEditText.getText().toString();
                String confirmAccountNumber = confirmAccountNumberEditText.getText().toString();
                boolean numbersMatch;
                // Confirmation is only needed when the account number was changed
                if (isAccountNumberChanged()) {
                    // Confirmation matters only after the number changed. With an original of 1234
                    // and a new number of 5678, an empty confirm field fails and 5678 passes. If
                    // the number was cleared and the confirm field is also empty, the two compare
                    // equal and pass. The comparison ignores case, unlike isAccountNumberChanged.
                    if (TextUtils.isEmpty(confirmAccountNumber) && !TextUtils.isEmpty(accountNumber)) {
                        numbersMatch = false;
                    } else {
                        numbersMatch = accountNumber.equalsIgnoreCase(confirmAccountNumber);
                    }
                } else {
                    numbersMatch = true;
                }
                // The mismatch error is shown only while hasUnsavedChanges is true; a hidden
                // confirm field is faded in first so the error can be seen.
                if (!numbersMatch && hasUnsavedChanges()) {
                    if (confirmAccountNumberLayout.getVisibility() == View.GONE) {
                        ViewAnimations.fadeIn(confirmAccountNumberLayout);
                    }
                    confirmAccountNumberLayout.setErrorEnabled(true);
                    confirmAccountNumberLayout.setError(
                            AppUtils.resolveStringId(R.string.bill_pay_edit_payee_account_number_match));
                } else {
                    confirmAccountNumberLayout.setErrorEnabled(false);
                    valid = true;
                }
                break;
            }
            case R.id.edit_payee_name_editText:
                // A payee name is required, and any non-empty text passes.
                if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                    nameLayout.setErrorEnabled(true);
                    nameLayout.setError(
                            AppUtils.resolveStringId(R.string.bill_pay_edit_payee_field_is_required));
                } else {
                    nameLayout.setErrorEnabled(false);
                    valid = true;
                }
                break;
            case R.id.edit_payee_nickname_editText:
                // Nickname may be blank, so it always passes.
                valid = true;
                break;
            case R.id.edit_payee_address1_editText:
                // The first address line is required.
                if (TextUtils.isEmpty(address1EditText.getText().toString())) {
                    address1Layout.setErrorEnabled(true);
                    address1Layout.setError(
                            AppUtils.resolveStringId(R.string.bill_pay_edit_payee_field_is_required));
                } else {
                    address1Layout.setErrorEnabled(false);
                    valid = true;
                }
                break;

            // Address 2 is optional
            case R.id.edit_payee_address2_editText:
                valid = true;
                break;

            case R.id.edit_payee_address_city_editText:
                // The city is required.
                if (TextUtils.isEmpty(cityEditText.getText().toString())) {
                    cityLayout.setErrorEnabled(true);
                    cityLayout.setError(
                            AppUtils.resolveStringId(R.string.bill_pay_edit_payee_field_is_required));
                } else {
                    cityLayout.setErrorEnabled(false);
                    valid = true;
                }
                break;
            case R.id.edit_payee_address_state_textView:
                // The state is required; only emptiness is checked.
                if (TextUtils.isEmpty(stateTextView.getText().toString())) {
                    stateLayout.setErrorEnabled(true);
                    stateLayout.setError(
                            AppUtils.resolveStringId(R.string.bill_pay_edit_payee_field_is_required));
                } else {
                    stateLayout.setErrorEnabled(false);
                    valid = true;
                }
                break;
            case R.id.edit_payee_address_zip_editText:
                if (TextUtils.isEmpty(zipEditText.getText().toString())) {
                    zipLayout.setErrorEnabled(true);
                    zipLayout.setError(
                            AppUtils.resolveStringId(R.string.bill_pay_edit_payee_field_is_required));
                } else {
                    // Hyphens are removed, then exactly five or nine digits must remain:
                    // 12345-6789 becomes 123456789 and passes, 1234 fails, and 12345-67 becomes
                    // 1234567 and fails.
                    String text = zipEditText.getText().toString().replaceAll("-", "");
                    boolean matches = Pattern.matches("^[0-9]{5}(?:[0-9]{4})?$", text);
                    if (!matches) {
                        zipLayout.setErrorEnabled(true);
                        zipLayout.setError(AppUtils.resolveStringId(R.string.bill_pay_edit_payee_address_invalid_zip));
                    } else {
                        zipLayout.setErrorEnabled(false);
                        valid = true;
                    }
                }
                break;
            case R.id.edit_payee_address_phone_editText:
                // Phone is optional, so empty text skips the check. After stripping separators the
                // number must be 11 digits starting with 1, or 10 digits not starting with 1, and
                // must not start with 0: (555) 123-4567 becomes 5551234567 and passes, while
                // 0551234567 fails.
                if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
                    String text = PhoneNumberUtils.stripSeparators(phoneEditText.getText().toString());
                    boolean matches = Pattern.matches("^(?!0.)([1][0-9]{10}|(?!1.)[0-9]{10})$", text);
                    if (!matches) {
                        phoneLayout.setErrorEnabled(true);
                        phoneLayout.setError(AppUtils.resolveStringId(R.string.bill_pay_edit_payee_address_invalid_phone));
                        // Leaves the switch with valid still false, so the error stays and the
                        // fall-through below is skipped.
                        break;
                    }
                }
                // Reached when the phone is empty or matches; the error is cleared and control
                // falls into default, which sets valid.
                phoneLayout.setErrorEnabled(false);
                // falls through
            default:
                valid = true;
                break;
        }

        return valid;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // Progress is hidden for every message, including the ones passed to the base class.
        hideProgress();
        switch (msg.arg1) {
            // Only arg1 2002 with arg2 1088 is acted on here; other arg2 values under 2002 are
            // consumed with no action, and other arg1 values go to the base fragment.
            case 2002: {
                switch (msg.arg2) {
                    case 1088:
            {
                // The payee is replaced with the one held by FeatureFlags.getPayeeDataContainer
                // and passed to FeatureFlags.updatePayee.
                payee = FeatureFlags.getPayeeDataContainer().getPayee();
                FeatureFlags.updatePayee(payee);
                Analytics.track(AnalyticsEvent.TRACK_EDIT_PAYEE_SUCCESS);
                Intent intent = new Intent();
                // Uses editing_payee, the same key this screen reads from its launch intent, so
                // the caller gets the updated payee in the result.
                intent.putExtra("editing_payee", payee);
                getActivity().setResult(Activity.RESULT_OK, intent);

                // The result is set before the screen finishes, so it is delivered to the caller.
                finishScreen();
            }
            break;
                }
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public final void handleErrorMessage(final Message msg) {
        hideProgress();
        // The error details are looked up in the session by arg2, and arg1 selects the error
        // category for the service error handler.
        ErrorDataContainer errorDataContainer = AppSession.getInstance().getError(msg.arg2);
        ErrorResult result = ErrorHandlerFactory.getHandler(ServiceErrorHandler.class)
                .handle(MessageHandler.ErrorCategory.fromCode(msg.arg1), errorDataContainer);
        if (ErrorResult.ErrorType.SESSION_TIMEOUT == result.type) {
            onSessionTimedOut();
        } else {
            // For 1088 the dialog gets a RetryOnErrorListener, which closes this screen; other
            // errors get no listener and leave the form open.
            if (msg.arg2 == 1088) {
                ErrorDialog.newInstance(result, new RetryOnErrorListener())
                        .show(getActivity().getSupportFragmentManager(),
                                ErrorDialog.class.getSimpleName());
            } else {
                ErrorDialog.newInstance(result, null)
                        .show(getActivity().getSupportFragmentManager(),
                                ErrorDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Check if there are unsaved changes on the page.
     *
     * @return true if changed false if not
     */
    private boolean hasUnsavedChanges() {
        // noChange starts true, so a payee type that is neither managed nor unmanaged always
        // reports no unsaved changes.
        boolean noChange = true;
        String accountNumber = accountNumberEditText.getText().toString();
        String nickname = nicknameEditText.getText().toString();

        if (payee.getPayeeType().equalsIgnoreCase(Payee.PayeeType.MANAGED.toString())) {
            // Managed payees can only edit the account number and nickname, so only those are
            // compared.
            noChange = payeeViewModel.getPayeeAccountNumber().equals(accountNumber) &&
                    payeeViewModel.getPayeeNickName().equals(nickname);
        } else if (payee.getPayeeType().equalsIgnoreCase(Payee.PayeeType.UNMANAGED.toString())) {
            String accountNumberLocal = accountNumberEditText.getText().toString();
            String name = nameEditText.getText().toString();
            String nicknameLocal = nicknameEditText.getText().toString();
            String address1 = address1EditText.getText().toString();
            //Address 2 is allowed to be blank
            String address2 = address2EditText.getText().toString();
            String city = cityEditText.getText().toString();
            String state = stateTextView.getText().toString();
            // Zip and phone are normalized the same way savePayeeFields stores them, so formatting
            // alone is not a change: 12345-6789 equals a stored 123456789, and (555) 123-4567
            // equals 5551234567.
            String zip = zipEditText.getText().toString().replaceAll("-", "");
            String phone = PhoneNumberUtils.stripSeparators(phoneEditText.getText().toString());

            noChange = payeeViewModel.getPayeeAccountNumber().equals(accountNumberLocal) &&
                    payeeViewModel.getPayeeNameForEditing().equals(name) &&
                    payeeViewModel.getPayeeNickName().equals(nicknameLocal) &&
                    payeeViewModel.getAddress1().equals(address1) &&
                    payeeViewModel.getAddress2().equals(address2) &&
                    payeeViewModel.getCity().equals(city) &&
                    payeeViewModel.getState().equals(FeatureFlags.getStateCode(state)) &&
                    payeeViewModel.getPostalCode().equals(zip) &&
                    payeeViewModel.getPhoneNumber().equals(phone);

        }

        // Inverted so that true means at least one field differs from the view model.
        return !noChange;
    }

    /**
     * Check if the form is valid for the payee type.
     *
     * @return true if valid false if not
     */
    private boolean isFormValid() {
        boolean formIsValid = false;
        // The && chains stop at the first failing field, so only that field shows an error;
        // nickname and address 2 are never checked because they accept any value, and other types
        // pass.
        switch (payeeViewModel.getPayeeType()) {
            case MANAGED:
                if (validateField(R.id.edit_payee_account_number_editText)
                        && validateField(R.id.edit_payee_confirm_account_number_editText)) {
                    formIsValid = true;
                }
                break;
            case UNMANAGED:
                if (validateField(R.id.edit_payee_account_number_editText)
                        && validateField(R.id.edit_payee_confirm_account_number_editText)
                        && validateField(R.id.edit_payee_name_editText)
                        && validateField(R.id.edit_payee_address1_editText)
                        && validateField(R.id.edit_payee_address_city_editText)
                        && validateField(R.id.edit_payee_address_state_textView)
                        && validateField(R.id.edit_payee_address_zip_editText)
                        && validateField(R.id.edit_payee_address_phone_editText)) {
                    formIsValid = true;
                }
                break;
            default:
                formIsValid = true;
                break;
        }
        return formIsValid;
    }

    /**
     * Saves the payee field view data locally to the payee.
     */
    private void savePayeeFields() {
        // Writes the form into payee itself rather than into a copy; the account number and
        // nickname are set for every payee type.
        String accountNumber = accountNumberEditText.getText().toString();
        String nickname = nicknameEditText.getText().toString();

        // Common fields
        payee.setAccountNumber(accountNumber);
        payee.setPayeeNickName(nickname);

        // Only unmanaged payees carry the editable name, address and phone; payee.getAddress()
        // must be non-null here.
        if (payeeViewModel.getPayeeType().equals(Payee.PayeeType.UNMANAGED)) {
            String name = nameEditText.getText().toString();
            String address1 = address1EditText.getText().toString();
            String address2 = address2EditText.getText().toString();
            String city = cityEditText.getText().toString();
            String state = stateTextView.getText().toString();
            String zip = zipEditText.getText().toString();
            String phone = phoneEditText.getText().toString();

            // Unmanaged fields
            payee.setPayeeName(name);
            payee.getAddress().setAddress1(address1);
            payee.getAddress().setAddress2(address2);
            payee.getAddress().setCity(city);
            // Stored with the same normalization hasUnsavedChanges applies: a state code, a zip
            // without hyphens and a phone without separators.
            payee.getAddress().setState(FeatureFlags.getStateCode(state));
            payee.getAddress().setPostalCode(zip.replaceAll("-", ""));
            payee.setPayeePhoneNumber(PhoneNumberUtils.stripSeparators(phone));
        }
    }

    /**
     * General onKeyDown event handler for this fragment.
     *
     * @param keyCode the key code that was pressed
     * @param event   the key event object
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled;
        // Checks the event's own key code rather than the keyCode argument; back and home finish
        // the screen and still return false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            finishScreen();
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The type Retry on error listener.
     */
    private final class RetryOnErrorListener
            implements ErrorDialog.ErrorDialogListener {
        /** The request code. */
        private final int requestCode;

        /**
         * Instantiates a new retry on error listener.
         */
        RetryOnErrorListener() {
            // The code is fixed at 1088 here, so onError always takes the finishScreen case.
            requestCode = 1088;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(final ErrorResult.ErrorType wasOK) {
            // Finishes the screen whichever error type the dialog reports in wasOK.
            switch (requestCode) {
                case 1088:
                    finishScreen();
                    break;
            }
        }
    }

    /**
     * Text changed field listener.
     */
    private final class FieldTextWatcher implements TextWatcher {
        /** The field id to listen fo changes on. */
        private int fieldId;

        /**
         * Instantiates a new field text watcher.
         *
         * @param fieldId the field id
         */
        private FieldTextWatcher(final int fieldId) {
            // The id selects the branch in afterTextChanged; ids without a branch only recompute
            // the save button.
            this.fieldId = fieldId;
        }

        @Override
        public void afterTextChanged(final Editable s) {

            switch (fieldId) {
                case R.id.edit_payee_account_number_editText:
                    // The confirm field fades in the first time the number differs from the
                    // original and is made focusable in touch mode so it can be typed into.
                    if (isAccountNumberChanged() && confirmAccountNumberLayout.getVisibility() == View.GONE) {
                        confirmAccountNumberEditText.setFocusableInTouchMode(true);
                        ViewAnimations.fadeIn(confirmAccountNumberLayout);
                    } else if (!isAccountNumberChanged() && confirmAccountNumberLayout.getVisibility() == View.VISIBLE) {
                        // Reverting to the original clears the confirm text and its error;
                        // clearing the text also runs the confirm field's own watcher.
                        confirmAccountNumberEditText.setText("");
                        confirmAccountNumberLayout.setErrorEnabled(false);
                        // Fade the confirm field out and hide it once the animation ends
                        final View layout = confirmAccountNumberLayout;
                        // Alpha and visibility are reset so the fade starts from a fully shown
                        // field; it fades to transparent over 700 ms while moving up 10 pixels,
                        // and the end listener sets GONE so the GONE checks above see it as
                        // hidden.
                        layout.setAlpha(1.0f);
                        layout.setVisibility(View.VISIBLE);
                        layout.animate().alpha(0.0f).setDuration(700L).scaleX(1.0f).scaleY(1.0f).translationY(-10.0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(final Animator animation) {
                                        layout.setVisibility(View.GONE);
                                    }
                                });
                    }
                    break;
                case R.id.edit_payee_address_zip_editText:
                    // Typing 123456 becomes 12345-6; the insert runs this watcher again, which
                    // finds the hyphen and stops. Text that already holds a hyphen anywhere is
                    // left alone.
                    if (!s.toString().contains("-") && s.length() > 5) {
                        s.insert(5, "-");
                    }
                    break;
                default:
                    break;
            }
            // Runs after every edit of a watched field, so the save button tracks whether the form
            // differs from the view model.
            saveButton.setEnabled(hasUnsavedChanges());
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // Not interested
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Not interested
        }
    }

    /**
     * The type Focus validation listener.
     */
    private final class FocusValidationListener implements View.OnFocusChangeListener {
        /** The field id to validate on. */
        private int fieldId;

        /**
         * Instantiates a new Focus validation listener.
         *
         * @param fieldId the field id
         */
        public FocusValidationListener(final int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public final void onFocusChange(final View v, final boolean hasFocus) {
            // Validates only when focus leaves the field; the result is ignored because the
            // visible effect is the error on the layout.
            if (!hasFocus) {
                validateField(fieldId);
            }
        }
    }

    /**
     * Phone number field formatting watcher.
     */
    private final class PhoneNumberWatcher extends PhoneNumberFormattingTextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // Forwards to the formatting watcher without change.
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Forwards to the formatting watcher without change.
            super.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Formatting runs first, then the button is updated; because hasUnsavedChanges strips
            // separators, formatting alone does not enable saving.
            super.afterTextChanged(s);
            saveButton.setEnabled(hasUnsavedChanges());
        }
    }
}
