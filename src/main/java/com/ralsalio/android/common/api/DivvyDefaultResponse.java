package com.ralsalio.android.common.api;

/**
 * Base of the API's JSON answers: {"message": ..}. Also the whole answer of calls that return
 * only a message.
 */
public class DivvyDefaultResponse {

    private String message;

    public DivvyDefaultResponse() {
    }

    /**
     * The server's text for the rider, e.g. after a password reset; null when it sent none.
     */
    public String getMessage() {
        return message;
    }
}
