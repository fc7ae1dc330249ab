package com.ralsalio.android.rider;

import java.util.Map;

/**
 * An abstraction for managing the code signed environment.
 */
public interface EnvironmentManager {
    /**
     * An id used to uniquely identify an installed instance of the .apk
     *
     * @return the installation id
     */
    String getInstallationId();

    /**
     * Base url for api endpoints.
     *
     * @return an api url
     */
    String getApiUrl();

    /**
     * Base url for the web app.
     *
     * @return a web url
     */
    String getWebUrl();

    /**
     * Url string for socket connection
     *
     * @return a socket url
     */
    String getSocketUrl();

    /**
     * Publishable key for the payments API
     *
     * @return an api key
     */
    String getPublishableKey();

    /**
     * Should crashlytics be enabled
     *
     * @return true if crashlytics should be enabled
     */
    boolean isCrashlyticsEnabled();

    /**
     * Key of the app, sent with every api request in the apikey header
     *
     * @return an api key
     */
    String getApiKey();

    /**
     * Configuration for the image upload service: "cloud_name", "api_key", "api_secret" and
     * "upload_prefix" (the service's base url)
     *
     * @return a configuration map, as taken by new Cloudinary(Map)
     */
    Map<String, String> getCloudinaryConfig();
}
