package com.ralsalio.android.rider.api.ralsalio.riders;

/**
 * The new password; the mobile number and the verification token travel in the path.
 */
public class PasswordResetBody {

    public String password;

    public PasswordResetBody(String password) {
        this.password = password;
    }
}
