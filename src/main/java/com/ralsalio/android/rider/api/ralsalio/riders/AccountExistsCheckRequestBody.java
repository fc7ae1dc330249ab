package com.ralsalio.android.rider.api.ralsalio.riders;

/**
 * Asks whether an email and a mobile are already taken. An empty mobile checks the email only.
 */
public class AccountExistsCheckRequestBody {

    public String email;
    public String mobile;

    public AccountExistsCheckRequestBody(String email, String mobile) {
        this.email = email;
        this.mobile = mobile;
    }
}
