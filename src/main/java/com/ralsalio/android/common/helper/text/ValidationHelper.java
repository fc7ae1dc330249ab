package com.ralsalio.android.common.helper.text;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks for the credential fields. Empty values are reported by the callers with their own
 * "missing" errors, and are invalid here too.
 */
public class ValidationHelper {

    /** Shortest accepted password; error_invalidPassword states this length. */
    public static final int MIN_PASSWORD_LENGTH = 6;

    /** An address of the form name@domain.tld (Android's {@link Patterns#EMAIL_ADDRESS}). */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * At least {@link #MIN_PASSWORD_LENGTH} characters. The password is not trimmed: spaces
     * count, as they are part of the password that is sent.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /** A valid number for the device's region, as {@link PhoneNumberHelper#isValid(String)} says. */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && PhoneNumberHelper.isValid(phoneNumber);
    }

    /**
     * A mobile number: the same check as {@link #isValidPhoneNumber(String)} (the profile screen
     * also checks this field with {@link PhoneNumberHelper#isValid(String)} before saving).
     */
    public static boolean isValidMobile(String mobile) {
        return isValidPhoneNumber(mobile);
    }
}
