/*
 * Unit-tests the card number and expiry validators on a plain EditText, where each validator is
 * both the input filter and the text watcher. Characters are inserted one at a time at the cursor,
 * as a keyboard would. The number test checks grouping by card type, the length cap and backspace
 * over a separator. The expiry test checks MM/YY formatting, the parsed month and year, refused
 * months, and CreditCardHelper.isValidExpiry against today's date.
 */
package com.ralsalio.android.rider.payment.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.widget.EditText;

import com.ralsalio.android.common.helper.text.Validator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreditCardValidatorsTest {

    @Test
    public void cardNumbersAreGroupedByTypeAndCappedAtTheirLength() {
        EditText field = field(new CreditCardNumberValidator());

        // Seventeen digits are typed, the last is dropped, and the rest form four groups of four.
        type(field, "42424242424242424");
        assertEquals("4242 4242 4242 4242", field.getText().toString());

        field.getText().clear();
        // This number is grouped 4-6-5 and capped at 15 digits: of the 16 typed, the final 9 is
        // dropped.
        type(field, "3782822463100059");
        assertEquals("3782 822463 10005", field.getText().toString());

        // Backspace on a separator also removes the digit before it.
        field.getText().clear();
        type(field, "42424");
        // "42424" shows as "4242 4". Deleting index 4, the space, also removes the 2 before it,
        // which leaves "4244".
        field.getText().delete(4, 5);
        assertEquals("4244", field.getText().toString());
    }

    @Test
    public void expiryIsTypedAsMonthSlashYearAndCheckedAgainstToday() {
        CreditCardExpiryValidator validator = new CreditCardExpiryValidator();
        EditText field = field(validator);

        // No month 50–59 exists, so a lone 5 is padded to 05 and the slash is added.
        type(field, "5");
        assertEquals("05/", field.getText().toString());
        type(field, "309");
        // The two-digit year 30 is stored as 2030.
        assertEquals("05/30", field.getText().toString());
        assertEquals(5, validator.month);
        assertEquals(2030, validator.year);

        // Text that no longer parses resets month and year.
        field.getText().delete(4, 5);
        assertEquals(0, validator.month);

        // Months 13-19 and 00 are refused while typing.
        field.getText().clear();
        // After 1, the 3 would make month 13, so it is dropped; likewise the second 0 in "00".
        type(field, "13");
        assertEquals("1", field.getText().toString());
        field.getText().clear();
        type(field, "00");
        assertEquals("0", field.getText().toString());

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        // The current month is still valid, a null month never is, and the month before today is
        // expired.
        assertTrue(CreditCardHelper.isValidExpiry(month, year));
        assertFalse(CreditCardHelper.isValidExpiry(null, year + 1));
        now.add(Calendar.MONTH, -1);
        assertFalse(CreditCardHelper.isValidExpiry(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)));
    }

    /**
     * The same validator object is installed as the only filter and as a watcher, so it both
     * rejects keys and reformats the text.
     */
    private static EditText field(Validator validator) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{validator});
        field.addTextChangedListener(validator);
        return field;
    }

    /**
     * Each character goes in at the selection end, so reformatting that moves the cursor shapes
     * where the next key lands.
     */
    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }
}
