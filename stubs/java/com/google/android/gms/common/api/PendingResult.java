// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// Holds a result the stand-in has already computed and hands it to a callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Delivers the result to callback on the main looper (a later turn, as a real call would). */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
