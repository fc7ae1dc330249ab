/*
 * Sets up the process on start: it keeps the app context in a static field, sets up the API
 * client, the crash reporter and the default font, and registers itself for activity callbacks.
 * The static getters hand the context and the dependency graph to the rest of the app. Activity
 * callbacks keep one flag that records whether the ride-creation screen is in the foreground.
 */
package com.ralsalio.android.rider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.ride.CreateRideActivity;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class RiderApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Null until onCreate runs, so getAppContext returns null before that despite its NonNull
     * mark.
     */
    private static Context appContext;
    //holds the dependency graph
    private static Graph graph = new Graph();
    /**
     * True only from a CreateRideActivity's resume to its next pause.
     */
    private static boolean inCreateRideActivity;

    public static Graph getGraph() {
        return graph;
    }

    public static void configureApiClient() {
        RalsaLioApiClient.initialize(getAppContext());
    }

    public static boolean isCreatingRide() {
        return inCreateRideActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: configureApiClient and the environment lookups below read the context
        // through getAppContext.
        appContext = this;

        //initialize api client
        configureApiClient();

        //register activity lifecycle events
        registerActivityLifecycleCallbacks(this);

        //configure crash reporting
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(!Graph.currentEnvironmentManager().isCrashlyticsEnabled())
                        .build()
                )
                .build());

        //configure calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Gotham-Book.otf")
                .setFontAttrId(com.ralsalio.android.common.R.attr.fontPath)
                .build());
    }

    @NonNull
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * This and the other empty callbacks are needed only to satisfy the interface.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Other activities leave the flag unchanged.
        if (activity instanceof CreateRideActivity) {
            inCreateRideActivity = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on pause rather than stop, so the flag is false as soon as the screen leaves the
        // foreground.
        if (activity instanceof CreateRideActivity) {
            inCreateRideActivity = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
