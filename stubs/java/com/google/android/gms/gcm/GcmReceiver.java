// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// A BroadcastReceiver that forwards a push (com.google.android.c2dm.intent.RECEIVE) or an instance id
// refresh to the app's own service for the same action (the GcmListenerService /
// InstanceIDListenerService the manifest declares).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        context.startService(service);
    }
}
