/*
 * Built by RetrofitErrorHandler when a response body cannot be converted, with the Retrofit error
 * as its cause.
 */
package com.ralsalio.android.common.api;

public class DivvyConversionException extends DivvyException {
    public DivvyConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
