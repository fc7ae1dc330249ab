// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// Makes a random instance id and registration tokens once and keeps them in SharedPreferences;
// nothing is registered anywhere.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final String KEY_ID = "id";

    private static InstanceID instance;

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    public synchronized String getId() {
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            preferences.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            // Unlike Play services, which gets the token from Google's servers, this stub makes it
            // up locally from the id and random hex, ignores extras, and keeps it in
            // SharedPreferences.
            token = getId() + ":APA91b" + UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
