/*
 * Runs a directions lookup off the main thread as a Bolts task. The background callable fetches
 * the JSON through DirectionsApiHelper and decodes it. An IOException or JSONException thrown
 * there becomes the task's error.
 */
package com.ralsalio.android.common.api;

import bolts.Task;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsApiClient {

    private DirectionsApiClient() {
    }

    public static Task<DirectionsResponse> lookupDirections(final LatLng origin, final LatLng destination) {
        return Task.callInBackground(new Callable<DirectionsResponse>() {
            @Override
            public DirectionsResponse call() throws IOException, JSONException {
                JSONObject jsonResponse = DirectionsApiHelper.requestDirections(origin, destination);
                return DirectionsApiHelper.decodeResponse(jsonResponse);
            }
        });
    }

}
