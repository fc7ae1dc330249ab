package com.ralsalio.android.common.api;

import bolts.CancellationToken;
import bolts.Task;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends a normal Retrofit Callback with functionality for:
 * <ul>
 * <li>Cancellation: Will automatically listen and respond to the CancellationToken.</li>
 * <li>Exception Handling: Allows you to handle Exceptions inline or outside of the Task.</li>
 * </ul>
 */
public class CallbackForBoltTask<T> implements Callback<T> {

    private CancellationToken token;
    private Task<T>.TaskCompletionSource tcs;

    public CallbackForBoltTask(Task<T>.TaskCompletionSource tcs, CancellationToken token) {
        this.tcs = tcs;
        this.token = token;
    }

    @Override
    public void success(T t, Response response) {
        // A requested cancellation wins over a result that arrived anyway; a null token never
        // cancels.
        if (token != null && token.isCancellationRequested()) {
            tcs.setCancelled();
        } else {
            tcs.setResult(t);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (token != null && token.isCancellationRequested()) {
            tcs.setCancelled();
        } else {
            // Use the cause so the task fails with the error handler's exception, such as a
            // DivvyException, instead of the wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                if (cause instanceof DivvyException) {
                    onDivvyException((DivvyException) cause);
                }
                tcs.setError((Exception) cause);
            } else {
                tcs.setError(error);
            }
        }
    }

    /**
     * Hook run before a DivvyException cause is handed to tcs; it does nothing by default.
     */
    protected void onDivvyException(DivvyException e) {}
}
