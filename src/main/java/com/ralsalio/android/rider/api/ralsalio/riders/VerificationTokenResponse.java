package com.ralsalio.android.rider.api.ralsalio.riders;

import com.ralsalio.android.common.api.DivvyDefaultResponse;

/**
 * The token a verified mobile number earns, for registering or for resetting the password.
 * Callers read it both through the field and through the getter.
 */
public class VerificationTokenResponse extends DivvyDefaultResponse {

    public String token;

    public String getToken() {
        return token;
    }
}
