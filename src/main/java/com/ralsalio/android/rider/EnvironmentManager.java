package com.ralsalio.android.rider;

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
}
