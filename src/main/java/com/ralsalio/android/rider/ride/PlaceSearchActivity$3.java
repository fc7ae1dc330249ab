package com.ralsalio.android.rider.ride;

import com.ralsalio.android.common.model.Location;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;

/**
 * Receives place details for a chosen location. Position -1 returns it; 0, 1 and 2 save it as
 * home, work or other.
 */
class PlaceSearchActivity$3

        implements ResultCallback<PlaceBuffer> {

    final PlaceSearchActivity activity;
    final Location location;
    final int position;

    PlaceSearchActivity$3(
            PlaceSearchActivity activity,
            Location location,
            int i) {

        super();
        this.activity = activity;
        this.location = location;
        this.position = i;
    }

    @Override
    public void onResult(PlaceBuffer places) {

        // A failed or empty lookup leaves the screen as it is.
        if (!places.getStatus().isSuccess() || places.getCount() == 0) {
            places.release();
            return;
        }
        LatLng latLng = places.get(0).getLatLng();
        places.release();

        // This mutates the same Location object held in searchResults.
        location.setLatLng(latLng);
        // Any other position only sets the LatLng.
        switch (position) {
            case -1:
                activity.returnResult(location);
                break;
            case 0:
            case 1:
            case 2:
                activity.saveBookmark(location, position);
                break;

        }

    }
}
