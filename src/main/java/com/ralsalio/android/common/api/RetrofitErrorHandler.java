/*
 * Maps each Retrofit failure to the exception callers see, using messages read from string
 * resources once, at construction. Network failures and HTTP errors without a response become
 * IOExceptions. Conversion failures become DivvyConversionException, and a 401 becomes
 * DivvyUnauthorizedException. Other HTTP errors become a DivvyException built from the error
 * body's code and message plus the body text. If that fails, the RetrofitError itself is returned;
 * a Retrofit error of any other kind is thrown as a RuntimeException.
 */
package com.ralsalio.android.common.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralsalio.android.common.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.mime.TypedInput;

class RetrofitErrorHandler implements ErrorHandler {

    private String mErrorServerUnavailable;
    private String mErrorConversion;
    private String mErrorServerUnreachable;
    private String mErrorAccessUnauthorized;

    /**
     * The Context is used only here to read the strings; no reference to it is kept.
     */
    public RetrofitErrorHandler(Context context) {
        mErrorServerUnavailable = context.getString(R.string.error_serverUnavailable);
        mErrorConversion = context.getString(R.string.error_serverConversionError);
        mErrorServerUnreachable = context.getString(R.string.error_serverUnreachable);
        mErrorAccessUnauthorized = context.getString(R.string.error_serverAccessUnauthorized);
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        // Default result, kept when the HTTP branch cannot build a DivvyException.
        Throwable ex = cause;
        RetrofitError.Kind kind = cause.getKind();
        if (kind == RetrofitError.Kind.NETWORK) {
            ex = new IOException(mErrorServerUnavailable, cause);
        } else if (kind == RetrofitError.Kind.CONVERSION) {
            ex = new DivvyConversionException(mErrorConversion, cause);
        } else if (kind == RetrofitError.Kind.HTTP) {
            if (cause.getResponse() == null) {
                ex = new IOException(mErrorServerUnreachable, cause);
            } else if (cause.getResponse().getStatus() == 401) {
                ex = new DivvyUnauthorizedException(mErrorAccessUnauthorized, cause);
            } else {
                try {
                    String signature = resolveResponseSignature(cause.getResponse().getBody());
                    // Any exception in this block, including a null ErrorResponse, is ignored, and
                    // ex stays the RetrofitError.
                    ErrorResponse errorResponse = (ErrorResponse) cause.getBodyAs(ErrorResponse.class);
                    ex = new DivvyException(errorResponse.errorMessage, errorResponse.errorCode, signature);
                } catch (Exception ignored) {
                }
            }
        } else {
            // Reached for any kind other than NETWORK, CONVERSION and HTTP.
            throw new RuntimeException(cause.getMessage());
        }
        return ex;
    }

    @Nullable
    private String resolveResponseSignature(TypedInput body) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(body.in()));
            StringBuilder out = new StringBuilder();
            String newLine = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append(newLine);
            }
            return out.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Shape of the server's error body, read by Gson through getBodyAs.
     */
    public static class ErrorResponse {
        public int errorCode;
        public String errorMessage;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }
}
