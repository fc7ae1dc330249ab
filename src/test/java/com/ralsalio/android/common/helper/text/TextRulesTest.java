/*
 * Runs without Robolectric and checks phone stripping, region validation and libphonenumber
 * formats, along with TextHelper's digit stripping and English ordinal suffixes.
 */
package com.ralsalio.android.common.helper.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;

import org.junit.Test;

/** PhoneNumberHelper and TextHelper: plain Java rules. */
public class TextRulesTest {

    @Test
    public void phoneNumbersAreValidatedAfterStrippingAndFormattedForRegion() {
        // PhoneNumberHelper keeps the leading '+', while TextHelper drops it.
        assertEquals("+12015550123", PhoneNumberHelper.stripNonDigits("+1 (201) 555-0123"));
        assertTrue(PhoneNumberHelper.isValidForRegion("(201) 555-0123", "US"));
        // A number with its own country code is valid even when the region is US; the region is
        // used only for numbers without one.
        assertTrue(PhoneNumberHelper.isValidForRegion("+44 121 234 5678", "US"));
        // Seven digits without an area code are not a valid US number.
        assertFalse(PhoneNumberHelper.isValidForRegion("555-0123", "US"));
        assertFalse(PhoneNumberHelper.isValidForRegion("(no number)", "US"));

        assertEquals("+12015550123", PhoneNumberHelper.formatE164("(201) 555-0123", "US"));
        assertEquals("(201) 555-0123",
                     PhoneNumberHelper.formatNumber("+12015550123", "US", PhoneNumberFormat.NATIONAL));
        // Input that cannot be parsed is returned unchanged instead of throwing.
        assertEquals("not a number", PhoneNumberHelper.formatE164("not a number", "US"));
    }

    @Test
    public void digitsAreStrippedAndDaysGetTheirOrdinalSuffix() {
        assertEquals("12015550123", TextHelper.stripNonDigits("+1 (201) 555-0123"));
        StringBuilder days = new StringBuilder();
        // 11, 12 and 13 take "th" although they end in 1 to 3, while 21 to 23 and 31 follow the
        // last digit.
        for (int day : new int[]{1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31}) {
            days.append(TextHelper.formatDayOfMonth(day)).append(' ');
        }
        assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 23rd 31st ", days.toString());
    }
}
