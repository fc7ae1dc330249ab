// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// The Place results of one call; release() empties it.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceBuffer implements Result, Iterable<Place> {

    private final Status status;
    private final List<Place> items;

    PlaceBuffer(Status status, List<? extends Place> items) {
        this.status = status;
        this.items = new ArrayList<Place>(items);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public Place get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Place> iterator() {
        return new ArrayList<>(items).iterator();
    }

    public void release() {
        items.clear();
    }
}
