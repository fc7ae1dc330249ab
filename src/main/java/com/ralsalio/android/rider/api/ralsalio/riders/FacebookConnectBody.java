package com.ralsalio.android.rider.api.ralsalio.riders;

/**
 * Signs in an existing rider through Facebook: the Facebook user id and the access token
 * Facebook gave the app.
 */
public class FacebookConnectBody {

    public String facebookId;
    public String accessToken;

    public FacebookConnectBody(String facebookId, String accessToken) {
        this.facebookId = facebookId;
        this.accessToken = accessToken;
    }
}
