/*
 * Turns typed expiry text into a Date and checks a month and year as an expiry; the expiry
 * validator calls parseDate after every edit.
 */
package com.ralsalio.android.rider.payment.helper;

import android.annotation.SuppressLint;

import com.ralsalio.android.common.helper.DateHelper;
import com.ralsalio.android.common.helper.text.TextHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreditCardHelper {

    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat createDateFormat(int len) {
        // Only 4 or 6 digits get a pattern, MMyy or MMyyyy; any other count yields null, which
        // parseDate returns unchanged.
        if (len == 4)
            return new SimpleDateFormat("MMyy");
        else if (len == 6)
            return new SimpleDateFormat("MMyyyy");
        return null;
    }

    public static Date parseDate(String text) {
        String preprocessed = TextHelper.stripNonDigits(text);
        SimpleDateFormat dateFormat = createDateFormat(preprocessed.length());
        Date d = null;
        if (dateFormat != null) {
            try {
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them into the next year.
                dateFormat.setLenient(false);
                d = dateFormat.parse(preprocessed);
            } catch (ParseException ex) {
                d = null;//the text was not in the expected format
            }
        }
        return d;
    }

    /**
     * Null or out-of-range months fail before DateHelper is asked about the current date.
     */
    public static boolean isValidExpiry(Integer month, Integer year) {
        return (month != null) && (year != null) && (month >= 1) && (month <= 12)
                && !DateHelper.isBeforeCurrentYear(year) && !DateHelper.isExpired(year, month);
    }

}
