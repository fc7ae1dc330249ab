package com.ralsalio.android.common.helper.text;

import android.text.Editable;
import android.text.Spanned;

/**
 * Custom validator to limit the length of EditText to a fixed amount
 */
public class FixedLengthValidator implements Validator {
    // Maximum input length
    public int maxLength;
    private String lastText;

    public FixedLengthValidator(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence text, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops the insertion and null keeps it; deletions, where end is 0, always
        // pass. The replaced selection is subtracted: with maxLength 10 and 9 chars, typing one at
        // the caret gives 9-0+1=10, which is accepted, and so does typing two over a selection of
        // two.
        return ((end > 0) && (dest.length() - (dend - dstart) + (end - start)) > maxLength) ? "" : null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        lastText = s.toString();
    }
}
