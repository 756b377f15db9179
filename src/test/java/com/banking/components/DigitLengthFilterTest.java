/*
 * Checks under Robolectric that a DigitLengthFilter of 3 on an EditText counts only digits, so a
 * comma takes no share of the limit, and that a lone "." typed into the empty field is refused as
 * well.
 */
package com.banking.components;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import com.banking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DigitLengthFilterTest {

    @Test
    public void keepsDigitsUpToTheLimitIgnoringOtherCharacters() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[] {new DigitLengthFilter(3)});
        field.setText("1,23");
        // "1,23" already holds three digits, so a fourth would go past the limit and the append is
        // dropped, leaving the text unchanged.
        field.append("4");
        assertEquals("1,23", field.getText().toString());
        field.setText("");
        field.append(".");
        assertEquals("", field.getText().toString());
        assertEquals("Banking", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
