// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK 4.x): initialisation only.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
