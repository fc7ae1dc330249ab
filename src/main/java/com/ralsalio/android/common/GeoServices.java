/*
 * Runs reverse geocoding off the main thread and sends the result back through a ResultReceiver
 * carried in the request intent. A caller builds the intent with createReverseGeocodeIntent, which
 * packs the coordinate together with a receiver that holds the listener only through a weak
 * reference. onHandleIntent picks a branch from the action, runs the Geocoder, wraps the first
 * address in a Location parcelable and sends code 0 with the bundle, or code 1 with null. The
 * receiver delivers on the handler of the thread that created it, ignores nonzero codes, and calls
 * the listener only if it has not been garbage-collected.
 */
package com.ralsalio.android.common;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class GeoServices extends IntentService {
    private static final String TAG = GeoServices.class.getSimpleName();

    public GeoServices() {
        super(TAG);
    }

    /**
     * The receiver creates new Handler() on the calling thread, so that thread must have a Looper,
     * usually the main thread. The caller must keep a strong reference to the listener, or the
     * callback may be lost. The id is echoed back so replies can be matched to requests.
     */
    public static Intent createReverseGeocodeIntent(Context context, int id, @NonNull LatLng latLng, @NonNull GeocodeListener listener) {
        Intent intent = new Intent(ACTION_REVERSE_GEOCODE);
        intent.setClass(context, GeoServices.class);
        intent.putExtra(EXTRA_LATLNG, latLng);
        intent.putExtra(EXTRA_RESULT_RECEIVER, new GeocodeResultReceiver(ACTION_REVERSE_GEOCODE, id, listener));
        return intent;
    }

    /**
     * The action string selects the work in onHandleIntent and again selects how the receiver
     * unpacks the reply.
     */
    private static final String ACTION_REVERSE_GEOCODE = "ReverseGeocode";
    private static final String ACTION_GEOCODE = "Geocode";

    private static final String EXTRA_LATLNG = "ExtraLatLng";
    private static final String EXTRA_LOCATION_NAME = "ExtraLocationName";
    private static final String EXTRA_RESULT_RECEIVER = "ExtraResultReceiver";

    private static final String RESULT_LOCATION_KEY = "ResultLocation";

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the system restarts the service without
        // redelivering it.
        if (intent == null) {
            Log.w(TAG, "GeoServices received null in onHandleIntent(). Aborting request.");
            return;
        }

        ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver == null) {
            Log.w(TAG, "ResultReceiver not found in GeoServices request. Aborting request.");
            return;
        }

        // Starts at 1 for failure and becomes 0 only when a result bundle was produced.
        int result = 1;
        String action = intent.getAction();
        Bundle resultData;

        if (ACTION_REVERSE_GEOCODE.equals(action)) {
            resultData = reverseGeocode(intent);
        } else if (ACTION_GEOCODE.equals(action)) {
            resultData = geocode(intent);
        } else {
            // An unknown action throws on the worker thread, so its receiver is never called.
            throw new RuntimeException("Action not supported.");
        }

        if (resultData != null) {
            result = 0;
        }

        // On failure the bundle is null; the receiver returns before reading it.
        resultReceiver.send(result, resultData);
    }

    @Nullable
    private Bundle reverseGeocode(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        LatLng latLng = intent.getParcelableExtra(EXTRA_LATLNG);
        List<Address> addresses = null;

        try {
            // Asks for at most one address for the coordinate.
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException e) {
            // Catch network or other I/O problems.
            Log.e(TAG, "Geocode failed.", e);
        } catch (IllegalArgumentException e) {
            // Catch invalid latitude or longitude values.
            Log.e(TAG, "Invalid latLng. Latitude = " + latLng.latitude + ", Longitude = " +
                    latLng.longitude, e);
        }

        // Both caught exceptions leave addresses null, so they end up here and the request reports
        // failure.
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }

        Address address = addresses.get(0);
        StringBuilder formattedAddress = new StringBuilder();

        // getMaxAddressLineIndex is -1 when the address has no lines, so the loop is skipped. With
        // the lines "1 Main St" and "Springfield", the builder holds "1 Main St, Springfield, "
        // and the trim below leaves "1 Main St, Springfield".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            formattedAddress.append(address.getAddressLine(i)).append(", ");
        }

        // Strip the trailing separator, if any lines were appended.
        int lastSeparator = formattedAddress.lastIndexOf(",");
        if (lastSeparator >= 0) {
            formattedAddress.delete(lastSeparator, formattedAddress.length());
        }

        // name is not filled in here and stays null.
        Location location = new Location();
        location.latLng = latLng;
        // The first address line, or null when the address has none.
        location.addressLine = (address.getMaxAddressLineIndex() != -1 ? address.getAddressLine(0) : null);
        location.formattedAddress = formattedAddress.toString();
        location.locality = address.getLocality();
        // county comes from the sub-admin area and state from the admin area.
        location.county = address.getSubAdminArea();
        location.state = address.getAdminArea();
        location.countryName = address.getCountryName();
        location.countryCode = address.getCountryCode();

        Bundle resultData = new Bundle();
        resultData.putParcelable(RESULT_LOCATION_KEY, location);
        return resultData;
    }

    @Nullable
    private Bundle geocode(Intent intent) {
        String locationName = intent.getStringExtra(EXTRA_LOCATION_NAME);
        ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        return null;
    }

    private static class GeocodeResultReceiver extends ResultReceiver {
        private String action;
        private int requestId;
        private WeakReference<GeocodeListener> listenerRef;

        private GeocodeResultReceiver(String action, int requestId, GeocodeListener listener) {
            // Binds delivery to the Looper of the thread that constructs the receiver.
            super(new Handler());
            this.action = action;
            this.requestId = requestId;
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Failures are dropped silently, so the listener never hears about them.
            if (resultCode != 0) {
                return;
            }

            Location location;

            switch (action) {
                case ACTION_REVERSE_GEOCODE:
                    // The service sends code 0 only together with a non-null bundle, so resultData
                    // is present here.
                    location = resultData.getParcelable(RESULT_LOCATION_KEY);
                    notifyListener(location);
                    break;
                case ACTION_GEOCODE:
                default:
                    break;
            }
        }

        @MainThread
        private void notifyListener(Location location) {
            // get() returns null once the listener has been collected, and the result is then
            // discarded.
            GeocodeListener listener = listenerRef.get();
            if (listener != null) {
                listener.onGeocoded(requestId, location);
            }
        }
    }

    public interface GeocodeListener {
        void onGeocoded(int requestId, Location location);
    }

    /**
     * writeToParcel and the Parcel constructor must handle the fields in the same order; a new
     * field has to be added at the same position in both.
     */
    public static class Location implements Parcelable
    {
        public String name;
        public LatLng latLng;
        public String formattedAddress;
        public String addressLine;
        public String locality;
        public String county;
        public String state;
        public String countryName;
        public String countryCode;

        /**
         * Parcelable requires this CREATOR field; the system calls it to rebuild a Location from
         * the parcel, for example when the result bundle is read.
         */
        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel parcel) {
                return new Location(parcel);
            }

            @Override
            public Location[] newArray(int i) {
                return new Location[i];
            }
        };

        public Location() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(name);
            // Written with flags 0; it is read back with LatLng's class loader.
            parcel.writeParcelable(latLng, 0);
            parcel.writeString(formattedAddress);
            parcel.writeString(addressLine);
            parcel.writeString(locality);
            parcel.writeString(county);
            parcel.writeString(state);
            parcel.writeString(countryName);
            parcel.writeString(countryCode);
        }

        protected Location(Parcel parcel) {
            this.name = parcel.readString();
            // LatLng's class loader lets readParcelable find the creator for that class.
            this.latLng = parcel.readParcelable(LatLng.class.getClassLoader());
            this.formattedAddress = parcel.readString();
            this.addressLine = parcel.readString();
            this.locality = parcel.readString();
            this.county = parcel.readString();
            this.state = parcel.readString();
            this.countryName = parcel.readString();
            this.countryCode = parcel.readString();
        }
    }
}
