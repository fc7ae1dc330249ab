/*
 * Adapts the shared Bolts callback for rider requests: construction only forwards the completion
 * source and token to the parent, and failures get the parent's handling, with conversion failures
 * also logged to Crashlytics.
 */
package com.ralsalio.android.rider.api;

import bolts.CancellationToken;
import bolts.Task;

import com.crashlytics.android.Crashlytics;
import com.ralsalio.android.common.api.CallbackForBoltTask;
import com.ralsalio.android.common.api.DivvyConversionException;
import com.ralsalio.android.common.api.DivvyException;

class RalsaLioBoltCallback<T> extends CallbackForBoltTask<T> {

    public RalsaLioBoltCallback(Task<T>.TaskCompletionSource tcs, CancellationToken cancellationToken) {
        super(tcs, cancellationToken);
    }

    @Override
    protected void onDivvyException(final DivvyException divvyException) {
        super.onDivvyException(divvyException);
        if (divvyException instanceof DivvyConversionException) {
            Crashlytics.logException(divvyException);
        }

    }
}
