/*
 * Checks ValidationHelper's email, password and phone rules under Robolectric, where the phone
 * checks use the device region.
 */
package com.ralsalio.android.common.helper.text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationHelperTest {

    @Test
    public void credentialsAreCheckedAsTheErrorTextsSay() {
        assertTrue(ValidationHelper.isValidEmail("rider@example.com"));
        // A domain without a dot-suffix is refused.
        assertFalse(ValidationHelper.isValidEmail("rider@example"));
        // Each check returns false for null instead of throwing.
        assertFalse(ValidationHelper.isValidEmail(null));

        // At least 6 characters, untrimmed.
        assertTrue(ValidationHelper.isValidPassword("secret"));
        // Spaces count toward the six characters.
        assertTrue(ValidationHelper.isValidPassword("  a   "));
        assertFalse(ValidationHelper.isValidPassword("short"));
        assertFalse(ValidationHelper.isValidPassword(null));

        // Numbers of the device's region (US), as the mobile fields show them.
        assertTrue(ValidationHelper.isValidPhoneNumber("(201) 555-0123"));
        // The mobile check accepts a +1 country code with dashes.
        assertTrue(ValidationHelper.isValidMobile("+1 201-555-0123"));
        assertFalse(ValidationHelper.isValidPhoneNumber("201-555"));
        assertFalse(ValidationHelper.isValidMobile(null));
    }
}
