// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// The AutocompletePrediction results of one call; release() empties it.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {

    private final Status status;
    private final List<AutocompletePrediction> items;

    AutocompletePredictionBuffer(Status status, List<? extends AutocompletePrediction> items) {
        this.status = status;
        this.items = new ArrayList<AutocompletePrediction>(items);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public AutocompletePrediction get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return new ArrayList<>(items).iterator();
    }

    public void release() {
        items.clear();
    }
}
