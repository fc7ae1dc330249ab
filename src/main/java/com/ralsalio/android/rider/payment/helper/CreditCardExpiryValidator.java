/*
 * Formats and checks a card expiry typed as MM/YY, serving as both the field's input filter and
 * its text watcher. filter pads a lone leading month digit with 0 and adds the slash, then rejects
 * the whole edit if the result cannot start a month or runs past five characters.
 * beforeTextChanged clears month, year and complete, and afterTextChanged refills them through
 * CreditCardHelper.parseDate, so text that does not parse leaves them at zero.
 */
package com.ralsalio.android.rider.payment.helper;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.ralsalio.android.common.helper.text.Validator;

import java.util.Date;

public class CreditCardExpiryValidator implements Validator {

    /**
     * Month from 1 to 12, or 0 while the text holds no parseable date.
     */
    public int month;
    public int year;
    private boolean complete;

    @Override
    public void afterTextChanged(Editable editable) {
        // MM/YY is five characters long.
        complete = editable.length() >= 5;
        Date parsedDate = CreditCardHelper.parseDate(editable.toString());
        if (parsedDate != null) {
            // Date.getMonth counts from 0, so January is stored as 1.
            month = parsedDate.getMonth()+1;
            year = parsedDate.getYear();
            // Needed because Java's Date format is based on the beginning of the
            // twentieth century or 1900.
            if (year < 1900)
                year += 1900;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        month = 0;
        year = 0;
        complete = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        SpannableStringBuilder _builder = new SpannableStringBuilder(source);
        CharSequence builder = _builder;
        // A first digit from 2 to 9 can only be a one-digit month, so typing 5 into an empty field
        // becomes 05.
        if (dstart == 0 && builder.length() > 0 && '1' < _builder.charAt(0)
                && _builder.charAt(0) <= '9') {
            _builder.insert(0, "0");
            ++end;
        }
        // insert separators
        if (dstart - (dend - dstart) <= 2
                && dstart + end - (dend - dstart) >= 2) {
            int pos = 2 - dstart;
            if (pos == end || (pos >= 0 && pos < end && builder.charAt(pos) != '/')) {
                _builder.insert(pos, "/");
                ++end;
            }
        }

        SpannableStringBuilder b = new SpannableStringBuilder(dest);
        b.replace(dstart, dend, builder, start, end);
        String result = b.toString();

        // Returning an empty string drops the whole edit, which happens for a first char other
        // than 0 or 1, for 13 to 19, and for 00.
        if (result.length() >= 1
                && (result.charAt(0) < '0' || '1' < result.charAt(0))) {
            builder = "";
        } else {
            if (result.length() >= 2) {
                if (result.charAt(0) != '0'
                        && result.charAt(1) > '2') {
                    builder = "";
                } else if (result.charAt(0) == '0'
                        && result.charAt(1) == '0') {
                    builder = "";
                }
            }
            if (result.length() > 5)
                builder = "";
        }
        return builder;
    }

}
