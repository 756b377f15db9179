/*
 * Builds a vertical form for one e-bill enrollment step: createView adds a labelled text field for
 * each token through addToken, keyed by token id in fields, and then a submit button. On click the
 * trimmed field texts are written back into the step's tokens, and the step goes to the listener
 * if it still exists. saveState and restoreState move the field texts through a Bundle by token
 * id, so restoreState only reaches fields made by the latest createView.
 */
package com.banking.billpay;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.model.datacontainer.billpay.EBillEnrollmentData;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The enrollment form the server's fields make: a text field for each token, labelled as the
 * server says (required ones marked), and a button that hands the values on to be sent.
 */
public class StandardEBillEnrollmentForm implements EBillEnrollmentForm {

    /**
     * Held weakly so the form does not keep the listener alive; once it is cleared, submit still
     * writes the values but tells no one.
     */
    private final WeakReference<EBillEnrollmentListener> listener;
    /** The fields by token id. */
    protected final Map<String, EditText> fields = new LinkedHashMap<>();

    public StandardEBillEnrollmentForm(WeakReference<EBillEnrollmentListener> listener) {
        this.listener = listener;
    }

    @Override
    public View createView(Context context, final BillPayEBillEnrollmentData data) {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // Clearing first drops the fields of an earlier view, so a later submit or save sees only
        // this step's tokens.
        fields.clear();
        // The same step object that supplies the tokens receives the entered values on submit.
        final EBillEnrollmentData step = data.dataContainer.getEBillEnrollmentData();
        for (EBillEnrollmentData.Token token : step.getTokens()) {
            addToken(context, form, token, data.payeeName);
        }
        Button submit = new Button(context);
        submit.setId(R.id.ebill_enrollment_submit);
        submit.setText(R.string.ebill_enrollment_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (EBillEnrollmentData.Token token : step.getTokens()) {
                    // A token without a field, such as the body text that BodyEBillEnrollmentForm
                    // shows, keeps its value unchanged.
                    EditText field = fields.get(token.getTokenId());
                    if (field != null) {
                        token.setValue(field.getText().toString().trim());
                    }
                }
                EBillEnrollmentListener target = listener.get();
                if (target != null) {
                    target.onEnrollmentDataLoaded(step);
                }
            }
        });
        form.addView(submit);
        return form;
    }

    /** Adds the view of a token: a labelled text field holding its value. */
    protected void addToken(Context context, LinearLayout form, EBillEnrollmentData.Token token, String payeeName) {
        TextView label = new TextView(context);
        label.setText(token.isRequired() ? context.getString(R.string.ebill_enrollment_required_label, token.getLabel())
                : token.getLabel());
        EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setText(token.getValue());
        field.setTag(token.getTokenId());
        // A second token with the same id replaces the earlier field in the map, so only the later
        // field is read on submit and saved.
        fields.put(token.getTokenId(), field);
        form.addView(label);
        form.addView(field);
    }

    @Override
    public void restoreState(Bundle state) {
        for (Map.Entry<String, EditText> field : fields.entrySet()) {
            // Keys missing from the bundle leave a field's current text; a bundle holding only
            // "zip" sets just that field.
            if (state.containsKey(field.getKey())) {
                field.getValue().setText(state.getString(field.getKey()));
            }
        }
    }

    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        for (Map.Entry<String, EditText> field : fields.entrySet()) {
            // The text is saved untrimmed, unlike on submit.
            state.putString(field.getKey(), field.getValue().getText().toString());
        }
        return state;
    }
}
