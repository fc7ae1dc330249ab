/*
 * Keeps a card number field grouped with spaces and capped at the length CardType reports. filter
 * rejects edits with too many digits, inserts spaces at the separator indices, and records when a
 * backspace removed a space. afterTextChanged then acts on that record and rewrites the spaces, so
 * deletedSeparatorIndex carries state from filter to the next afterTextChanged.
 */
package com.ralsalio.android.rider.payment.helper;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.ralsalio.android.common.helper.text.TextHelper;
import com.ralsalio.android.common.helper.text.Validator;

import io.card.payment.CardType;

public class CreditCardNumberValidator implements Validator {

    /**
     * Space indices for a 15-digit number grouped 4-6-5; the standard set groups 4-4-4-4.
     */
    static final int[] amexSeparators = {4, 11};
    static final int[] standardSeparators = {4, 9, 14};

    private String cardNumber;
    /**
     * Index of a space removed by a backspace, set in filter and reset once acted on; 0 means
     * none.
     */
    private int deletedSeparatorIndex = 0;


    @Override
    public void afterTextChanged(Editable s) {
        cardNumber = TextHelper.stripNonDigits(s.toString());
        CardType cardType = CardType.fromCardNumber(cardNumber);

        // When filter recorded index 4 for a backspaced space, chars 3 to 4 are deleted, so 1234 5
        // loses the 4 as well as the space and the backspace removes a digit.
        if (deletedSeparatorIndex > 1) {
            int start = deletedSeparatorIndex;
            int end = deletedSeparatorIndex - 1;
            deletedSeparatorIndex = 0;
            if (start > end)
                s.delete(end, start);
        }
        // Fix spaces
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only 14, 15 and 16 digit types get spaces; for any other length every space is
            // removed. An insert pushes the current char to i+1 for the next pass, and a deletion
            // steps i back to recheck the shifted char.
            if (cardType.numberLength() == 15 && (i == 4 || i == 11)
                    || ((cardType.numberLength() == 16 || cardType.numberLength() == 14)
                    && (i == 4 || i == 9 || i == 14))) { // the separator position
                if (c != ' ')
                    s.insert(i, " ");
            } else {
                if (c == ' ') {
                    s.delete(i, i + 1);
                    --i;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        CharSequence c;

        {
            // See if the new text would make the card number too long.
            SpannableStringBuilder b = new SpannableStringBuilder(dest);
            b.replace(dstart, dend, source, start, end);
            String newCardNumber = TextHelper.stripNonDigits(b.toString());
            int numLength = CardType.fromCardNumber(newCardNumber).numberLength();
            // Returning an empty string rejects the whole edit.
            if (newCardNumber.length() > numLength) {
                c = "";
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(source);
                int [] separators;
                if (numLength == 15) {
                    separators = amexSeparators;
                } else {
                    separators = standardSeparators;
                }

                // insert separators
                for (int i = 0; i < separators.length; ++i) {
                    if (source.length() == 0 && dstart == separators[i]
                            && dest.charAt(dstart) == ' ') {
                        deletedSeparatorIndex = separators[i];
                    }

                    // When the edit passes the length check, typing 4 after 123 gives pos 1, equal
                    // to end, so a trailing space is added and the field reads 1234 followed by a
                    // space.
                    if (dstart - (dend - dstart) <= separators[i]
                            && dstart + end - (dend - dstart) >= separators[i]) {
                        int pos = separators[i] - dstart;
                        if (pos == end || (pos >= 0 && pos < end && builder.charAt(pos) != ' ')) {
                            builder.insert(pos, " ");
                            ++end;
                        }
                    }
                }
                c = builder;
            }
        }

        return c;
    }

}
