// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
package com.google.android.gms.common.api;

/** What a PendingResult delivers. */
public interface Result {
    Status getStatus();
}
