/*
 * Built by RetrofitErrorHandler when the server answers HTTP 401, so callers can tell an
 * authorization failure apart from other API errors.
 */
package com.ralsalio.android.common.api;

public class DivvyUnauthorizedException extends DivvyException {
    public DivvyUnauthorizedException(String message) {
        super(message);
    }

    public DivvyUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}
