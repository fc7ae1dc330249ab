// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// A Service: each start carries one push message; its extras minus "from" go to
// onMessageReceived(from, data) on the calling (main) thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            Bundle data = extras != null ? new Bundle(extras) : new Bundle();
            data.remove("from");
            onMessageReceived(intent.getStringExtra("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
