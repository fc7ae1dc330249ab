/*
 * Asks the Directions web service for a route between two points and keeps only the first route's
 * encoded overview polyline and bounding box. composeUrl builds the request URL from the mutable
 * endpoint. requestDirections sends it synchronously on one shared OkHttp client and parses the
 * body, and decodeResponse picks out the fields. The calls block, so they belong on a background
 * thread, as in DirectionsApiClient.
 */
package com.ralsalio.android.common.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsApiHelper {
    private static final String ENDPOINT = "https://maps.googleapis.com/maps/api/directions";
    /**
     * Where directions are asked; ENDPOINT unless the start runner or a test points it at the
     * local backend replacement, e.g. "http://localhost:8765/maps/api/directions".
     */
    public static String endpoint = ENDPOINT;
    /**
     * Shared by every request this class makes.
     */
    private static final OkHttpClient sOkHttpClient;

    static {
        sOkHttpClient = new OkHttpClient();
    }

    static JSONObject requestDirections(LatLng origin, LatLng destination) throws IOException {
        Request request = new Request.Builder()
                .url(composeUrl(origin, destination))
                .build();
        // execute() blocks the calling thread until the response arrives.
        Response response = sOkHttpClient.newCall(request).execute();
        // For a non-2xx status, the body is closed before the IOException is thrown.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        } else {
            try {
                return new JSONObject(response.body().string());
            } catch (JSONException e) {
                // Malformed JSON is rethrown as an IOException, so the fetch fails with a single
                // exception type.
                throw new IOException(e);
            }
        }
    }

    static DirectionsResponse decodeResponse(JSONObject jsonResponse) throws JSONException {
        // Only the first route is used; an empty routes array makes getJSONObject(0) throw
        // JSONException.
        JSONObject route = jsonResponse.getJSONArray("routes").getJSONObject(0);
        String encodedPath = route.getJSONObject("overview_polyline").getString("points");

        JSONObject routeBoundsJson = route.getJSONObject("bounds");
        JSONObject routeNeJson = routeBoundsJson.getJSONObject("northeast");
        JSONObject routeSwJson = routeBoundsJson.getJSONObject("southwest");

        DirectionsResponse out = new DirectionsResponse();
        out.mEncodedPath = encodedPath;
        // LatLngBounds takes the southwest corner first, then the northeast one.
        out.mBounds = new LatLngBounds(
                new LatLng(routeSwJson.getDouble("lat"), routeSwJson.getDouble("lng")),
                new LatLng(routeNeJson.getDouble("lat"), routeNeJson.getDouble("lng")));
        return out;
    }

    static String composeUrl(LatLng origin, LatLng destination) {
        StringBuilder sb = new StringBuilder();
        // Example: origin (41.88, -87.63) adds origin=41.88,-87.63 after the endpoint and /json?;
        // coordinates are written with StringBuilder.append(double).
        sb.append(endpoint).append("/json?");
        sb.append("origin=").append(origin.latitude).append(",").append(origin.longitude);
        sb.append("&destination=").append(destination.latitude).append(",").append(destination.longitude);
        return sb.toString();
    }
}
