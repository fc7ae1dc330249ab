// Stand-in for io.fabric.sdk.android.Fabric (Fabric crash-reporting platform): no service is
// contacted; the kits are only logged through android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                Log.i(TAG, "with " + kit);
            }
        }
        return singleton;
    }
}
