/*
 * Drives PhoneNumberFormattingTextWatcher for region US through a real EditText, one inserted
 * character at a time, the way a keyboard does. The asserts check both the text and the caret,
 * because the watcher rewrites the Editable inside each change. They cover deleting a digit,
 * deleting a separator and clearing the field.
 */
package com.ralsalio.android.common.helper.text;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormattingTextWatcherTest {

    @Test
    public void mobileIsFormattedAsTheUserTypesUntilASeparatorIsEditedByHand() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        Editable text = field.getText();

        type(field, "2015550123");
        assertEquals("(201) 555-0123", text.toString());
        assertEquals(text.length(), field.getSelectionEnd());

        // Deleting a digit in the middle re-formats; the caret stays where the digit was.
        field.setSelection(3);
        // This removes the '0' at index 2 of "(201) 555-0123", which leaves the nine digits
        // 215550123 to re-format.
        text.delete(2, 3);
        assertEquals("(215) 550-123", text.toString());
        assertEquals(2, field.getSelectionEnd());

        // Deleting a separator turns formatting off ...
        text.delete(9, 10);
        field.setSelection(text.length());
        type(field, "4");
        assertEquals("(215) 5501234", text.toString());
        // ... until the field is emptied.
        text.clear();
        type(field, "2015550123");
        assertEquals("(201) 555-0123", text.toString());
    }

    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            // Each insert at the caret fires the watcher once, so formatting is exercised on every
            // partial number.
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }
}
