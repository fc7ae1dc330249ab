/*
 * Continuation that runs after a successful directions lookup. It stores the response's encoded
 * path and the bounds built from it on the helper, then returns drawRoute()'s task, so the chain
 * completes only once the route is drawn.
 */
package com.ralsalio.android.common.helper;

import bolts.Continuation;
import bolts.Task;

import com.ralsalio.android.common.api.DirectionsResponse;

class DirectionsResponseHandler implements Continuation<DirectionsResponse, Task<String>> {
    final DirectionsMapHelper helper;

    DirectionsResponseHandler(DirectionsMapHelper helper) {
        this.helper = helper;
    }

    @Override
    public Task<String> then(Task<DirectionsResponse> task) {
        final DirectionsResponse response = task.getResult();

        helper.encodedPath = response.mEncodedPath;
        helper.bounds = helper.buildBounds(helper.encodedPath);

        return helper.drawRoute();
    }

}
