/*
 * Result of checking whether an email or mobile number already belongs to an account.
 */
package com.ralsalio.android.rider.api.ralsalio.riders;

import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.google.gson.annotations.SerializedName;

public class AccountExistsCheckResponse extends DivvyDefaultResponse {

    /**
     * Gson maps the JSON keys "email" and "mobile" to these booleans; absent keys leave them
     * false.
     */
    @SerializedName(value = "email")
    public boolean emailTaken;
    @SerializedName(value = "mobile")
    public boolean mobileTaken;

    public boolean isEmailTaken() {
        return emailTaken;
    }

    public void setEmailTaken(boolean emailTaken) {
        this.emailTaken = emailTaken;
    }

    public boolean isMobileTaken() {
        return mobileTaken;
    }

    public void setMobileTaken(boolean mobileTaken) {
        this.mobileTaken = mobileTaken;
    }


}
