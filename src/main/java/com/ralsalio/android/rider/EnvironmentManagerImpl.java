/*
 * Supplies the app's environment settings: a per-install id and values read from the app's
 * resources. The id is loaded from local storage, or created and saved on first use, then kept in
 * memory. The other getters read resources on each call and need RiderApp.onCreate to have set the
 * app context first.
 */
package com.ralsalio.android.rider;

import com.ralsalio.android.common.helper.LocalStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EnvironmentManagerImpl implements EnvironmentManager {
    /**
     * Null until the first getInstallationId call, then reused for the life of this instance.
     */
    private String installationId;


    @Override
    public String getInstallationId() {
        if (this.installationId == null) {
            // Any id saved by an earlier run wins, so the id stays the same across launches.
            this.installationId = Graph.currentLocalStorage().getString(LocalStorage.defaultPrefsName);
            if (this.installationId == null) {
                // Only when storage has none: a random UUID without hyphens, so a 36-character
                // value becomes 32 hex characters.
                this.installationId = UUID.randomUUID().toString().replaceAll("-", "");
                Graph.currentLocalStorage().save(LocalStorage.defaultPrefsName, this.installationId);
            }
        }

        return this.installationId;
    }

    @Override
    public String getApiUrl() {
        // Nothing is cached, so each call reads the resource again.
        return RiderApp.getAppContext().getString(R.string.api_url);
    }

    @Override
    public String getWebUrl() {
        return RiderApp.getAppContext().getString(R.string.web_url);
    }

    @Override
    public String getSocketUrl() {
        return RiderApp.getAppContext().getString(R.string.socket_url);
    }

    @Override
    public String getPublishableKey() {
        return RiderApp.getAppContext().getString(R.string.stripe_api_publishable_key);
    }

    @Override
    public boolean isCrashlyticsEnabled() {
        return RiderApp.getAppContext().getResources().getBoolean(R.bool.is_crashlytics_enabled);
    }

    @Override
    public String getApiKey() {
        return RiderApp.getAppContext().getString(R.string.api_key);
    }

    /**
     * A new map on each call, so a caller may change it.
     */
    @Override
    public Map<String, String> getCloudinaryConfig() {
        Map<String, String> config = new HashMap<>();
        config.put("cloud_name", RiderApp.getAppContext().getString(R.string.cloudinary_cloud_name));
        config.put("api_key", RiderApp.getAppContext().getString(R.string.cloudinary_api_key));
        config.put("api_secret", RiderApp.getAppContext().getString(R.string.cloudinary_api_secret));
        config.put("upload_prefix", RiderApp.getAppContext().getString(R.string.cloudinary_upload_prefix));
        return config;
    }
}
