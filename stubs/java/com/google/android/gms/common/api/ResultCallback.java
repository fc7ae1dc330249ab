// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
