// Stand-in for com.facebook.GraphResponse (Facebook Android SDK 4.x).
package com.facebook;

public class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
