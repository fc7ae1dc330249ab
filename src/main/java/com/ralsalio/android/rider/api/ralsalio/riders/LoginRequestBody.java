/*
 * Holds the email and password a rider signs in with, as one request body.
 */
package com.ralsalio.android.rider.api.ralsalio.riders;

public class LoginRequestBody {

    public String email;
    public String password;

    public LoginRequestBody(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
