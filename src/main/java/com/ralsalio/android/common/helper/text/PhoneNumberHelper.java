/*
 * Static wrappers over libphonenumber that check and reformat phone numbers, falling back to the
 * device locale's country when no region is given.
 */
package com.ralsalio.android.common.helper.text;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Helper class for phone numbers to validate and format it to E164
 */
public class PhoneNumberHelper {

    public static boolean isValid(String phoneNumber) {
        return isValidForRegion(phoneNumber, Locale.getDefault().getCountry());
    }

    public static boolean isValidForRegion(String phoneNumber, String regionCode) {
        boolean result;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // Validation strips formatting first, and a parse failure counts as invalid instead of
            // propagating.
            result = phoneUtil.isValidNumber(phoneUtil.parse(stripNonDigits(phoneNumber), regionCode));
        } catch (NumberParseException e) {
            result = false;
        }

        return result;
    }

    public static String stripNonDigits(CharSequence phoneNumber) {
        // Keeps digits and '+', so "+1 (555) 123-4567" becomes "+15551234567".
        return phoneNumber.toString().replaceAll("[^\\d+]", "");
    }

    public static String formatE164(String phoneNumber) {
        return formatE164(phoneNumber, Locale.getDefault().getCountry());
    }

    public static String formatE164(String phoneNumber, String regionCode) {
        return formatNumber(phoneNumber, regionCode, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public static String formatNumber(String phoneNumber, String regionCode, PhoneNumberUtil.PhoneNumberFormat format) {

        String result;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            // Unlike the validity check this parses the raw input, and a number that cannot be
            // parsed is returned unchanged rather than formatted.
            result = phoneUtil.format(phoneUtil.parse(phoneNumber, regionCode), format);
        } catch (NumberParseException e) {
            result = phoneNumber;
        }

        return result;
    }
}
