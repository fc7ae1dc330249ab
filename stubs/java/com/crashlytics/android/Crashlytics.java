// Stand-in for com.crashlytics.android.Crashlytics (crash reporting via Fabric): the user data and
// the exceptions the app reports are written to android.util.Log; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    public String toString() {
        return "Crashlytics{core=" + core + "}";
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email: " + email);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
