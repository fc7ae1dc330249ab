package com.ralsalio.android.rider.api.ralsalio.riders;

import com.ralsalio.android.common.api.DivvyDefaultResponse;

/**
 * The access token of a signed-in rider; later requests send it in the accessToken header.
 */
public class LoginResponse extends DivvyDefaultResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
