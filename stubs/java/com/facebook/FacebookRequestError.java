// Stand-in for com.facebook.FacebookRequestError (Facebook Android SDK 4.x).
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
