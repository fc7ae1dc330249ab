/*
 * Reformats an editable phone field while the user types: afterTextChanged feeds every dialable
 * character of the text through a libphonenumber as-you-type formatter and swaps in the result,
 * keeping the caret beside the same digit. isReplacing keeps the watcher from reformatting its own
 * replacement, which fires these callbacks again. When an edit adds or removes a separator,
 * clearPending turns formatting off until the field is emptied.
 */
package com.ralsalio.android.common.helper.text;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Custom PhoneNumberFormattingTextWatcher that handles backspace action
 *
 * @see android.telephony.PhoneNumberFormattingTextWatcher
 */
public class PhoneNumberFormattingTextWatcher implements TextWatcher {
    private AsYouTypeFormatter formatter;
    private boolean isReplacing = false;
    private boolean clearPending;

    /**
     * Constructs a new TextWatcher
     *
     * @param countryCode The country code you're currently using
     */
    public PhoneNumberFormattingTextWatcher(String countryCode) {
        if (countryCode == null) {
            throw new IllegalArgumentException();
        }

        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
    }

    /**
     * Constructs a new TextWatcher using the default country code
     */
    public PhoneNumberFormattingTextWatcher() {
        this(Locale.getDefault().getCountry());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Here count covers characters about to be removed or overwritten, so backspacing over a
        // '-' suspends formatting.
        if (!isReplacing && !clearPending && count > 0 && hasSeparator(s, start, count)) {
            resetFormatter();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Here count covers the inserted characters, so typing or pasting a separator suspends
        // formatting too.
        if (!isReplacing && !clearPending && count > 0 && hasSeparator(s, start, count)) {
            resetFormatter();
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (clearPending) {
            // Stays pending until the text is empty; after deleting the hyphen in 555-1234,
            // nothing is reformatted until the field is cleared.
            clearPending = (s.length() != 0);
            return;
        }

        if (!isReplacing) {
            String formatted = formatWithCursor(s, Selection.getSelectionEnd(s));

            if (formatted == null) {
                return;
            }

            int cursor = formatter.getRememberedPosition();

            isReplacing = true;
            s.replace(0, s.length(), formatted, 0, formatted.length());
            // The caret is moved only if the Editable now holds exactly the formatted string,
            // since the remembered position indexes that string.
            if (formatted.equals(s.toString())) {
                Selection.setSelection(s, cursor);
            }
            isReplacing = false;
        }
    }

    /**
     * Formats a phone number on-the-fly as the user enters digits.
     */
    private String formatWithCursor(CharSequence s, int cursor) {
        // Shifted by one so the flag marks the last dialable character left of the caret: for
        // "12|3" the selection end is 2, cursor 1, and '2' goes through
        // inputDigitAndRememberPosition, so the caret lands after the '2'. Returns null when there
        // is no dialable character.
        cursor -= 1;

        String formatted = null;
        formatter.clear();

        char lastNonSeparator = 0;
        boolean hasCursor = false;
        int len = s.length();

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastNonSeparator != 0) {
                    formatted = inputDigit(lastNonSeparator, hasCursor);
                    hasCursor = false;
                }
                lastNonSeparator = c;
            }
            if (i == cursor) {
                hasCursor = true;
            }
        }
        if (lastNonSeparator != 0) {
            formatted = inputDigit(lastNonSeparator, hasCursor);
        }
        return formatted;
    }

    private String inputDigit(char nonSeparator, boolean hasCursor) {
        return hasCursor ?
                formatter.inputDigitAndRememberPosition(nonSeparator) :
                formatter.inputDigit(nonSeparator);
    }

    private void resetFormatter() {
        clearPending = true;
        formatter.clear();
    }

    private boolean hasSeparator(CharSequence s, int start, int count) {
        final int end = start + count;
        for (int i = start; i < end; ++i) {
            if (!PhoneNumberUtils.isNonSeparator(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
